/*
 * The null literal expression, printed as the keyword null.
 */
package syntaxtree;

public class Null extends Exp {

  public Null(int pos) {
    super(pos);
  }

  public String toString() {
    return "null";
  }
}
