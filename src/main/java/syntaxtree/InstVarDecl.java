/*
 * An instance variable declaration with no initializer, printed as type name;.
 */
package syntaxtree;

public class InstVarDecl extends Decl {
  public Type type;
  public String name;

  public InstVarDecl(int pos, Type type, String name) {
    super(pos);
    this.type = type;
    this.name = name;
  }

  public String toString() {
    return type + " " + name + ";";
  }
}
