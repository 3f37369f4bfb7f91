/*
 * An if statement whose else part is part of every node; it prints both branches on one line, as
 * if (exp) stmt else stmt.
 */
package syntaxtree;

public class If extends Statement {
  public Exp exp;
  public Statement trueStmt;
  public Statement falseStmt;

  public If(int pos, Exp exp, Statement trueStmt, Statement falseStmt) {
    super(pos);
    this.exp = exp;
    this.trueStmt = trueStmt;
    this.falseStmt = falseStmt;
  }

  public String toString() {
    return "if (" + exp + ") " + trueStmt + " else " + falseStmt;
  }
}
