/*
 * Base for declaration nodes; it adds nothing beyond the source position.
 */
package syntaxtree;

public abstract class Decl extends AstNode {
  protected Decl(int pos) {
    super(pos);
  }
}
