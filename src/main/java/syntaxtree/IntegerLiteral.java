/*
 * An int literal; its value is printed in decimal and also appears in its tree label.
 */
package syntaxtree;

public class IntegerLiteral extends Exp {
  public int val;

  public IntegerLiteral(int pos, int val) {
    super(pos);
    this.val = val;
  }

  public String toString() {
    return "" + val;
  }
}
