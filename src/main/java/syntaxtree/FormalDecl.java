/*
 * A method parameter declaration, printed as type name with no semicolon.
 */
package syntaxtree;

public class FormalDecl extends Decl {
  public Type type;
  public String name;

  public FormalDecl(int pos, Type type, String name) {
    super(pos);
    this.type = type;
    this.name = name;
  }

  public String toString() {
    return type + " " + name;
  }
}
