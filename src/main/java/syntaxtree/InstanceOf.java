/*
 * A type test of exp against checkType, printed parenthesized as (exp instanceof type).
 */
package syntaxtree;

public class InstanceOf extends Exp {
  public Exp exp;
  public Type checkType;

  public InstanceOf(int pos, Exp exp, Type checkType) {
    super(pos);
    this.exp = exp;
    this.checkType = checkType;
  }

  public String toString() {
    return "(" + exp + " instanceof " + checkType + ")";
  }
}
