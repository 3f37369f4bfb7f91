/*
 * A type named by an identifier, such as a class, printed as its name.
 */
package syntaxtree;

public class IdentifierType extends Type {
  public String name;

  public IdentifierType(int pos, String name) {
    super(pos);
    this.name = name;
  }

  public String toString() {
    return name;
  }
}
