/*
 * Creation of a class instance with no arguments, printed as new Name().
 */
package syntaxtree;

public class NewObject extends Exp {
  public IdentifierType objType;

  public NewObject(int pos, IdentifierType objType) {
    super(pos);
    this.objType = objType;
  }

  public String toString() {
    return "new " + objType + "()";
  }
}
