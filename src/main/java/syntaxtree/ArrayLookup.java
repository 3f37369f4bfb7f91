/*
 * An array index expression: arrExp indexed by idxExp, printed as arrExp[idxExp].
 */
package syntaxtree;

public class ArrayLookup extends Exp {
  public Exp arrExp;
  public Exp idxExp;

  public ArrayLookup(int pos, Exp arrExp, Exp idxExp) {
    super(pos);
    this.arrExp = arrExp;
    this.idxExp = idxExp;
  }

  public String toString() {
    return arrExp + "[" + idxExp + "]";
  }
}
