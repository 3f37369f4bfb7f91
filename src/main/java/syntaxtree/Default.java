/*
 * A default label in a switch, printed as default:.
 */
package syntaxtree;

public class Default extends Statement {

  public Default(int pos) {
    super(pos);
  }

  public String toString() {
    return "default:";
  }
}
