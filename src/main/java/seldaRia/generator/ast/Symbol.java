package seldaRia.generator.ast;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A terminal or non-terminal. Registered symbols are kept in one ordered registry; the basic
 * symbols (non-terminals and basic terminals) come first in allInOrder, so a basic symbol's unique
 * id is also its column in allBasicInOrder.
 */
public abstract class Symbol extends RhsElement
{
  /**
   * Package-visible because Terminal builds its atoms from this registry.
   */
  static Vector<Symbol> registry = new Vector<Symbol>();
  private static Vector<Symbol> inOrder = null;
  private static Vector<Symbol> basicInOrder = null;
  private static Hashtable<Symbol,Integer> ids = null;

  private String name;

  protected Symbol(String name)
  {
    this.name = name;
  }

  public String getName()
  {
    return name;
  }

  public String toString()
  {
    return getName();
  }

  public boolean isSymbol()
  {
    return true;
  }

  public Symbol getSymbol()
  {
    return this;
  }

  public void registerSymbol()
  {
    // Registers each symbol once. Equality decides, so equal terminals built separately count as
    // one.
    if(!registry.contains(this))
    {
      registry.add(this);
      changed();
    }
  }

  private static void changed()
  {
    // Drops the cached order and the terminal atoms. basicInOrder and ids are rebuilt together
    // with inOrder on the next query.
    inOrder = null;
    Terminal.resetBaseElements();
  }

  public static Vector<Symbol> allInOrder()
  {
    if(inOrder == null)
    {
      basicInOrder = new Vector<Symbol>();
      for(Symbol s:registry)
      {
        for(RhsElement el:s.baseElements())
        {
          // Basic elements keep the order in which they are first reached through the registry.
          if(!basicInOrder.contains(el)) basicInOrder.add((Symbol)el);
        }
      }
      inOrder = new Vector<Symbol>(basicInOrder);
      for(Symbol s:registry)
      {
        // Plain terminals that are not atoms come after every basic symbol.
        if(!inOrder.contains(s)) inOrder.add(s);
      }
      // ids mirrors inOrder, so a symbol's id is its index there.
      ids = new Hashtable<Symbol,Integer>();
      for(int i=0; i<inOrder.size(); i++)
      {
        ids.put(inOrder.get(i), i);
      }
    }
    return inOrder;
  }

  public static Vector<Symbol> allBasicInOrder()
  {
    allInOrder();
    return basicInOrder;
  }

  public static int numBasicSymbols()
  {
    return allBasicInOrder().size();
  }

  /**
   * Rebuilds the registry from the symbols that the program's productions use, then the
   * non-terminal table and production lists.
   */
  public static void resetAllSymbols(Program program)
  {
    registry.clear();
    for(int i=0; i<program.numProductions(); i++)
    {
      Production p = program.getProduction(i);
      p.getLhs().registerSymbol();
      for(RhsElement el:p.rhsElements())
      {
        if(el.getSymbol() != null) el.getSymbol().registerSymbol();
      }
    }
    // Called even when no production re-registered anything, so an empty program still clears the
    // caches.
    changed();
    // The symbol order must be rebuilt first, then the non-terminal tables.
    NonTerminal.resetAllInstances(program);
  }

  public Iterable<RhsElement> baseElements()
  {
    Vector<RhsElement> rtnVal = new Vector<RhsElement>();
    rtnVal.add(this);
    return rtnVal;
  }

  /**
   * The index in allInOrder, or -1 for a symbol that is not there.
   */
  public int getUniqueId()
  {
    allInOrder();
    Integer id = ids.get(this);
    return id == null ? -1 : id;
  }

  /**
   * A plain symbol's only first symbol is itself.
   */
  public boolean allFirstsIncludes(Symbol s)
  {
    return equals(s);
  }

  public boolean allFirstsIntersect(Symbol s)
  {
    return equals(s);
  }
}
