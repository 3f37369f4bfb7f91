/*
 * A local variable declaration used as a statement; it prints exactly as its declaration.
 */
package syntaxtree;

public class LocalDeclStatement extends Statement {
  public LocalVarDecl localVarDecl;

  public LocalDeclStatement(int pos, LocalVarDecl localVarDecl) {
    super(pos);
    this.localVarDecl = localVarDecl;
  }

  public String toString() {
    return localVarDecl.toString();
  }
}
