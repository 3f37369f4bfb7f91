/*
 * A case label with its expression, printed as case exp:.
 */
package syntaxtree;

public class Case extends Statement {
  public Exp exp;

  public Case(int pos, Exp exp) {
    super(pos);
    this.exp = exp;
  }

  public String toString() {
    return "case " + exp + ":";
  }
}
