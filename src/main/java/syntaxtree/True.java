/*
 * Expression node for the boolean literal true, holding only its source position.
 */
package syntaxtree;

public class True extends Exp {

  public True(int pos) {
    super(pos);
  }

  public String toString() {
    return "true";
  }
}
