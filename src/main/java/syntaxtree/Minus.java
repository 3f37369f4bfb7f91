/*
 * The - operation, printed as (left - right) by BinExp.
 */
package syntaxtree;

public class Minus extends BinExp {
  public Minus(int pos, Exp left, Exp right) {
    super(pos, left, right, "-");
  }
}
