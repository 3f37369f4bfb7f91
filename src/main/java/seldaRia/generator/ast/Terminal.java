package seldaRia.generator.ast;

import java.util.BitSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * A set of character codes. The basic terminals are the atoms of the partition of the characters
 * of all registered terminals: two characters share an atom when every registered terminal holds
 * both or neither. The eof and nt-termination symbols match no character and are their own atoms.
 */
public class Terminal extends Symbol
{
  /**
   * eof and ntTermination both hold the empty set. They differ only by kind, which equals and
   * hashCode include.
   */
  private static final int PLAIN = 0, EOF = 1, NT_TERMINATION = 2;
  private static final Terminal eof = new Terminal(new BitSet(), EOF);
  private static final Terminal ntTermination = new Terminal(new BitSet(), NT_TERMINATION);
  private static Vector<Terminal> atoms = null;
  /**
   * Bumped on every reset. Each terminal compares it with its own baseCacheGeneration and
   * recomputes its base elements lazily.
   */
  private static int generation = 0;

  private BitSet chars;
  private int kind;
  private Vector<RhsElement> baseCache;
  private int baseCacheGeneration = -1;

  private Terminal(BitSet chars, int kind)
  {
    super(nameFor(chars, kind));
    this.chars = chars;
    this.kind = kind;
  }

  public static Terminal create(char ch)
  {
    return create(ch, ch);
  }

  public static Terminal create(int lo, int hi)
  {
    BitSet set = new BitSet();
    // hi is inclusive, so create('a','c') holds 97..99. A range with lo above hi is empty.
    if(lo <= hi) set.set(lo, hi+1);
    return new Terminal(set, PLAIN);
  }

  public static Terminal create(String str)
  {
    BitSet set = new BitSet();
    for(int i=0; i<str.length(); i++) set.set(str.charAt(i));
    return new Terminal(set, PLAIN);
  }

  public static Terminal eofSymbol()
  {
    return eof;
  }

  public static Terminal ntTerminationSymbol()
  {
    return ntTermination;
  }

  /** The union of the two sets; neither is changed. */
  public Terminal merge(Terminal other)
  {
    // Works on a clone, so neither operand's set changes.
    BitSet set = (BitSet)chars.clone();
    set.or(other.chars);
    return new Terminal(set, PLAIN);
  }

  public BitSet getChars()
  {
    // A copy, so callers cannot change the set that equals and hashCode depend on.
    return (BitSet)chars.clone();
  }

  public boolean isTerminal()
  {
    return true;
  }

  public boolean isEofSymbol()
  {
    return kind == EOF;
  }

  static void resetBaseElements()
  {
    atoms = null;
    generation++;
  }

  private static Vector<Terminal> atoms()
  {
    if(atoms == null)
    {
      Vector<Terminal> terms = new Vector<Terminal>();
      BitSet all = new BitSet();
      for(Symbol s:registry)
      {
        // Only plain terminals are partitioned. The special kinds stay their own atoms.
        if(s instanceof Terminal && ((Terminal)s).kind == PLAIN)
        {
          terms.add((Terminal)s);
          all.or(((Terminal)s).chars);
        }
      }
      // Characters are visited in order, so the atoms come out ordered by their lowest character.
      LinkedHashMap<BitSet,BitSet> groups = new LinkedHashMap<BitSet,BitSet>();
      for(int c=all.nextSetBit(0); c>=0; c=all.nextSetBit(c+1))
      {
        // Bit i is set when the i-th plain terminal holds c. With [a-z] and 'x' registered, 'a'
        // gets {0} and 'x' gets {0,1}, which gives the atoms [a-wy-z] and 'x'.
        BitSet signature = new BitSet();
        for(int i=0; i<terms.size(); i++)
        {
          if(terms.get(i).chars.get(c)) signature.set(i);
        }
        BitSet group = groups.get(signature);
        // The signature is a map key and is never changed after it is put.
        if(group == null) groups.put(signature, group = new BitSet());
        group.set(c);
      }
      atoms = new Vector<Terminal>();
      for(BitSet group:groups.values()) atoms.add(new Terminal(group, PLAIN));
    }
    return atoms;
  }

  public Iterable<RhsElement> baseElements()
  {
    if(baseCacheGeneration != generation)
    {
      baseCache = new Vector<RhsElement>();
      // A special terminal is its own single base element.
      if(kind != PLAIN) baseCache.add(this);
      else for(Terminal atom:atoms())
      {
        // A registered terminal contains each atom wholly or not at all, so any overlap means the
        // atom lies inside it.
        if(atom.chars.intersects(chars)) baseCache.add(atom);
      }
      baseCacheGeneration = generation;
    }
    return baseCache;
  }

  public HashSet<RhsElement> getBaseElements()
  {
    HashSet<RhsElement> rtnVal = new HashSet<RhsElement>();
    for(RhsElement el:baseElements()) rtnVal.add(el);
    return rtnVal;
  }

  /** Orders the base elements by their lowest character. */
  public void sortBaseElements()
  {
    baseElements();
    // Sorts the cache in place. The call above makes sure the cache matches the current generation
    // first.
    baseCache.sort((a, b) -> ((Terminal)a).chars.nextSetBit(0) - ((Terminal)b).chars.nextSetBit(0));
  }

  public boolean isBasicTerminal()
  {
    // A plain terminal is basic only when an atom has exactly its kind and characters.
    return kind != PLAIN || atoms().contains(this);
  }

  public boolean intersects(Terminal other)
  {
    // A special terminal intersects only itself.
    if(kind != PLAIN || other.kind != PLAIN) return equals(other);
    return chars.intersects(other.chars);
  }

  public boolean allFirstsIntersect(Symbol s)
  {
    if(s instanceof Terminal) return intersects((Terminal)s);
    return s.allFirstsIntersect(this);
  }

  /** True for a plain terminal whose characters all lie in this one. */
  public boolean containsSingle(RhsElement sym)
  {
    if(!(sym instanceof Terminal) || ((Terminal)sym).kind != PLAIN || kind != PLAIN) return false;
    BitSet rest = (BitSet)((Terminal)sym).chars.clone();
    rest.andNot(chars);
    // An empty set is excluded, though it would trivially lie inside any set.
    return rest.isEmpty() && !((Terminal)sym).chars.isEmpty();
  }

  public boolean equals(Object other)
  {
    // Equality is by kind and characters, so terminals built separately with the same characters
    // are one symbol in the registry and in hash tables.
    return other instanceof Terminal && ((Terminal)other).kind == kind
        && ((Terminal)other).chars.equals(chars);
  }

  public int hashCode()
  {
    return chars.hashCode() * 31 + kind;
  }

  /**
   * A single character prints as 'c', a set as [a-z_]; characters other than plain printable ones
   * print as a backslash and their code, so the name is safe inside a Java comment.
   */
  private static String nameFor(BitSet chars, int kind)
  {
    if(kind == EOF) return "$EOF";
    if(kind == NT_TERMINATION) return "$NTT";
    if(chars.cardinality() == 1) return "'" + charText(chars.nextSetBit(0)) + "'";
    String rtnVal = "[";
    for(int c=chars.nextSetBit(0); c>=0; c=chars.nextSetBit(c+1))
    {
      // end is the last character of the current run. {a,b,c,x} prints as "[a-cx]", and a
      // two-character run like {a,b} prints as "[ab]" with no dash.
      int end = chars.nextClearBit(c) - 1;
      rtnVal += charText(c);
      if(end > c) rtnVal += (end > c+1 ? "-" : "") + charText(end);
      c = end;
    }
    return rtnVal + "]";
  }

  private static String charText(int c)
  {
    // Space, control characters and the characters listed print as a code, so '-' prints as "\45".
    // This keeps '*' and '/' from closing a comment and keeps '-', '[' and ']' from blurring a
    // range.
    if(c > 32 && c < 127 && "\\'*/-[]".indexOf(c) < 0) return "" + (char)c;
    return "\\" + c;
  }
}
