/*
 * Keeps one NonTerminal object per grammar name in a static table, filled by create() and
 * createWithDummyName() and rebuilt by resetAllInstances() from a program. Each instance gathers
 * its productions while open. close() then freezes that list and opens the one-shot setters for
 * derived data: firsts, follows, first negations and singleton terminals. The expected order is
 * therefore: add productions, close, set derived data, then read it through the getters and the
 * containment tests.
 */
package seldaRia.generator.ast;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import seldaRia.generator.util.Iterate;

public class NonTerminal extends Symbol
{
  
  /////////////////// static interface ////////////////////
  
  private static Hashtable<String,NonTerminal> instances = 
                                    new Hashtable<String,NonTerminal>(3);
  
  /**
   * Re-initializes the nonterminal state after the program has been re-read.
   * Clears the static instances table used in named() and instances() and
   * refills it with the nonterminals from the new program. All instances
   * have their productions vectors cleared and the productions from the new
   * program are added. No other derived information about terminals and
   * nonterminals or their interaction in productions is preserved.
   */
  static void resetAllInstances(Program program)
  {
    // Clearing first means only nonterminals returned by Symbol.allInOrder() are put back in the
    // table; the rest can no longer be found by named().
    instances.clear();
    for(Symbol s:Symbol.allInOrder())
    {
      if(s instanceof NonTerminal)
      {
        instances.put(s.getName(), (NonTerminal)s);
        ((NonTerminal)s).productions.clear();
      }
    }
    // Productions are added to the vector directly rather than through addProduction, so a closed
    // nonterminal still gets its list refilled here.
    for(int i=0; i<program.numProductions(); i++)
    {
      Production prod = program.getProduction(i);
      prod.getLhs().productions.add(prod);
    }
  }
  
  /**
   * Suffix for generated "$$n" names; resetAllInstances does not reset it, so numbering keeps
   * rising across re-reads.
   */
  private static int dummyNameCount = 0;
  
  ////////////////// fields ///////////////////////////////
  
  private Vector<Production> productions = new Vector<Production>();
  /**
   * False while productions may be added or removed; once true the production list is frozen and
   * the set-once setters begin to take effect.
   */
  private boolean closed = false;
  /**
   * Null means this nonterminal has no recorded empty production; canBeEmpty() and
   * generatesCleanEmpty() read it.
   */
  private Production prodProducingEmpty;
  /**
   * Each row holds non-symbol elements followed by a symbol; getSingleTerminalFirsts reads only
   * element 0 of each row.
   */
  private RhsElement[][] terminalFirsts;
  private RhsElement[][] allFirsts;
  private HashSet<RhsElement> implicationSet;
  private RhsElement[] firstNegations;
  private Symbol[] follows;
  private HashSet<Terminal> singletonTerminals;
  private boolean containsOnlySingles;
  /**
   * Stays -1 until setNullProductionActionTableIndex is called.
   */
  private int nullProductionActionTableIndex;
  
  ////////////////// non-static public interface ////////////////////
  
  public void setFirsts(RhsElement[][] termArr, RhsElement[][] allArr)
  {
    // Ignored before close(), and each array is kept only from its first non-null assignment.
    if(closed)
    {
      if(terminalFirsts == null )
      {
        terminalFirsts = termArr;
      }
      if(allFirsts == null)
      {
        allFirsts = allArr;
      }
    }
  }
  
  public void setFollows(RhsElement[][] arr)
  {
    // Each follow row has a symbol preceded by elements that may cancel it; the symbol is kept
    // only if none does, and the set merges duplicates. Example: for rows [x, a] and [b], a is
    // dropped if x.cancels(a) is true, giving follows {b}.
    if(closed && follows == null)
    {
      HashSet<Symbol> followSet = new HashSet<Symbol>(3);
      for(RhsElement[] els:arr)
      {
        int symIdx = indexOfFirstSymbol(els);
        Symbol followSym = (Symbol)(els[symIdx]);
        tryAddFollowSymbol(followSym, els, followSet);
      }
      // Before a closed call to this method, follows stays null and getFollows() returns null.
      follows = followSet.toArray(new Symbol[0]);
    }
  }
  
  @Override
  public boolean allFirstsIncludes(Symbol s)
  {
    // Requires allFirsts to have been set after close(); each row is matched on its first symbol,
    // skipping leading non-symbol elements.
    for(int i=0; i<allFirsts.length; i++)
    {
      if(allFirsts[i][indexOfFirstSymbol(allFirsts[i])].equals(s)) return true;
    }
    return false;
  }

  @Override
  public boolean allFirstsIntersect(Symbol s)
  {
    for(int i=0; i<allFirsts.length; i++)
    {
      // Unlike allFirstsIncludes, this reads element 0 of each row; a terminal there defers to its
      // own intersection test, anything else must equal s.
      RhsElement first = allFirsts[i][0];
      if(first.isTerminal())
      {
        if(((Terminal)first).allFirstsIntersect(s))
          return true;
      }
      else
      {
        if(first.equals(s)) return true;
      }
    }
    return false;
  }
  
  private static void tryAddFollowSymbol(Symbol symToTry,
                                         RhsElement[] negationArray,
                                         HashSet<Symbol> targetSet)
  {
    int symIdx = indexOfFirstSymbol(negationArray);
    // Only the elements before the symbol are tried as cancellers.
    for(int i=0; i<symIdx; i++)
    {
      if(negationArray[i].cancels(symToTry))
      {
        symToTry = null;
        break;
      }
    }
    if(symToTry != null) targetSet.add(symToTry);
  }
  
  /**
   * Assumes a symbol exists somewhere in the array
   */
  private static int indexOfFirstSymbol(RhsElement[] arr)
  {
    // Returns arr.length when no element is a symbol, which callers then use as an index.
    int idx;
    for(idx=0; idx<arr.length; idx++)
    {
      if(arr[idx].isSymbol()) break;
    }
    return idx;
  }
  
  public Symbol[] getFollows()
  {
    return follows;
  }
  
  public HashSet<RhsElement> getImplicationSet()
  {
    // Before setImplicationSet, a new set holding just this nonterminal is returned each call, so
    // changes to it are not kept.
    if(implicationSet == null)
    {
      HashSet<RhsElement> rtnVal = new HashSet<RhsElement>();
      rtnVal.add(this);
      return rtnVal;
    }
    else
    {
      return implicationSet;
    }
  }
  
  public void setImplicationSet(HashSet<RhsElement> set)
  {
    // Set once and not gated on close(), unlike the other derived-data setters.
    if(implicationSet == null) implicationSet = set;
  }
  
  public void setSingletonState(HashSet<Terminal> singles,
                                boolean singlesOnly)
  {
    // Only the first call after close() takes effect; containsSingle() stays false until then.
    if(closed && singletonTerminals == null)
    {
      singletonTerminals = singles;
      containsOnlySingles = singlesOnly;
    }
  }
  
  public void setFirstNegations(RhsElement[] arr)
  {
    if(closed && firstNegations == null) firstNegations = arr;
  }
  
  public RhsElement[][] getTerminalFirsts()
  {
    return terminalFirsts;
  }  
  public RhsElement[][] getAllFirsts()
  {
    return allFirsts;
  }
  public RhsElement[] getSingleTerminalFirsts()
  {
    // One entry per terminal-firsts row, taken from column 0; requires setFirsts to have run.
    RhsElement[] rtnVal = new RhsElement[terminalFirsts.length];
    int i=0;
    for(RhsElement[] arr:terminalFirsts)
    {
      rtnVal[i] = arr[0];
      i++;
    }
    return rtnVal;
  }
  
  public RhsElement[] getSingleTerminalFirstsAndSymbol()
  {
    // Same as getSingleTerminalFirsts with this nonterminal appended, so the length is rows + 1.
    RhsElement[] rtnVal = new RhsElement[terminalFirsts.length+1];
    int i=0;
    for(RhsElement[] arr:terminalFirsts)
    {
      rtnVal[i] = arr[0];
      i++;
    }
    rtnVal[terminalFirsts.length] = this;
    return rtnVal;
  }
  
  public RhsElement[] getFirstNegations()
  {
    return firstNegations;
  }
  
  
  public void setInEmpty(Production p)
  {
    prodProducingEmpty = p;
  }
  
  public boolean canBeEmpty()
  {
    if(prodProducingEmpty != null) return true;
    else return false;
  }
  public Production emptyProd()
  {
    return prodProducingEmpty;
  }
  
  public NonTerminal getNonTerminal()
  {
    return this;
  }
  
  public static Iterate<NonTerminal> instances()
  {
    return new Iterate<NonTerminal>(instances.values().iterator());
  }
  
  public static NonTerminal create(String name)
  {
    // Reuses an existing instance of that name; the constructor adds a new one to the table before
    // registerSymbol runs.
    NonTerminal rtnVal = named(name);
    if(rtnVal == null)
    {
      rtnVal = new NonTerminal(name);
      rtnVal.registerSymbol();
    }
    return rtnVal;
  }
  
  public static NonTerminal createWithDummyName()
  {
    String name;
    // Skips names already in the table; for example, with the counter at 3 and "$$3" taken, "$$4"
    // is returned and the counter ends at 5.
    do
    {
      name = "$$" + dummyNameCount;
      dummyNameCount++;
    }
    while(instances.containsKey(name));
    return create(name);
  }
  public static NonTerminal named(String name)
  {
    NonTerminal rtnVal = instances.get(name);
    return rtnVal;
  }
  public void close()
  {
    closed = true;
  }
  public boolean isClosed()
  {
    return closed;
  }
  
  //////////////////// inner workings ////////////////////
  
  private NonTerminal(String name)
  {
    super(name);
    // Registering here is what lets create() find this instance by name next time.
    instances.put(name, this);
    terminalFirsts = null;
    allFirsts = null;
    firstNegations = null;
    prodProducingEmpty = null;
    containsOnlySingles = false;
    singletonTerminals = null;
    nullProductionActionTableIndex = -1;
  }
  
  public void setNullProductionActionTableIndex(int num)
  {
    nullProductionActionTableIndex = num;
  }
  public int getNullProductionActionTableIndex()
  {
    return nullProductionActionTableIndex;
  }

  public void addProduction(Production p)
  {
    if(!closed) productions.add(p);
  }
  
  public void removeProduction(Production p)
  {
    if(!closed)
    {
      // Matches by identity rather than equals and removes only the first match; it has no effect
      // once closed.
      for(int i=0; i<productions.size(); i++)
      {
        if(productions.get(i) == p)
        {
          productions.removeElementAt(i);
          return;
        }
      }
    }
  }
  
  public void clearProductions()
  {
    if(!closed) productions.clear();
  }
  
  public boolean isNonTerminal()
  {
    return true;
  }
  
  public Iterate<Production> productions()
  {
    return new Iterate<Production>(productions.iterator());
  }
  
  public boolean containsSingle(RhsElement sym)
  {
    // False until setSingletonState has run after close().
    if(singletonTerminals != null && singletonTerminals.contains(sym)) return true;
    else return false;
  }
  
  public boolean containsOnlySingles()
  {
    return containsOnlySingles;
  }
  
  public boolean generatesCleanEmpty()
  {
    // Clean means the empty production has no negation, and every nonterminal in it is itself
    // clean, checked recursively.
    if(prodProducingEmpty != null)
    {
      for(RhsElement rhe:prodProducingEmpty.rhsElements())
      {
        if(rhe.isNegation())
        {
          return false;
        }
        else if(rhe.isNonTerminal() && ! ((NonTerminal)rhe).generatesCleanEmpty())
        {
          return false;
        }
      }
      return true;
    }
    else
    {
      return false;
    }
  }
  
  public Collection<Terminal> getSingletonTerminals()
  {
    return singletonTerminals;
  }

}
