/*
 * The super expression, printed as the keyword super.
 */
package syntaxtree;

public class Super extends Exp {

  public Super(int pos) {
    super(pos);
  }

  public String toString() {
    return "super";
  }
}
