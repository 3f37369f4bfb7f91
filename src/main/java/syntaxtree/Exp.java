/*
 * Base for expression nodes; it adds nothing beyond the source position.
 */
package syntaxtree;

public abstract class Exp extends AstNode {
  protected Exp(int pos) {
    super(pos);
  }
}
