package seldaRia.generator.ast;

import java.util.Vector;

/**
 * The action of a production: a special action ("=pass", "=void", "=text", "=pos", "=null",
 * "=emptyList", "=singleList", "=append", "=prepend") or a call of the named method of the action
 * class with the given parameter and return types. Equal calls share one action number.
 */
public class SemSpecCall extends SemSpec
{
  private String prodName;
  private String name;
  private Vector<String> parmTypes;
  private Vector<String> returnTypes;
  private int actionNum = -1;

  public SemSpecCall(String prodName, String name, Vector<String> parmTypes, Vector<String> returnTypes)
  {
    this.prodName = prodName;
    this.name = name;
    // Null lists become empty ones, so equals and hashCode never meet null.
    this.parmTypes = parmTypes == null ? new Vector<String>() : parmTypes;
    this.returnTypes = returnTypes == null ? new Vector<String>() : returnTypes;
  }

  public String getName()
  {
    return name;
  }

  public String getMethodName()
  {
    return name;
  }

  public String getProdName()
  {
    return prodName;
  }

  public void setProdName(String prodName)
  {
    this.prodName = prodName;
  }

  public int getActionNum()
  {
    return actionNum;
  }

  /**
   * Stays -1 until an action number is assigned.
   */
  public void setActionNum(int actionNum)
  {
    this.actionNum = actionNum;
  }

  public Vector<String> getParameterTypes()
  {
    return parmTypes;
  }

  public Vector<String> getReturnTypes()
  {
    return returnTypes;
  }

  public boolean isSemSpecCall()
  {
    return true;
  }

  public boolean isSpecial()
  {
    // Any name starting with "=" counts as special, even one that none of the isSpecial methods
    // below matches.
    return name.startsWith("=");
  }

  public boolean isSpecialPass()
  {
    return name.equals("=pass");
  }

  public boolean isSpecialVoid()
  {
    return name.equals("=void");
  }

  public boolean isSpecialText()
  {
    return name.equals("=text");
  }

  public boolean isSpecialPos()
  {
    return name.equals("=pos");
  }

  public boolean isSpecialNull()
  {
    return name.equals("=null");
  }

  public boolean isSpecialEmptyList()
  {
    return name.equals("=emptyList");
  }

  public boolean isSpecialSingleList()
  {
    return name.equals("=singleList");
  }

  public boolean isSpecialAppend()
  {
    return name.equals("=append");
  }

  public boolean isSpecialPrepend()
  {
    return name.equals("=prepend");
  }

  /** For example "Exp newPlus(Exp,int,Exp)"; a TupleN result shows its N types. */
  public String asJavaSignature()
  {
    return Program.asJavaType(returnTypes) + " " + name + "(" + String.join(",", parmTypes) + ")";
  }

  public boolean equals(Object other)
  {
    if(!(other instanceof SemSpecCall)) return false;
    SemSpecCall call = (SemSpecCall)other;
    // prodName and actionNum are left out. The same call written in different productions is
    // therefore equal and can share one action number.
    return name.equals(call.name) && parmTypes.equals(call.parmTypes)
        && returnTypes.equals(call.returnTypes);
  }

  public int hashCode()
  {
    // Uses the same three fields as equals, so equal calls hash alike. 961 is 31 * 31.
    return name.hashCode() + 31 * parmTypes.hashCode() + 961 * returnTypes.hashCode();
  }
}
