/*
 * The + operation, printed as (left + right) by BinExp.
 */
package syntaxtree;

public class Plus extends BinExp {
  public Plus(int pos, Exp left, Exp right) {
    super(pos, left, right, "+");
  }
}
