package seldaRia.generator.util;

import java.util.HashSet;
import java.util.Vector;

public class Temp {
  
  /**
   * Only these words are skipped at the start of a header; any other modifier would be read as the
   * return type.
   */
  private static HashSet<String> qualifiers = qualifierSet();
  private static HashSet<String> qualifierSet() {
    HashSet<String> rtnVal = new HashSet<String>();
    for (String item : new String[] {"public","static","private","protected","abstract","final"}) {
      rtnVal.add(item);
    }
    return rtnVal;
  }

  /**
   * Samples are written with blanks between all tokens because split breaks only on the ' '
   * character.
   */
  public static void main(String[] args) {
    testEm("a . b . c [ ] d . e [ ] f . [ ] g ( x . y . j , . k . l . . . n e w s . z e e . h");
    testEm("public abstract void funny ( int x , String y , Gorp z ) c d w e f f");
    testEm("protected Tuple3 < Integer , String , int [ ] > who ( ) a b c *");
    testEm("a . b . c [ ] [ ] far ( boolean b ) {");
  }
  
  public static void testEm(String s) {
    System.out.println("String: " + s);
    Vector<String> vec = split(s);
    Vector<String> returnTypes = new Vector<String>();
    Vector<String> parameterTypes = new Vector<String>();
    String methodName = parseHeader(vec, returnTypes, parameterTypes);
    System.out.println("  method name: " + methodName);
    System.out.println("  return types: " + returnTypes);
    System.out.println("  parameter types: " + parameterTypes);
  }
  
  public static Vector<String> split(String s) {
    Vector<String> rtnVal = new Vector<String>();
    // Padding ensures the last token is closed by a blank inside the loop, so nothing needs
    // flushing after it; runs of blanks give no empty tokens.
    s = " " + s + " ";
    int tokenStartIndex = -1;
    boolean lookingForBlank = false;
    for (int i=0; i < s.length(); i++) {
      char ch = s.charAt(i);
      if (lookingForBlank) {
        if (ch==' ') {
          // found char not part of token.
          rtnVal.add(s.substring(tokenStartIndex, i));
          lookingForBlank = false;
        }
      } else {
        if (ch != ' ') {
          tokenStartIndex = i;
          lookingForBlank = true;
        }
      }
    }
    return rtnVal;
  }
  
  /** Parses a method declaration header of the form
   * <pre>qualifiers ReturnTy name ( paramTys...</pre>
   * ignoring the parameter names.
   * The return type and parameter types include any generic part and any
   * number of pairs of empty subscripts.
   * For a TupleN return type, leaves its N element types in putRtnTypes;
   * otherwise leaves the return type there, unless it is void.
   * Leaves the list of 0 or more parameter types in putParmTypes.
   * @param vec the tokens of the header
   * @param putRtnTypes receives the return types
   * @param putParmTypes receives the parameter types
   * @return the method name, or null if no complete header was found
   */
  public static String parseHeader(Vector<String> vec, Vector<String> putRtnTypes, Vector<String> putParmTypes) {
    int limit = vec.size();
    int pos;
    for (pos = 0; pos < limit; pos++) {
      if (!qualifiers.contains(vec.get(pos))) break;
    }
    int prevPos = pos;
    pos = parseType(vec,pos,putRtnTypes);
    // Tokens are joined without blanks, e.g. "a . b" becomes "a.b".
    String returnTypeName = appendFromVec(vec, prevPos, pos-1);
    if (pos < 0) return null;
    int tupleCount = -1;
    String tupleTry = vec.get(prevPos);
    if (pos >= limit) return null;
    // A Tuple name followed by '<' is a tuple candidate; its generic arguments, which parseType
    // has collected into putRtnTypes, become the return types.
    if (tupleTry.startsWith("Tuple") 
        && vec.get(prevPos+1).equals("<")) {
      try {
        // "Tuple" alone throws NumberFormatException on the empty suffix, and Tuple0 or Tuple1
        // leave tupleCount at -1, so all of these count as ordinary types.
        int num = Integer.parseInt(tupleTry.substring(5));
        if (num > 1) tupleCount = num;
      }
      catch (NumberFormatException n) {
        // not a TupleN type after all
      }
    }
    
    String methodName = vec.get(pos);
    if (!isIdentifier(methodName)) return null;
    pos++;
    if (pos >= limit || !vec.get(pos).equals("(")) return null;
    pos++;
    if (pos >= limit) return null;
    // "( )" leaves putParmTypes empty.
    if (!vec.get(pos).equals(")")) {
      while (true) {
        prevPos = pos;
        // Null, so a parameter's generic arguments are not collected.
        pos = parseType(vec, pos, null);
        // Added before pos is checked, so after a null return both output vectors may already hold
        // entries.
        putParmTypes.add(appendFromVec(vec, prevPos, pos-1));
        if (pos < 0 || pos >= limit) return null;
        String tok = vec.get(pos);
        // The parameter name must be an identifier and is discarded.
        if (!isIdentifier(tok)) return null;
        pos++;
        if (pos >= limit) return null;
        tok = vec.get(pos);
        if (tok.equals(")") ) break;
        if (!tok.equals(",")) return null;
        pos++;
      }
    }
    if (tupleCount > 1) {
      // For example, Tuple3 with only two type arguments makes the header fail.
      if (tupleCount != putRtnTypes.size())
        return null;
    } else {
      // not a tuple; just ordinary return type
      putRtnTypes.clear();
      // A void return type leaves putRtnTypes empty.
      if (!returnTypeName.equals("void")) 
        putRtnTypes.add(returnTypeName);
    }
    return methodName;
  }
  
  // Return value: -1 if we failed to parse; else location of next token.
  // Don't gobble up trailing stuff that is not part of this expression.
  private static int parseType(Vector<String> s, int startPos, Vector<String> putParmTypes) {
    // Each stage returns -1 on failure, which stops the stages after it.
    int pos = parseDottedId(s, startPos);
    if (pos < 0) return pos;
    pos = parseGenericPart(s, pos, putParmTypes);
    if (pos < 0) return pos;
    pos = parseEmptyBrackets(s, pos);
    return pos;
    // The return position could point just beyond the end of the useful data.
  }
  
  private static int parseDottedId(Vector<String> vec, int startPos) {
    int limit = vec.size();
    int pos = startPos;
    // pos advances twice per round: in the body past the identifier and in the loop header past
    // the '.'. For "a . b x" the result is 3, the index of x; a trailing '.' gives -1.
    for (pos = startPos; pos < limit; pos++) {
      String tok = vec.get(pos);
      if (!isIdentifier(tok)) return -1;
      pos++;
      // It's OK to return the position 1 beyond the end; the caller will
      // figure out that string s has run out of token positions, if that matters.
      if (pos >= limit) return pos;
      tok = vec.get(pos);
      if (!tok.equals(".")) return pos;
    }
    // no tokens left to form an identifier
    return -1;
  }
  
  private static int parseGenericPart(Vector<String> vec, int startPos, Vector<String> putParmTypes) {
    int limit = vec.size();
    // Without '<' there is no generic part and startPos comes back unchanged.
    if (startPos < limit && vec.get(startPos).equals("<")) {
      int pos = startPos + 1;
      while (true) {
        int pos2 = pos;
        // Null here, so arguments of nested generics are not recorded; only top-level ones are.
        pos = parseType(vec, pos, null);
        if (putParmTypes != null) {
          String thisType = appendFromVec(vec, pos2, pos-1);
          putParmTypes.add(thisType);
        }
        if (pos < 0 || pos >= limit) return -1;
        String tok = vec.get(pos);
        // The result is the position just after '>'.
        if (tok.equals(">")) return pos+1;
        if (!tok.equals(",")) return -1;
        pos++;
        // at least another type spec should follow the comma (the loop will check)
      }
    }
    return startPos;
  }
  
  private static int parseEmptyBrackets(Vector<String> vec, int startPos) {
    int limit = vec.size();
    int pos = startPos;
    while (pos < limit) {
      if (!vec.get(pos).equals("[")) break;
      pos++;
      // A '[' not followed by ']' makes the whole type fail.
      if (pos >= limit || !vec.get(pos).equals("]")) return -1;
      pos++;
    }
    // pos points to whatever follows, or maybe even beyond the end.
    return pos;
  }
  
  /**
   * Tells whether a string is an identifer: a non-empty string
   * whose characters are all letters, digits or underscores.
   */
  public static boolean isIdentifier(String s) {
    // Character.isLetter and isDigit accept any Unicode letter or digit; a leading digit such as
    // "3x" and keywords such as "void" also pass.
    if (s.length() == 0) return false;
    for (int i=0; i < s.length(); i++) {
      char ch = s.charAt(i);
      if (!Character.isLetter(ch) && !Character.isDigit(ch) && ch != '_') return false;
    }
    return true;
  }
  
  /** Concatenates the strings in the Vector from pos1 through pos2 */
  public static String appendFromVec(Vector<String> vec, int pos1, int pos2) {
    String rtnVal = "";
    // Gives "" when pos2 < pos1; strings are joined with no separator.
    for (int i=pos1; i <= pos2; i++) {
      rtnVal += vec.get(i);
    }
    return rtnVal;
  }
  
}
