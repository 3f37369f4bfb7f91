/*
 * A use of a name as an expression, printed as the name.
 */
package syntaxtree;

public class IdentifierExp extends Exp {
  public String name;

  public IdentifierExp(int pos, String name) {
    super(pos);
    this.name = name;
  }

  public String toString() {
    return name;
  }
}
