/*
 * Abstract base for semantic-action elements: each reports isSemSpec true, prints as its name,
 * never contains a single, draws no tree children and returns false for every special test.
 */
package seldaRia.generator.ast;

import seldaRia.generator.treedisplay.TreeDisplayable;
import seldaRia.generator.treedisplay.TreeDrawException;

public abstract class SemSpec extends RhsElement
{
  public String getProdName()
  {
    // Returns an empty name unless a subclass overrides it.
    return "";
  }
  
  public boolean isSemSpec()
  {
    return true;
  }  

  public String toString()
  {
    return getName();
  }
  
  public String shortDescription(Object obj) 
  {
    return super.shortDescription(obj) + getName();
  }
  
  public boolean containsSingle(RhsElement sym)
  {
    return false;
  }  
  
  public TreeDisplayable getDrawTreeSubobj(int n) throws TreeDrawException
  {
    throw new TreeDrawException();
  }
  
  public boolean isSpecialVoid()
  {
    return false;
  }
  
  public boolean isSpecialText()
  {
    return false;
  }
  
  public boolean isSpecialPass()
  {
    return false;
  }
  
  public boolean isSpecial()
  {
    return false;
  }
  
}
