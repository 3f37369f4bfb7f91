/*
 * An assignment of rhs to lhs, printed on one line as lhs = rhs;.
 */
package syntaxtree;

public class Assign extends Statement {
  public Exp lhs;
  public Exp rhs;

  public Assign(int pos, Exp lhs, Exp rhs) {
    super(pos);
    this.lhs = lhs;
    this.rhs = rhs;
  }

  public String toString() {
    return lhs + " = " + rhs + ";";
  }
}
