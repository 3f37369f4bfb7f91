/*
 * A list of statements printed one per line; it can be built empty or filled from a List.
 */
package syntaxtree;

import java.util.List;

public class StatementList extends AstList<Statement> {
  public StatementList() {
    super("\n");
  }

  public StatementList(List<Statement> stmts) {
    this();
    addAll(stmts);
  }
}
