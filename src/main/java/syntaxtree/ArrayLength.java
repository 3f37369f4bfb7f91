/*
 * An array length expression, printed as the array expression followed by .length.
 */
package syntaxtree;

public class ArrayLength extends Exp {
  public Exp exp;

  public ArrayLength(int pos, Exp exp) {
    super(pos);
    this.exp = exp;
  }

  public String toString() {
    return exp + ".length";
  }
}
