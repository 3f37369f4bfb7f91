/*
 * A cast of exp to castType, printed fully parenthesized as ((type)exp).
 */
package syntaxtree;

public class Cast extends Exp {
  public Type castType;
  public Exp exp;

  public Cast(int pos, Type castType, Exp exp) {
    super(pos);
    this.castType = castType;
    this.exp = exp;
  }

  public String toString() {
    return "((" + castType + ")" + exp + ")";
  }
}
