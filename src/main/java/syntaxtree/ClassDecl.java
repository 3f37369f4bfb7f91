/*
 * A class declaration with its superclass name and member declarations; it prints an extends
 * clause whatever superName holds, with the members indented inside braces.
 */
package syntaxtree;

public class ClassDecl extends AstNode {
  public String name;
  public String superName;
  public DeclList decls;

  public ClassDecl(int pos, String name, String superName, DeclList decls) {
    super(pos);
    this.name = name;
    this.superName = superName;
    this.decls = decls;
  }

  public String toString() {
    return "class " + name + " extends " + superName + " {\n" + indent(decls.toString()) + "\n}";
  }
}
