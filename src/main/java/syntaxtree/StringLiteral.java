/*
 * A string literal, printed as a Java literal with its quotes and escapes restored by
 * StringHelper.
 */
package syntaxtree;

public class StringLiteral extends Exp {
  public String str;

  public StringLiteral(int pos, String str) {
    super(pos);
    this.str = str;
  }

  public String toString() {
    return seldaRia.generator.util.StringHelper.asJavaStringLiteral(str);
  }
}
