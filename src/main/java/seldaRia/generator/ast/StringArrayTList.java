package seldaRia.generator.ast;

import seldaRia.generator.treedisplay.TreeDisplayable;

/**
 * A list node whose elements are strings, each shown as a leaf; a null array is an empty list.
 */
public class StringArrayTList extends TList
{
  public StringArrayTList(String[] strings)
  {
    super(leaves(strings));
  }

  private static TreeDisplayable[] leaves(String[] strings)
  {
    // A null array passes through, and TList turns it into an empty list.
    if(strings == null) return null;
    TreeDisplayable[] rtnVal = new TreeDisplayable[strings.length];
    for(int i=0; i<strings.length; i++)
    {
      final String str = strings[i];
      // Each leaf is an empty TList that says it is not a list and describes itself by its string.
      // The display draws it as a leaf labelled with that string.
      rtnVal[i] = new TList(null)
      {
        public String shortDescription(Object obj) { return str; }
        public boolean nodeIsList() { return false; }
      };
    }
    return rtnVal;
  }
}
