package seldaRia.generator.ast;

/**
 * An entry of a state's action map: a shift or move to another state, or a reduction.
 */
public interface TableAction
{
  /** This action as a reduction, or null for a shift. */
  public ReductionAction asReductionAction();

  public String actionString(boolean move);
}
