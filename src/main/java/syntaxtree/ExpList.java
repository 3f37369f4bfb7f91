/*
 * A list of expressions, printed separated by a comma and a blank.
 */
package syntaxtree;

public class ExpList extends AstList<Exp> {
  public ExpList() {
    super(", ");
  }
}
