/*
 * Syntax-tree node for a switch statement, holding the tested expression and the statement list,
 * which is printed indented inside braces.
 */
package syntaxtree;

public class Switch extends Statement {
  public Exp exp;
  public StatementList stmts;

  public Switch(int pos, Exp exp, StatementList stmts) {
    super(pos);
    this.exp = exp;
    this.stmts = stmts;
  }

  public String toString() {
    return "switch (" + exp + ") {\n" + indent(stmts.toString()) + "\n}";
  }
}
