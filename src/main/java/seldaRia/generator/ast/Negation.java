/*
 * Represents a negated right-hand-side element by wrapping one sub-expression; its name, symbol,
 * equality and hash all come from that sub-expression, so equal sub-expressions give equal
 * negations.
 */
package seldaRia.generator.ast;

import seldaRia.generator.treedisplay.TreeDisplayable;
import seldaRia.generator.treedisplay.TreeDrawException;

public class Negation extends RhsElement{
	 private RhsElement subExp;
	 
	 public Negation(RhsElement subExpression)
	 { subExp = subExpression;
	 }
 
	public String getName() 
    { return "!" + this.subExp.getName(); 
    }
	
    public boolean isNegation()
    { return true; }
    
    public RhsElement getSubExp()
    { return this.subExp;
    }

    /**
     * Delegates to the sub-expression, so nested negations such as !!x resolve to the innermost
     * symbol.
     */
    public Symbol getSymbol()
    { return this.subExp.getSymbol();
    }
	
	/**
	 * Only child index 0 exists; any other index throws.
	 */
	public TreeDisplayable getDrawTreeSubobj(int n) throws TreeDrawException
	{   switch (n)
        {  case 0:  return subExp;
	       default:  throw new TreeDrawException();
	    }
	}

    /**
     * Prints "<test>" when negating the end-of-file terminal.
     */
    public String toString() 
    { return(this.subExp.equals(Terminal.eofSymbol())) ? "<test>"  : this.getName(); 
    }

    public boolean equals(Object other)
    { if (!(other instanceof Negation)) return false;
      return this.subExp.equals(((Negation)other).subExp);
    }
    
    public int hashCode()
    { return this.subExp.hashCode() + 2863425;
    }

	public boolean containsSingle(RhsElement sym) 
	{ return false;
	}


   
}
