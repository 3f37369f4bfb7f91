/*
 * A Vector of syntax-tree elements that also shows as a tree node. Its elements are its children
 * by index, and its label is the class name alone. toString joins the elements' texts with the
 * separator the subclass passes in, and an empty list prints as the empty string.
 */
package syntaxtree;

import java.util.Vector;

import seldaRia.generator.treedisplay.TreeDisplayable;
import seldaRia.generator.treedisplay.TreeDrawException;

/** A list of nodes; toString joins the elements with the separator. */
public abstract class AstList<T> extends Vector<T> implements TreeDisplayable {
  private String separator;

  protected AstList(String separator) {
    this.separator = separator;
  }

  public TreeDisplayable getDrawTreeSubobj(int n) throws TreeDrawException {
    // An index outside the list ends TreeDrawer's loop over the children.
    if (n < 0 || n >= size()) throw new TreeDrawException();
    return (TreeDisplayable)get(n);
  }

  public TreeDisplayable[] getDrawTreeLinks() {
    return null;
  }

  public String shortDescription(Object tag) {
    return getClass().getSimpleName();
  }

  public String longDescription(Object tag) {
    return shortDescription(tag);
  }

  public boolean nodeIsList() {
    return true;
  }

  public String toString() {
    String rtnVal = "";
    // The separator goes only between elements: elements a, b and c with ", " give "a, b, c".
    for (T el : this) rtnVal += (rtnVal.isEmpty() ? "" : separator) + el;
    return rtnVal;
  }
}
