/*
 * The int type node, printed as the keyword int.
 */
package syntaxtree;

public class IntegerType extends Type {

  public IntegerType(int pos) {
    super(pos);
  }

  public String toString() {
    return "int";
  }
}
