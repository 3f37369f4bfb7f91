/*
 * The == comparison, printed as (left == right) by BinExp.
 */
package syntaxtree;

public class Equals extends BinExp {
  public Equals(int pos, Exp left, Exp right) {
    super(pos, left, right, "==");
  }
}
