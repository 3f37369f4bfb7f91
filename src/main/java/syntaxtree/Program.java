/*
 * The tree's root: the class declarations, printed one per line and followed by a newline.
 */
package syntaxtree;

public class Program extends AstNode {
  public ClassDeclList classes;

  public Program(int pos, ClassDeclList classes) {
    super(pos);
    this.classes = classes;
  }

  public String toString() {
    return classes + "\n";
  }
}
