/*
 * Base of every right-hand-side element. Its type tests all return false, as do isNegation and
 * isSymbol, and subclasses override the ones that apply. compareTo orders elements by their text,
 * and cancels() decides whether two elements exclude each other, using negation parity together
 * with base elements, implication sets and singleton terminals.
 */
package seldaRia.generator.ast;

import java.util.HashSet;

import seldaRia.generator.treedisplay.TreeDisplayable;
import seldaRia.generator.treedisplay.TreeDrawException;

public abstract class RhsElement implements TreeDisplayable, 
					                                  Comparable<RhsElement>
{
  ///////////////////// non-static public interface //////////////////////
  
  protected RhsElement()
  {
  }
  
  public abstract String getName();
  
  public boolean isTerminal()
  {
    return false;
  }
  
  public boolean isNonTerminal()
  {
    return false;
  }
  
  public boolean isNegation()
  {
    return false;
  }
  
  public boolean isSymbol()
  {
    return false;
  }
  
  public boolean isSemSpec()
  {
    return false;
  }
  
  public boolean isSpecialPass()
  {
    return false;
  }
  
  public boolean isSpecialText()
  {
    return false;
  }
  
  public boolean isSpecialVoid()
  {
    return false;
  }
  
  public boolean isSpecialPos()
  {
    return false;
  }
  
  public boolean isSpecialNull()
  {
    return false;
  }
  
  public boolean isSpecialPrepend()
  {
    return false;
  }
  
  public boolean isSpecialAppend()
  {
    return false;
  }
  
  public boolean isSpecialEmptyList()
  {
    return false;
  }
  
  public boolean isSpecialSingleList()
  {
    return false;
  }
  
  public boolean isSpecial()
  {
    return false;
  }
  
  public boolean isEofSymbol()
  {
          return false;
  }
    
  public boolean isSemSpecCall()
  {
    return false;
  }
  
  public boolean isSemSpecNullNt()
  {
    return false;
  }
  
  public boolean isBasicTerminal()
  {
    return false;
  }
  
  public Symbol getSymbol()
  {
    return null;
  }
  
  public NonTerminal getNonTerminal()
  {
    return null;
  }
  
  /**
   * Ordering is by toString text, so distinct elements that print alike compare as 0.
   */
  public int compareTo(RhsElement other)
  {
    return toString().compareTo(other.toString());
  }  
  
//TreeDisplayable interface
  
  public TreeDisplayable getDrawTreeSubobj(int n) throws TreeDrawException
  {
    throw new TreeDrawException();
  }
  
  public TreeDisplayable[] getDrawTreeLinks()
  {
    return null;
  }
  
  public String shortDescription(Object obj) 
  {
    return getClass().getSimpleName();
  }
  public String longDescription(Object obj)
  {
    return shortDescription(obj);
  }
  
  public boolean nodeIsList()
  {
    return false;
  }
  
  public abstract boolean containsSingle(RhsElement sym);
  
  public boolean cancels(RhsElement el)
  {
    Symbol x1Sym = getSymbol();
    Symbol x2Sym = el.getSymbol();
    // Elements without a symbol can never cancel anything.
    if(x1Sym == null || x2Sym == null)
    {
      return false;
    }
    
    boolean x1IsNeg = false;
    boolean x2IsNeg = false;
    
    RhsElement x1Temp = this;
    RhsElement x2Temp = el;
    // Each nested negation flips the flag, so a double negation counts as positive.
    while(x1Temp.isNegation())
    {
      x1Temp = ((Negation)x1Temp).getSubExp();
      x1IsNeg = !x1IsNeg;
    }
    while(x2Temp.isNegation())
    {
      x2Temp = ((Negation)x2Temp).getSubExp();
      x2IsNeg = !x2IsNeg;
    }
    
    if(!x1IsNeg && !x2IsNeg)
      {
        RhsElement sym1 = x1Sym;
        RhsElement sym2 = x2Sym;
        // put a nonterminal, if any, into sym1
        if(sym1.isTerminal() && sym2.isNonTerminal())
        {
          sym1 = x2Sym;
          sym2 = x1Sym;
        }
        // After the swap, a nonterminal in sym2 means both are nonterminals; they cancel when sym1
        // implies the negation of sym2.
        if(sym2.isNonTerminal())
        {
          return ((NonTerminal)sym1).getImplicationSet().contains(new Negation(sym2));
        }
        // Two terminals cancel only when their base elements are disjoint; for example {a,b} and
        // {c} cancel, {a,b} and {b} do not.
        if(sym1.isTerminal())
        {
          HashSet<RhsElement> x1BaseEls = ((Terminal)x1Sym).getBaseElements();
          for(RhsElement base2:x2Sym.baseElements())
          {
            if(x1BaseEls.contains(base2))
            {
              return false;
            }
          }
          return true;
        }
        // Nonterminal against terminal: cancels only if the nonterminal implies the negation of
        // every base element of the terminal.
        HashSet<RhsElement> sym1Imp = ((NonTerminal)sym1).getImplicationSet();
        for(RhsElement baseEl:((Terminal)sym2).baseElements())
        {
          if(!sym1Imp.contains(new Negation(baseEl)))
          {
            return false;
          }
        }
        return true;
      }
    // Two negated elements never cancel.
    if(x1IsNeg && x2IsNeg)
    {
      return false;
    }
    
    Symbol negSym;
    Symbol posSym;
    if(x1IsNeg)
    {
      negSym = x1Sym;
      posSym = x2Sym;
    }
    else
    {
      negSym = x2Sym;
      posSym = x1Sym;
    }
    
    // Negated terminal: against a terminal, true when every base element of the terminal is among
    // the negated terminal's; against a nonterminal, true when every first terminal of that
    // nonterminal is among the negated terminal's base elements.
    if(negSym.isTerminal())
    {
      if(posSym.isTerminal())
      {
        HashSet<RhsElement> negBaseEls = ((Terminal)negSym).getBaseElements();
        for(RhsElement pos:posSym.baseElements())
        {
          if(!negBaseEls.contains(pos))
          {
            return false;
          }
        }
        return true;
      }
      RhsElement[][] ntFirsts = ((NonTerminal)posSym).getTerminalFirsts();
      HashSet<RhsElement> tBases = ((Terminal)negSym).getBaseElements();
      for(RhsElement[] ntFirst:ntFirsts)
      {
        if(!tBases.contains(ntFirst[0])) return false;
       }
      return true;
    }
    else if(posSym.isTerminal())
    {
      // Negated nonterminal against a terminal: true when every one of the terminal's base elements
      // is a single of the nonterminal.
      for(RhsElement base:((Terminal)posSym).baseElements())
      {
        if(!negSym.containsSingle(base)) 
        {
          return false;
        }
      }
      return true;
    }
    // Negated nonterminal against nonterminal: cancels when the positive side's implication set
    // contains the negated nonterminal itself.
    return ((NonTerminal)posSym).getImplicationSet().contains(negSym);
  }
  
}
