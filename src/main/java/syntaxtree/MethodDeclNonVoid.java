/*
 * A public method with a return type, formals, body statements and a return expression that prints
 * as the last line of the body.
 */
package syntaxtree;

public class MethodDeclNonVoid extends Decl {
  public Type rtnType;
  public String name;
  public VarDeclList formals;
  public StatementList stmts;
  public Exp rtnExp;

  public MethodDeclNonVoid(int pos, Type rtnType, String name, VarDeclList formals, StatementList stmts, Exp rtnExp) {
    super(pos);
    this.rtnType = rtnType;
    this.name = name;
    this.formals = formals;
    this.stmts = stmts;
    this.rtnExp = rtnExp;
  }

  public String toString() {
    // The line break before return is added only when there are statements, so an empty body
    // prints just the return line.
    return "public " + rtnType + " " + name + "(" + formals + ") {\n" + indent(stmts + (stmts.isEmpty() ? "" : "\n") + "return " + rtnExp + ";") + "\n}";
  }
}
