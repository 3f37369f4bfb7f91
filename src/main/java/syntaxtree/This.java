/*
 * Expression node for the receiver reference; it carries only a source position and prints as
 * this.
 */
package syntaxtree;

public class This extends Exp {

  public This(int pos) {
    super(pos);
  }

  public String toString() {
    return "this";
  }
}
