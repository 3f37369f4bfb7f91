/*
 * A list of FormalDecl nodes, built on AstList with ", " as its constructor string.
 */
package syntaxtree;

public class VarDeclList extends AstList<FormalDecl> {
  public VarDeclList() {
    super(", ");
  }
}
