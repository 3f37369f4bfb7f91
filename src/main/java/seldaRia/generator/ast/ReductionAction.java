/*
 * A table entry that reduces by a production, carrying the item that justified it and the follow
 * symbol it applies to; equals and hashCode use all three parts, while essentiallyEquals compares
 * only production ids.
 */
package seldaRia.generator.ast;

public class ReductionAction implements TableAction
{
  private Production prod;
  /**
   * Package-private, unlike the other fields.
   */
  Item vettingItem;
  private Symbol followSymbol;
  
  public ReductionAction(Production prod, Item vettingItem, Symbol followSymbol)
  {
    this.prod = prod;
    this.vettingItem = vettingItem;
    this.followSymbol = followSymbol;
  }
  
  public boolean equals(Object other)
  {
    if(getClass() != other.getClass()) return false;
    ReductionAction other2 = (ReductionAction) other;
    if(prod.equals(other2.prod) 
        && vettingItem.equals(other2.vettingItem)
        && followSymbol.equals(other2.followSymbol))
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  public int hashCode()
  {
    return (prod.hashCode() * 18763)
          + (vettingItem.hashCode() * 3271)
          + (followSymbol.hashCode() * 87277);
  }
  
  public ReductionAction asReductionAction()
  {
    return this;
  }
  
  public String toString()
  {
    // Shows the normalized production id only, so reductions that differ in item or follow symbol
    // print alike.
    return "reduce: " + prod.getUniqueId();
  }
  
  public String actionString(boolean move)
  {
    return toString();
  }
  
  public Production getProduction()
  {
    return prod;
  }
  public Item getVettingItem()
  {
    return vettingItem;
  }
  public boolean essentiallyEquals(Object other)
  {
    if(getClass() != other.getClass()) return false;
    ReductionAction other2 = (ReductionAction) other;
    // Ignores the vetting item and follow symbol; a cloned production shares its source's id, so
    // the two count as the same here.
    if(prod.getUniqueId() == other2.prod.getUniqueId())
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  public Symbol getFollowSymbol()
  {
    return followSymbol;
  }
  
}
