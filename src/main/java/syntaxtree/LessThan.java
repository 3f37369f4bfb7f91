/*
 * The < comparison, printed as (left < right) by BinExp.
 */
package syntaxtree;

public class LessThan extends BinExp {
  public LessThan(int pos, Exp left, Exp right) {
    super(pos, left, right, "<");
  }
}
