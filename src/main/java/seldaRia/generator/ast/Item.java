package seldaRia.generator.ast;

import java.util.Vector;

/**
 * An LR item over a production whose right side is extended by a follow sequence; the dot may run
 * past the production into followSeq.
 */
public class Item 
{ 
  private int pos; 
  private Production production;
  /**
   * Negations passed since the last symbol; entries before vettingPosition are vetted, the rest
   * wait in schedule order.
   */
  private Negation[] currentNegations;
  private /*readonly*/ RhsElement[] followSeq;
  private int vettingPosition;

  private static final Negation[] emptyNegArray = new Negation[0];
  private static final RhsElement[] emptyRhsArray = new RhsElement[0];
  
  // At any given point in time, a item looks like this:
  // rhs negations vetting   follow
   // (1)  (2)     (3)        (4).
   // the first (1) part of the rhs consists of running currentTerminal
   // the second part (2) part of the rhs consists of currently available negations in the schedule;
   // the third (3) consists of those negations that we have already checked
   
  public Item (Production prod, RhsElement [] followSeq)
  { this(prod, null, followSeq);
  }

  /**
   * With a vetting item, its vetted prefix is kept and the newly skipped negations are merged and
   * sorted after it.
   */
  public Item (Production prod, Item vettingItem, RhsElement [] followSeq)
  { 
    production = prod;
    pos = 0;
    this.followSeq = followSeq;
    
    // Runs before the negation fields are set, so it may only use pos, production and followSeq.
    Vector <Negation> nVec = this.skipNonSymbols();

    if (vettingItem == null)
    { vettingPosition = 0;
      this.currentNegations = nVec.toArray(emptyNegArray); 
    }
    else // create from vettingItem
    { vettingPosition = vettingItem.vettingPosition;
      this.currentNegations = mergeNegations(vettingItem.currentNegations, nVec, vettingPosition);
    }

  }

  public Item (Item orig, int newPos)
  { this (orig.production, orig.followSeq, newPos);
  }
  
  /**
   * Resets vetting to zero, so negations vetted on the source item are dropped on an advance.
   */
  public Item (Production prod, RhsElement [] followSeq, int newPos)
  { production = prod;
    pos = newPos;
    this.followSeq = followSeq;
    Vector <Negation> nVec = this.skipNonSymbols();
    vettingPosition =  0 ;
    this.currentNegations =  nVec.toArray(emptyNegArray);  
  }



  // constructs a new item from orig which is vetted by newVetted
  public Item(Item orig, Negation newVetted)
  { this.production = orig.production;
    this.pos = orig.pos;
    this.followSeq = orig.followSeq;
    this.vettingPosition = orig.vettingPosition;
    Vector <Negation> newVec = new Vector <Negation> ();
    for (int i = 0; i < vettingPosition; i++) 
      newVec.add(orig.currentNegations[i]);
    
    // A negation already vetted is not added twice and does not move vettingPosition.
    if (!newVec.contains(newVetted)) 
    { newVec.add(newVetted);
      vettingPosition++;
    }
    // Unvetted negations keep their order; the one just vetted is skipped as a duplicate.
    for (int i = orig.vettingPosition; i < orig.currentNegations.length; i++)
      if (!newVec.contains(orig.currentNegations[i]))
        newVec.add(orig.currentNegations[i]);
    this.currentNegations = newVec.toArray(emptyNegArray);  
  }
  
  

  private Item (int poss, Production prod,  RhsElement [] follows, Negation [] negs, int vetPos)
  {
    pos = poss;
    production = prod;
    followSeq = follows;
    currentNegations = negs;
    vettingPosition = vetPos;
  }
  
  /**
   * Only the part from vettingPos on is sorted, so the vetted prefix keeps its order.
   */
  private static Negation[] mergeNegations(Negation [] arr, Vector <Negation> vec, int vettingPos)
  { 
	// Typed as RhsElement so negationSort can take it; every element is a Negation.
	RhsElement [] combined = new RhsElement[arr.length + vec.size()];
	if (combined.length == 0)
    { return   emptyNegArray; }
    
	for (int i = 0; i < arr.length; i++)
        combined[i] = arr[i];
	for (int i = 0; i< vec.size(); i++)
	{  combined[i + arr.length] = vec.get(i); }
	negationSort(vettingPos, combined.length -  1, combined);

    // remove duplicate negations
    Vector <Negation> rtnVec = new Vector <Negation> ();
    for (int i = 0; i < combined.length; i++)
    {  if (!rtnVec.contains(combined[i])) rtnVec.add((Negation)(combined[i]));
    }
    return rtnVec.toArray(emptyNegArray);
  }

  /**
   * produces a copy of this item (production, position, negations and
   * vetting position) with an empty follow sequence
   */
  public Item asBareItem() 
  { return new Item(pos, production, emptyRhsArray, currentNegations, vettingPosition); }
  
  public Production getProduction()
  { return production;
  }
  public int getPos()
  { return pos;
  }

  
  /**
   * Positions past the production index into followSeq, e.g. rhs length 3 and pos 4 gives
   * followSeq[1]; past both gives null.
   */
  public RhsElement currentElement() 
  {     int pSize = production.rhsLength();
        if (pos < pSize) 
           return production.getRhsAt(pos);
        else if (pos - pSize < followSeq.length)
           return followSeq[pos - pSize];
        else return null;
  }
  /**
   * At or past the end of the production this looks at the first follow element, not at
   * followSeq[pos - rhs length].
   */
  public Symbol currentSymbolOrFollow()
  { if (this.isLast()) return followSeq.length == 0 ? null : (Symbol)(followSeq[0]);
    else return (Symbol)(this.currentElement());
  }
  
  

  // walks back over the negations before pos; currently always returns false
  public boolean containsNegationOrSuperNegationFor(Symbol sym)
  {
	 for (int  i = this.pos -1; i >= 0; i--)
	 { 
	   RhsElement el = this.production.getRhsAt(i);
	   if (!el.isNegation())
	     break;
	   else if (((Negation)(el)).getSubExp().isSymbol())
	   {  ((Negation)(el)).getSymbol();
	   }
	 }
	 return false;
  }
  
  // currently always returns false
  public boolean containsDoubleNegationOrSubDoubleNegationFor(Symbol s)
  { 
    return false;
  }

  
  public int hashCode()
  { int rtnVal = this.production.hashCode() + 87277 * pos;
    for (RhsElement s : currentNegations)
      rtnVal = (86252847 * rtnVal) + s.hashCode();
    rtnVal += vettingPosition * 284741;  
    for (RhsElement s : followSeq)
      rtnVal = (37187153 * rtnVal) + s.hashCode();
    return rtnVal;
  }    

  // vets the next unvetted negation if there is one, otherwise advances the dot;
  // null if already at the end
  public Item next()
  { if (vettingPosition < currentNegations.length)
    { Item rtnVal = new Item(this, currentNegations[vettingPosition]);
      return rtnVal;
    }
    if (this.isLast()) return null;
    Item rtnVal = new Item(this, this.getPos() + 1);
    return rtnVal;
  }

  // moves pos back to just after the preceding symbol, then forward to the next
  // symbol, collecting the negations passed on the way
  public Vector <Negation> skipNonSymbols()
  { Vector <Negation> rtnVal = new Vector <Negation> ();
    // Backs up only over non-symbols, so pos ends just after the preceding symbol or at 0.
    while (pos != 0)
    { pos--;
      if (this.currentElement().isSymbol())
      { pos++;
        break;
      }
    }
    // Stops at the production end; follow elements are never scanned here.
    while (!this.isLast())
    { RhsElement current = this.currentElement();
      if (current.isSymbol()) return rtnVal;
      if (current.isNegation()) rtnVal.add((Negation)current);
      pos++;
    }
    return rtnVal;
  }

  public Negation nextUnvettedNegation()
  { if (currentNegations != null && vettingPosition < currentNegations.length)
      return currentNegations[vettingPosition];
    return null;
  }

  public boolean hasVetted(Symbol s)
  { for (int i = 0; i < vettingPosition; i++)
      if (currentNegations[i].getSymbol().equals(s)) return true;
    return false;
  }

  public boolean isLast()
  { if (pos >= this.getProduction().rhsLength()) return true;
    return false;
  }

  public boolean isFirst()
  { for (int i = this.getPos() - 1; i >= 0; i--)
    { RhsElement sym = this.symbolAt(i);
      if (sym != null && sym.isSymbol()) return false;
    }
    return true;
  }

  /**
   * Throws NullPointerException on a null argument.
   */
  public boolean equals(Object other)
  { if (other.getClass() != this.getClass()) return false;
    Item otherI = (Item)other;
    if (pos != otherI.pos) return false;
    if (!production.equals(otherI.production)) return false;
    if (vettingPosition != otherI.vettingPosition) return false;
    if (currentNegations.length != otherI.currentNegations.length) return false;
    if (followSeq.length != otherI.followSeq.length) return false;
    for (int i = 0; i < currentNegations.length; i++)
      if (!currentNegations[i].equals(otherI.currentNegations[i])) return false;
    for (int i = 0; i < followSeq.length; i++)
      if (!followSeq[i].equals(otherI.followSeq[i])) return false;
    return true;
  }
  
  public boolean followsViaBang(Item after)
  { int afterPos = after.getPos();
    int beforePos = this.getPos();
    
    // The two items must be exactly one position apart.
    if (afterPos != beforePos + 1) return false;

    // The element just passed by after must be a negation for the step to count as a bang step.
    if (afterPos >=1 && after.symbolAt(afterPos - 1).isNegation()) 
    { if (!this.getProduction().getLhs().equals(after.getProduction().getLhs())) return false;
      int bLen = this.rhsLength();
      int aLen = after.rhsLength();
      if (aLen == bLen) // check sequences separately and ensure equality
      {  for (int i = 0; i < bLen; i++)
           if (!this.symbolAt(i).equals(after.symbolAt(i))) return false;
         return true;
      }
      else if (aLen == bLen + 1)
      { for (int i = 0; i < bLen; i++)
        { int symbolIndex = i < beforePos ? i : i+1;
          if (!this.symbolAt(i).equals(after.symbolAt(symbolIndex)))
            return false;
        }
        return true;
      }
    }
    return false;
  }
  
  public String toString()
  { return this.toString(false);  
  }
  
/**
   * Converts to string; when shortened is set, semantic-spec calls
   * are left out.
 */
public String toString(boolean shortened) {
    String rtnVal = production.getLhs() + " ::=";

    int len = production.rhsLength();
    
    // Runs one step past len so a dot at the production end is still printed.
    for (int i = 0; ; i++) {
          if (pos == i) 
          { rtnVal += " <";  
            for (int j = 0;; j++)
            { if (j == vettingPosition) rtnVal += "%";
              if (j == currentNegations.length) { rtnVal += ">"; break; }
              RhsElement el = currentNegations[j];
              rtnVal +=  el;
            }
          } 
          
          if (i >= len) break;
          
          RhsElement thisRhs = production.getRhsAt(i);

          if ((shortened) && (thisRhs.isSemSpecCall()))
            continue;
          rtnVal += " " + production.getRhsAt(i);
      }
      
      rtnVal += " //";
      // The dot in followSeq is shown after element pos - rhs length - 1, so pos equal to rhs
      // length shows no marker.
      int poss = getPos() - getProduction().rhsLength() - 1;
      
      for (int j = 0; j < followSeq.length; j++) 
      {  rtnVal += " " + followSeq[j];
         if (poss == j) rtnVal +=  " <*>";
      }
      
      if (isDead())
      	 rtnVal += "  ****DEAD****";
         
      return rtnVal;
    }
  
  public RhsElement symbolAt(int idx)
  { int rLen = this.getProduction().rhsLength();
    if (idx < rLen)
      return this.production.getRhsAt(idx);
    else
      return this.followSeq[idx - rLen];      
  }
  
  public int rhsLength()
  { return this.production.rhsLength() +  this.followSeq.length;
  }
  
  public RhsElement[] getFollowSeq()
  { return followSeq;
  }

  /*
   * an item is dead if one of its negations cancels the next symbol to consume,
   * or cancels a later negation; no next symbol means not dead.
   */
 public boolean isDead()
  { Symbol symbolToCheck = this.currentSymbolOrFollow();
    // With no next symbol an item is never dead, even if its negations cancel each other.
    if (symbolToCheck == null) return false;

    for (int i = 0; i < currentNegations.length; i++)
    { if (currentNegations[i].cancels(symbolToCheck)) 
        return true;
      for (int j = i + 1; j < currentNegations.length; j++)
      if (currentNegations[i].cancels(currentNegations[j]))
        return true;
    }
    return false;
  }

 
 /*
  * sort runs of negations and remove adjacent repeated negations
 */
 static RhsElement [] sortRhs(RhsElement [] arr)
  { if (arr.length == 0) return arr; 
  
    // arr.length means no negation run is open; otherwise it indexes the run's last negation.
    int currentNegationIndex = arr.length;
    for (int i =  currentNegationIndex - 1; i >= 0; i--)
    { RhsElement el = arr[i];
      if (currentNegationIndex >= arr.length)
      {  if (el.isNegation()) currentNegationIndex = i; }
      else if (el.isSemSpec())
      {   arr[i] = arr[currentNegationIndex];     
          arr[currentNegationIndex] = el;
          currentNegationIndex--;
      }
      else if (el.isNegation()) {  }
      else
      {  negationSort(i +1, currentNegationIndex, arr);
         currentNegationIndex = arr.length;
      }
    }
    if (currentNegationIndex < arr.length) // negation sort from beginning to currentNegIndex
      negationSort(0, currentNegationIndex, arr);
      
    // now weed out repeated adjacent negations
    Vector <RhsElement> finalVec =  new Vector <RhsElement> ();
    for (RhsElement rhe: arr)
    {  if (finalVec.isEmpty()) { finalVec.add(rhe); }
       else if ((!rhe.isNegation()) || (!rhe.equals(finalVec.lastElement())))
          finalVec.add(rhe);
       else { } // lastElement is negation and matches rhe, so don't add.
    }
	// Returns the same array when nothing was removed.
	return (arr.length == finalVec.size() ? arr : finalVec.toArray(emptyRhsArray));
   }
 
 /**
  * Insertion sort over first..last inclusive by symbol; on equal symbols a double negation moves
  * after a single one. Every element in range must be a Negation.
  */
 private static void negationSort(int first, int last, RhsElement [] arr)
 { for (int i = last - 1; i >= first; i--)
   { Negation currentEl = (Negation)(arr[i]);
     Symbol currentSymbol = currentEl.getSymbol();
     for (int j = i + 1; j <= last; j++)
     { Negation otherEl = (Negation)(arr[j]);
       Symbol otherSymbol = otherEl.getSymbol();
       int comp = currentSymbol.compareTo(otherSymbol);
       if ((comp > 0) || ((comp == 0) && (currentEl.getSubExp().isNegation())))
       { arr[j - 1] = otherEl;
         arr[j] = currentEl;
       }
       else
         break;
     }
   }
 }



// packs the pushback count into the high bits and the production id below it;
// -1 if the pushback count is negative
public int convertToReductionSpec(int delta) 
{	   Production prod = this.getProduction();
	   int prodLength = prod.rhsLength();
	   int fullLength = this.rhsLength();
	   int pushBack = fullLength - prodLength + delta;
	   int uId = prod.getUniqueId();
	   // The id is added below bit 24, so ids must stay under 2^24 to be recovered; e.g. pushBack
	   // 2 and id 5 gives 33554437.
	   return pushBack >= 0 ? (pushBack << 24) + uId : -1 ;
}


}
