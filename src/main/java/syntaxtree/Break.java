/*
 * A break statement, printed as break; with no label.
 */
package syntaxtree;

public class Break extends Statement {

  public Break(int pos) {
    super(pos);
  }

  public String toString() {
    return "break;";
  }
}
