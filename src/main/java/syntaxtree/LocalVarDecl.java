/*
 * A local variable declaration whose printed form has an initializer, as type name = initExp;.
 */
package syntaxtree;

public class LocalVarDecl extends Decl {
  public Type type;
  public String name;
  public Exp initExp;

  public LocalVarDecl(int pos, Type type, String name, Exp initExp) {
    super(pos);
    this.type = type;
    this.name = name;
    this.initExp = initExp;
  }

  public String toString() {
    return type + " " + name + " = " + initExp + ";";
  }
}
