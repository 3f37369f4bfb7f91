/*
 * The > comparison, printed as (left > right) by BinExp.
 */
package syntaxtree;

public class GreaterThan extends BinExp {
  public GreaterThan(int pos, Exp left, Exp right) {
    super(pos, left, right, ">");
  }
}
