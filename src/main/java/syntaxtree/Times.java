/*
 * Multiplication node: a binary expression built by BinExp with the asterisk as its operator text.
 */
package syntaxtree;

public class Times extends BinExp {
  public Times(int pos, Exp left, Exp right) {
    super(pos, left, right, "*");
  }
}
