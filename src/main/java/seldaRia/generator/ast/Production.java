/*
 * Pairs a left-hand nonterminal with a right-hand element array that is copied and sorted with
 * Item.sortRhs. The public constructor registers the production with its lhs and takes a fresh id
 * from a static counter. The private copy constructors behind the cloning methods keep the
 * source's id and do not register. getUniqueId reports ids relative to the base set by
 * normalizeNumbering. Equality needs the same lhs, equal rhs elements in order, and the same id.
 */
package seldaRia.generator.ast;

import java.util.Arrays;
import java.util.Vector;

import seldaRia.generator.treedisplay.TreeDisplayable;
import seldaRia.generator.treedisplay.TreeDrawException;
import seldaRia.generator.util.Iterate;
import seldaRia.generator.util.ReverseArrayIterator;

public class Production implements TreeDisplayable 
{
  ////////////////////// static interface ///////////////////////////
  
  private static int nextUniqueId = 0;
  private static int uniqueIdBase = 0;
  
  ///////////////////// field //////////////////////////////////
  
  private NonTerminal lhs;
  private RhsElement[] rhs;
  private int uniqueId;
  
  ///////////////////// non-static public interface ////////////////////////
  
  public Production(NonTerminal lhs, RhsElement[] rhs)
  {
    this.lhs = lhs;
    // Cloning keeps the caller's array out of this production before it is sorted.
    this.rhs = rhs.clone();
    this.rhs = Item.sortRhs(this.rhs);
    // addProduction ignores the call when lhs is closed, so the production is then missing from
    // the lhs list.
    lhs.addProduction(this);
    uniqueId = nextUniqueId;
    nextUniqueId++;
  }
  
  /**
   * Gives fresh consecutive ids in array order; combined with normalizeNumbering just before, they
   * read back as 0, 1, 2 and so on.
   */
  public static void renumberAll(Production[] arr)
  {
    for(Production p:arr)
    {
      p.uniqueId = nextUniqueId;
      nextUniqueId++;
    }
  }
  
  /**
   * Produces a variant with the same lhs and id but is not added to the lhs's production list.
   */
  private Production(Production toCopy, RhsElement[] newRhs)
  {
    lhs = toCopy.lhs;
    rhs = newRhs.clone();
    rhs = Item.sortRhs(rhs);
    uniqueId = toCopy.uniqueId;
  }
  
  // NOTE: Inclusive range of null spots
  private Production(Production toCopy, int firstNullSpot, int lastNullSpot)
  {
    lhs = toCopy.lhs;
    // Opens an inclusive gap of null slots at firstNullSpot. Example: rhs length 3 with spots 1 to
    // 2 gives length 5; old[0] stays at 0 and old[1], old[2] move to 3 and 4, leaving 1 and 2
    // null.
    int newLength = 
            toCopy.rhs.length + 1 + lastNullSpot - firstNullSpot;
    rhs = new RhsElement[newLength];
    int bump = 0;
    for(int i=0; i<toCopy.rhs.length; i++)
    {
      if(i == firstNullSpot)
      {
        bump = 1 + lastNullSpot - firstNullSpot;
      }
      rhs[i+bump] = toCopy.rhs[i];
    }
    uniqueId = toCopy.uniqueId;
  }
  
  /**
   * The id is relative to uniqueIdBase, so an id assigned before the last normalizeNumbering call
   * reads as negative.
   */
  public int getUniqueId()
  {
    return uniqueId - uniqueIdBase;
  }
  
  public void killRhsElementAt(int i)
  {
    // An out-of-range index is ignored; no re-sort is needed because removal keeps the remaining
    // order.
    if(i>=0 && i<rhs.length)
    {
      RhsElement[] newRhs = new RhsElement[rhs.length-1];
      for(int j=0; j<i; j++)
      {
        newRhs[j] = rhs[j];
      }
      for(int j=i; j<newRhs.length; j++)
      {
        newRhs[j] = rhs[j+1];
      }
      rhs = newRhs;
    }
  }
  
  public int hashCode()
  {
    // The id is left out of the hash, which stays consistent with equals since equal productions
    // have equal lhs and rhs.
    int rtnVal = lhs.hashCode();
    for(int i=0; i<rhs.length; i++)
    {
      rtnVal = rtnVal * 789323;
      if(rhs[i] == null) System.out.println("null");
      rtnVal = rtnVal + rhs[i].hashCode();
    }
    return rtnVal;
  }
  
  public boolean equals(Object other)
  {
    if(getClass() != other.getClass()) return false;
    Production otherP = (Production)other;
    if(!lhs.equals(otherP.lhs)) return false;
    if(rhs.length != otherP.rhs.length) return false;
    for(int i=0; i<rhs.length; i++)
    {
      if(!rhs[i].equals(otherP.rhs[i]))
      {
        return false;
      }
    }    
    // Productions with identical contents but different ids are not equal; a clone keeps its
    // source's id, so it can be equal to it.
    if(uniqueId == otherP.uniqueId)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  
  public RhsElement getRhsAt(int i)
  {
    return rhs[i];
  }
  
  public NonTerminal getLhs()
  {
    return lhs;
  }
  
  public int rhsLength()
  {
    return rhs.length;
  }
  
  public Vector<RhsElement> rhsSymbolsAsVector()
  {
    Vector<RhsElement> rtnVal = new Vector<RhsElement>();
    for(RhsElement el:rhs)
    {
      if(el.isSymbol())
      {
        rtnVal.add(el);
      }
    }
    return rtnVal;
  }
  
  /**
   * Counts only symbol elements, so semantic actions and other non-symbols do not add to the
   * length.
   */
  public int rhsSymbolLength()
  {
    int rtnVal = 0;
    for(int i=0; i<rhs.length; i++)
    {
      if(rhs[i].isSymbol())
      {
        rtnVal++;
      }
    }
    return rtnVal;
  }
    
  public String toString()
  {
    String rtnVal = lhs + " ::=";
    for(int i=0; i<rhs.length; i++)
    {
      rtnVal = rtnVal + " " + rhs[i];
    }
    return rtnVal;
  }
  
  /**
   * Leaves out semantic-specification elements, keeping the grammar shape only.
   */
  public String toStringWithoutActions()
  {
    String rtnVal = lhs + " ::=";
    for(int i=0; i<rhs.length; i++)
    {
      if(!rhs[i].isSemSpec())
      {
        rtnVal = rtnVal + " " + rhs[i].toString();
      }
    }
    return rtnVal;
  }

  public TreeDisplayable getDrawTreeSubobj(int n) throws TreeDrawException
  {
    // Tree children: index 0 is the lhs, index 1 the rhs as a list; any other index throws.
    switch(n)
    {
      case 0: return lhs;
      case 1: return new TList(rhs);
      default: throw new TreeDrawException();
    }
  }
  
  public TreeDisplayable[] getDrawTreeLinks()
  {
    return null;
  }
  
  public String shortDescription(Object obj) 
  {
    return getClass().getSimpleName() + "#" + getUniqueId();
  }
  public String longDescription(Object obj)
  {
    return shortDescription(obj);
  }

  public boolean nodeIsList()
  {
    return false;
  }  
  
  /**
   * Later getUniqueId results count from the counter's current value.
   */
  public static void normalizeNumbering()
  {
    uniqueIdBase = nextUniqueId;
  }
  
  // returns a clone with rhsEl inserted into position pos, shifting
  // everything after that point over to the right; the result is re-sorted
  
  public Production clonedInsertingAt(int pos, RhsElement rhsEl)
  {
    // The element is written into the opened slot and the array re-sorted, so it need not stay at
    // pos.
    Production rtnVal = new Production(this, pos, pos);
    rtnVal.rhs[pos] = rhsEl;
    rtnVal.rhs = Item.sortRhs(rtnVal.rhs);
    return rtnVal;
  }
  
  public Production clonedInsertingAt(int pos, Vector<RhsElement> vec)
  {
    // An empty vector gives an inclusive range ending at pos-1, so no slot opens and the result is
    // a plain re-sorted copy.
    Production rtnVal = new Production(this, pos, pos + vec.size() - 1);
    for(int i=0; i<vec.size(); i++)
    {
      rtnVal.rhs[pos+i] = vec.elementAt(i);
    }
    rtnVal.rhs = Item.sortRhs(rtnVal.rhs);
    return rtnVal;
  }
  
  public Production clonedWithRhs(RhsElement[] newRhs)
  {
    return new Production(this, newRhs);
  }

  public Iterable<RhsElement> rhsElements()
  {
    // A fixed-size list view over the rhs array.
    return Arrays.asList(rhs);
  }
  
  public Iterate<RhsElement> rhsElementsReversed()
  {
    return new Iterate<RhsElement>(new ReverseArrayIterator<RhsElement>(rhs));
  }
  
  
}
