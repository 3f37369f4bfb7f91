/*
 * A method call on obj with the arguments in parms, printed as obj.methName(args), with the
 * arguments comma-separated by ExpList.
 */
package syntaxtree;

public class Call extends Exp {
  public Exp obj;
  public String methName;
  public ExpList parms;

  public Call(int pos, Exp obj, String methName, ExpList parms) {
    super(pos);
    this.obj = obj;
    this.methName = methName;
    this.parms = parms;
  }

  public String toString() {
    return obj + "." + methName + "(" + parms + ")";
  }
}
