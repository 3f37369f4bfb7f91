/*
 * An array creation of objType with the size given by sizeExp.
 */
package syntaxtree;

public class NewArray extends Exp {
  public Type objType;
  public Exp sizeExp;

  public NewArray(int pos, Type objType, Exp sizeExp) {
    super(pos);
    this.objType = objType;
    this.sizeExp = sizeExp;
  }

  public String toString() {
    String type = objType.toString();
    // The size goes in before the type's first [: objType int[] with size n prints new int[n][],
    // and plain int prints new int[n].
    int idx = type.indexOf('[') < 0 ? type.length() : type.indexOf('[');
    return "new " + type.substring(0, idx) + "[" + sizeExp + "]" + type.substring(idx);
  }
}
