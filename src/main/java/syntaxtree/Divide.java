/*
 * The / operation, printed as (left / right) by BinExp.
 */
package syntaxtree;

public class Divide extends BinExp {
  public Divide(int pos, Exp left, Exp right) {
    super(pos, left, right, "/");
  }
}
