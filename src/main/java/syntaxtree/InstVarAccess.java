/*
 * Access to the field varName of the object exp, printed as exp.varName.
 */
package syntaxtree;

public class InstVarAccess extends Exp {
  public Exp exp;
  public String varName;

  public InstVarAccess(int pos, Exp exp, String varName) {
    super(pos);
    this.exp = exp;
    this.varName = varName;
  }

  public String toString() {
    return exp + "." + varName;
  }
}
