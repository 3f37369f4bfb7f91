/*
 * The boolean type node, printed as the keyword boolean.
 */
package syntaxtree;

public class BooleanType extends Type {

  public BooleanType(int pos) {
    super(pos);
  }

  public String toString() {
    return "boolean";
  }
}
