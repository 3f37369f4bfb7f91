/*
 * The % operation, printed as (left % right) by BinExp.
 */
package syntaxtree;

public class Remainder extends BinExp {
  public Remainder(int pos, Exp left, Exp right) {
    super(pos, left, right, "%");
  }
}
