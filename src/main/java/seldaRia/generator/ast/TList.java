/*
 * Wraps an array of child nodes for the tree display; null becomes an empty array, so
 * getDrawTreeSubobj only has to check bounds.
 */
package seldaRia.generator.ast;

import seldaRia.generator.treedisplay.TreeDisplayable;
import seldaRia.generator.treedisplay.TreeDrawException;

/**
 * A list node for the tree display; a null array is an empty list.
 */
public class TList implements TreeDisplayable
{
  private TreeDisplayable[] elements;

  public TList(TreeDisplayable[] elements)
  {
    this.elements = elements == null ? new TreeDisplayable[0] : elements;
  }

  public TreeDisplayable getDrawTreeSubobj(int n) throws TreeDrawException
  {
    // Indices outside 0 to length-1, and every index of an empty list, throw TreeDrawException.
    if(n < 0 || n >= elements.length) throw new TreeDrawException();
    return elements[n];
  }

  public TreeDisplayable[] getDrawTreeLinks()
  {
    return null;
  }

  public String shortDescription(Object obj)
  {
    return "List";
  }

  public String longDescription(Object obj)
  {
    // Subclasses that override shortDescription change this too.
    return shortDescription(obj);
  }

  public boolean nodeIsList()
  {
    return true;
  }
}
