/*
 * A list of class declarations, printed one per line.
 */
package syntaxtree;

public class ClassDeclList extends AstList<ClassDecl> {
  public ClassDeclList() {
    super("\n");
  }
}
