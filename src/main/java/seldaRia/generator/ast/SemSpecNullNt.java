package seldaRia.generator.ast;

/**
 * Stands where a non-terminal that derives only the empty string was: its empty production's
 * action runs in its place.
 */
public class SemSpecNullNt extends SemSpec
{
  private NonTerminal nt;

  public SemSpecNullNt(NonTerminal nt)
  {
    this.nt = nt;
  }

  public String getName()
  {
    // The name shows which non-terminal stood here, for example in listings.
    return "null(" + nt + ")";
  }

  public boolean isSemSpecNullNt()
  {
    return true;
  }

  public NonTerminal getNonTerminal()
  {
    return nt;
  }
}
