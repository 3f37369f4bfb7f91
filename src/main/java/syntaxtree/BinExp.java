/*
 * Base of the binary operations: it holds both operands and the operator text and prints as (left
 * op right), e.g. (a + (b - c)).
 */
package syntaxtree;

/** A binary operation; it prints fully parenthesized. */
public abstract class BinExp extends Exp {
  public Exp left;
  public Exp right;
  private String op;

  protected BinExp(int pos, Exp left, Exp right, String op) {
    super(pos);
    this.left = left;
    this.right = right;
    this.op = op;
  }

  /**
   * The label is the class name alone, so the private operator string is kept out of it.
   */
  public String shortDescription(Object tag) {
    return getClass().getSimpleName();
  }

  public String toString() {
    return "(" + left + " " + op + " " + right + ")";
  }
}
