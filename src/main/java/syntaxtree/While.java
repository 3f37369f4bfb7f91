/*
 * Syntax-tree node for a loop holding its condition and body; the tests show do-while and for
 * loops printed as this node.
 */
package syntaxtree;

public class While extends Statement {
  public Exp exp;
  public Statement body;

  public While(int pos, Exp exp, Statement body) {
    super(pos);
    this.exp = exp;
    this.body = body;
  }

  public String toString() {
    return "while (" + exp + ") " + body;
  }
}
