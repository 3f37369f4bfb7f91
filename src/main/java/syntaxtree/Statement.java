/*
 * Base for statement nodes; it adds nothing beyond the source position.
 */
package syntaxtree;

public abstract class Statement extends AstNode {
  protected Statement(int pos) {
    super(pos);
  }
}
