/*
 * A public void method declaration with formals and a body; the body statements print indented two
 * blanks inside braces.
 */
package syntaxtree;

public class MethodDeclVoid extends Decl {
  public String name;
  public VarDeclList formals;
  public StatementList stmts;

  public MethodDeclVoid(int pos, String name, VarDeclList formals, StatementList stmts) {
    super(pos);
    this.name = name;
    this.formals = formals;
    this.stmts = stmts;
  }

  public String toString() {
    return "public void " + name + "(" + formals + ") {\n" + indent(stmts.toString()) + "\n}";
  }
}
