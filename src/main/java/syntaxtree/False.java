/*
 * The false literal expression, printed as the keyword false.
 */
package syntaxtree;

public class False extends Exp {

  public False(int pos) {
    super(pos);
  }

  public String toString() {
    return "false";
  }
}
