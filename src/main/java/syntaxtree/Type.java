/*
 * Abstract base for type nodes in the syntax tree; it adds nothing beyond the position kept by
 * AstNode.
 */
package syntaxtree;

public abstract class Type extends AstNode {
  protected Type(int pos) {
    super(pos);
  }
}
