/*
 * The || operation, printed as (left || right) by BinExp.
 */
package syntaxtree;

public class Or extends BinExp {
  public Or(int pos, Exp left, Exp right) {
    super(pos, left, right, "||");
  }
}
