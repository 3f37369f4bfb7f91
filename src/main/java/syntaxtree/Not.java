/*
 * Logical negation of exp, printed parenthesized as (!exp).
 */
package syntaxtree;

public class Not extends Exp {
  public Exp exp;

  public Not(int pos, Exp exp) {
    super(pos);
    this.exp = exp;
  }

  public String toString() {
    return "(!" + exp + ")";
  }
}
