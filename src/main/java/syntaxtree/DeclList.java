/*
 * A list of member declarations, printed one per line.
 */
package syntaxtree;

public class DeclList extends AstList<Decl> {
  public DeclList() {
    super("\n");
  }
}
