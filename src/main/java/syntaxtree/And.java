/*
 * The && operation, printed as (left && right) by BinExp.
 */
package syntaxtree;

public class And extends BinExp {
  public And(int pos, Exp left, Exp right) {
    super(pos, left, right, "&&");
  }
}
