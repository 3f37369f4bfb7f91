/*
 * An array type over baseType, printed with [] appended, e.g. int[] for an int base.
 */
package syntaxtree;

public class ArrayType extends Type {
  public Type baseType;

  public ArrayType(int pos, Type baseType) {
    super(pos);
    this.baseType = baseType;
  }

  public String toString() {
    return baseType + "[]";
  }
}
