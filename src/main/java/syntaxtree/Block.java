/*
 * A braced statement block; its statements print one per line, indented two blanks.
 */
package syntaxtree;

public class Block extends Statement {
  public StatementList stmts;

  public Block(int pos, StatementList stmts) {
    super(pos);
    this.stmts = stmts;
  }

  public String toString() {
    return "{\n" + indent(stmts.toString()) + "\n}";
  }
}
