/*
 * Semantic actions for an LR parser on the CUP runtime that turn a grammar-specification program
 * into a Program of Production objects. On each reduce the parser calls CUP$Parse$do_action with
 * an action number; the case for that number reads child values from the parse stack at offsets
 * below top, builds a list, Terminal, string or SemSpecCall, and returns a new Symbol tagged with
 * a nonterminal index and the span from its leftmost to its rightmost child. Semantic-action
 * method headers arrive as token vectors and are checked by parseHeader, which walks the vector by
 * index through parseType and its helpers; every helper returns the next index or a negative value
 * on error. Case 1 assembles the whole Program, appends a "#" rule and stores it in parseResult,
 * which getResult exposes. Main.doSemanticActions decides whether action cases build real calls or
 * a "=void" call.
 */
package seldaRia.generator.parse;

import java.util.HashSet;
import java.util.Stack;
import java.util.Vector;

import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;

import seldaRia.generator.ast.Negation;
import seldaRia.generator.ast.NonTerminal;
import seldaRia.generator.ast.Production;
import seldaRia.generator.ast.Program;
import seldaRia.generator.ast.RhsElement;
import seldaRia.generator.ast.SemSpecCall;
import seldaRia.generator.ast.Terminal;
import seldaRia.generator.errorMsg.ErrorMsg;
import seldaRia.generator.main.Main;

/**
 * Instance state is only the current token and the finished Program; the header-checking helpers
 * are static and read neither field, so they work on any token vector without a parser.
 */
class CUP$Parse$actions {



    /*
     * The header-parsing routines (e.g., parseHeader, parseDottedId, ...) apply to
     * values of type  Vector<String> , where each string in the vector is one
     * token of the text being read.  For example, the vector for
     * char.toLowerCase( would be:
     *
     *     char   .  toLowerCase  (
     *
     * The period (".") is a separate token, so the headers may or may not have
     * spaces around tokens such as "<" and ".".
     */


    /**
     * The most recent token; used to report file positions.
     */
    private Symbol currentToken;


    /**
     * Records the current token.
     */
    void setCurrentToken(Symbol tok) {
        // Stores only the reference; currentFilePos reads the position from it later.
        currentToken = tok;
    }


    /**
     * Returning the file position of the current token.
     */
    public int currentFilePos() {
        // Returns the left position of the last token passed to setCurrentToken; if none was set,
        // currentToken is null and this throws NullPointerException.
        return currentToken.left;
    }


    // ==================================================
    // ==================================================
    // =====                                        =====
    // =====  General parsing utilities and classes =====
    // =====                                        =====
    // ==================================================
    // ==================================================

    /**
     * Determines whether a string contains the same character twice or more.
     */
    public boolean hasDuplicateChars(String s) {
        // Compares every pair (i, j) with j > i, so the cost is quadratic in the length; "aba"
        // returns true at i = 0, j = 2, while the empty string and one-character strings return
        // false.
        for (int i = 0; i < s.length(); i++) {
            for (int j = i + 1; j < s.length(); j++) {
                // Returns at the first repeat found, without scanning further pairs.
                if (s.charAt(i) == s.charAt(j)) return true;
            }
        }
        // Reached only when no two positions hold the same character.
        return false;
    }


    /**
     * Value-returning method for building a VectorString object.
     *     s1  comes before  s2  which comes before the elements of  v
     * (where  v  may be  null ).
     */
    public static VectorString vecString(String s1, String s2, Vector<String> v) {
        // Builds the layout convertTypeToString expects: element 0 the base name, element 1 the
        // array suffix, then the type arguments. For example, vecString("Map", "[]", [String,
        // Matcher]) gives [Map, [], String, Matcher].
        VectorString rtnVal = new VectorString();
        rtnVal.add(s1);
        rtnVal.add(s2);
        // A null argument list simply adds no type arguments, so the result always has at least
        // two elements.
        if (v != null) {
            rtnVal.addAll(v);
        }
        return rtnVal;
    }


    /**
     * Converts a vector of strings representing a type to a string.
     * Element 0 is the base name, element 1 the array suffix, and any
     * further elements are type arguments.  An example of input/output is:
     * 
     *  [ Map , [] , String , Matcher ]  ->  Map<String,Matcher>[]
     *
     */
    public String convertTypeToString(Vector<String> t) {
        // The vector must hold at least two elements, since element 1 is read unconditionally
        // below; a shorter vector throws ArrayIndexOutOfBoundsException.
        String rtnVal = t.get(0);
        // More than two elements means type arguments exist; exactly two gives a plain or array
        // type with no angle brackets.
        if (t.size() > 2) {
            rtnVal += "<";
            String prefix = "";
            // The prefix is empty before the first argument and a comma afterwards, so [Map, [],
            // String, Matcher] yields "Map<String,Matcher" with no leading comma and no spaces.
            for (int i = 2; i < t.size(); i++) {
                rtnVal += prefix + t.get(i);
                prefix = ",";
            }
            rtnVal += ">";
        }
        // The suffix goes after the closing ">", so the array applies to the whole generic type:
        // Map<String,Matcher>[] rather than Map[]<String,Matcher>.
        rtnVal += t.get(1);  // Attaching array suffix
        return rtnVal;
    }




    /**
     * This merges tokens as follows:
     *
     *  <ul>
     *  <li>an identifier is appended to a directly preceding dot
     *  <li>a dot is appended to a directly preceding identifier
     *  <li>all other tokens are NOT merged
     *  </ul>
     *
     * Thus the tokens
     *     A . B < C >
     * become
     *     A.B < C >
     */
    private static Vector<String> appendDottedNames(Vector<String> orig) {
        // Builds a new vector and leaves orig unchanged; currentToken here is a local accumulator,
        // not the field of the same name.
        Vector<String> rtnVal = new Vector<String>();

        boolean justSawIdentifier = false;
        boolean justSawDot = false;
        String currentToken = "";
        for (String s : orig) {
            // Both flags are computed per token and saved at the end of the pass, so each decision
            // depends only on the current and the previous token.
            boolean isIdentifier = isIdentifier(s);
            boolean isDot        = s.equals(".");
            if (currentToken.equals("")) {
                currentToken = s;
            }
            else if (isIdentifier) {
                // An identifier directly after a dot extends the accumulated token; any other
                // identifier first flushes what has been accumulated.
                if (!justSawDot) {
                    rtnVal.add(currentToken);
                    currentToken = "";
                }
            }
            else if (isDot) {
                // A dot directly after an identifier extends the accumulated token, so "A" then
                // "." stays one piece until a non-identifier arrives.
                if (!justSawIdentifier) {
                    rtnVal.add(currentToken);
                    currentToken = "";
                }
            }
            else {
                // Tokens that are neither identifiers nor dots, such as "<", always flush the
                // accumulated token and start a new one.
                rtnVal.add(currentToken);
                currentToken = "";
            }
            // Runs for every token, whichever branch was taken, so each token is appended either
            // to the kept accumulator or to a freshly emptied one.
            currentToken += s;
            justSawIdentifier = isIdentifier;
            justSawDot = isDot;
        }
        // Flushes the last accumulated token, which no later token triggered.
        if (!currentToken.equals("")) rtnVal.add(currentToken);

        return rtnVal;
    }


    /**
     * Top-level routine for creating a SemSpecCall object from a vector of
     * header tokens.  The work is delegated to  parseHeader ;  if the header
     * is malformed, a "=void" call is returned.
     */
    public SemSpecCall stringListToSemSpec(Vector<String> vec, int pos, ErrorMsg errorMsg) {
        // Both vectors start empty, and parseHeader is the only code that fills them.
        Vector<String> rtnTypes  = new Vector<String>();
        Vector<String> parmTypes = new Vector<String>();
        // parseHeader fills both output vectors as it goes and returns null on any syntax error; a
        // malformed header is reported and yields a "=void" call.
        String methodName = parseHeader(vec, rtnTypes, parmTypes);
        if (methodName == null) {
            errorMsg.error(pos, "malformed method header");
            // A malformed header still yields a usable call object, so the reduce in case 25
            // continues and parsing goes on after the reported error.
            return new SemSpecCall("", "=void", null, null);
        }
        // The empty first argument is the production name, which case 4 fills in through
        // setProdName once the enclosing Production exists.
        return new SemSpecCall("", methodName, parmTypes, rtnTypes);
    }

    /**
     * Similar to  stringListToSemSpec  in that it returns a SemSpecCall object,
     * but uses different input.
     */
    public SemSpecCall headerToSemSpec(Vector<String> t, int pos, String id, Vector<String> formals, ErrorMsg errorMsg) {
        // Here t has the layout built by vecString in case 28: element 0 the dotted base name,
        // element 1 the array suffix, the rest the type-argument strings.
        String rtnTypeBase = t.get(0);
        boolean haveTuple = false;

        // A "TupleN" name is treated specially only when it has no array suffix; Tuple2<A,B>[]
        // goes down the ordinary path and becomes one return-type string.
        if (rtnTypeBase.startsWith("Tuple")  &&  t.get(1).length() == 0) {
            try {
                // The text after "Tuple" must parse as an integer; for "Tuple3" n is 3, while a
                // bare "Tuple" or "TupleX" throws NumberFormatException and falls through as an
                // ordinary type.
                int n = Integer.parseInt(rtnTypeBase.substring("Tuple".length()));
                // For n of 2 or more, the number of type arguments (size minus the two leading
                // elements) must equal n; Tuple3<A,B> has size 4, so 4 - 2 = 2 differs from 3 and
                // is reported.
                if (n >= 2  &&  t.size() - 2 != n) {
                    // After this error haveTuple stays false, so the type is still recorded below
                    // as a single converted string and the call is built anyway.
                    errorMsg.error(pos, "type " + rtnTypeBase + " must have " + n + " type-arguments");
                }
                else {
                    haveTuple = true;
                }
            }
            catch (NumberFormatException ex) {
                // Not a "TupleN" name, so it is handled as an ordinary type
            }
        }

        VectorString rtnType = new VectorString();
        if (haveTuple) {
            // Each tuple argument becomes a separate return entry: [Tuple2, "", String, Integer]
            // gives the return list [String, Integer].
            for (int i = 2; i < t.size(); i++) {
                rtnType.add(t.get(i));
            }
        }
        else {
            // Handle other return types:  the type is converted directly to a string.

            if (!rtnTypeBase.equals("void")) {
                // A non-tuple return type becomes exactly one entry, such as
                // "Map<String,Matcher>[]"; a void base name leaves the return list empty.
                rtnType.add(convertTypeToString(t));
            }
        }
        // The formals vector is passed on unchanged; its strings come from cases 35 to 40.
        return new SemSpecCall("", id, formals, rtnType);
    }



    // =============================================
    // =============================================
    // =====                                   =====
    // =====  CUP-specific parsing utilities  =====
    // =====                                   =====
    // =============================================
    // =============================================


    /**
     *  The names of the special semantic actions.
     */
    static final HashSet<String> specialSemanticActions = initSpecialSemanticActions();

    /**
     * Case 24 checks membership here; a name outside the set is reported as an error but still
     * turned into an "=name" call.
     */
    private static HashSet<String> initSpecialSemanticActions() {
        HashSet<String> rtnVal = new HashSet<String>();
        rtnVal.add("void");
        rtnVal.add("pass");
        rtnVal.add("text");
        rtnVal.add("prepend");
        rtnVal.add("append");
        rtnVal.add("emptyList");
        rtnVal.add("singleList");
        rtnVal.add("null");
        return rtnVal;
    }


    /**
     * Shared by parseHeader, which skips leading modifiers, and by case 1, which walks backwards
     * over modifiers before "class".
     */
    private static HashSet<String> qualifiers = qualifierSet();

    /**
     * Builds the set from a fixed array of six modifier words; the set is filled once, when the
     * class is initialised.
     */
    private static HashSet<String> qualifierSet() {
        HashSet<String> rtnVal = new HashSet<String>();
        for (String item : new String[] { "public", "static", "private", "protected", "abstract", "final" } ) {
            rtnVal.add(item);
        }
        return rtnVal;
    }


    /**
     * Top-level routine for parsing a method header.
     *    vec  is the vector containing the tokens to parse:  optional qualifier
     * words, the return type, the method name, and a parenthesized list of
     * formals (type and name, separated by commas).
     *    putRtnTypes  is an output parameter.  For a "TupleN" return type it
     * holds the N type arguments;  otherwise it holds the return type as a
     * single string, or nothing if the return type is "void".
     *    putParmTypes  is an output parameter to which the type of each formal
     * is added as a string.
     *    Returns the method name, or null if the header is malformed.
     */
    public static String parseHeader(Vector<String> vec, Vector<String> putRtnTypes, Vector<String> putParmTypes) {
        // The index pos advances through the tokens in a fixed order: modifiers, return type,
        // name, "(", formals, ")". Tokens after the closing ")" are never examined.
        int limit = vec.size();
        int pos;

        // Skipping over qualifier words
        //
        for (pos = 0; pos < limit; pos++) {
            // If every token is a modifier, pos ends at limit and parseType below fails, so the
            // header is rejected.
            if (qualifiers.contains(vec.get(pos))) continue;
            break;
        }

        // Parsing the return type
        //
        int prevPos = pos;
        // Passing putRtnTypes makes parseGenericPart record each top-level type argument; for
        // Tuple2 < Map < String , Integer > , Foo > the vector receives "Map<String,Integer>" and
        // "Foo".
        pos = parseType(vec, pos, putRtnTypes);
        // Computed before the error check; when pos is negative, pos - 1 is below prevPos, so the
        // loop in appendFromVec runs zero times and returns "" without touching the vector.
        String returnTypeName = appendFromVec(vec, prevPos, pos - 1);
        if (pos < 0) return null;
        int tupleCount = -1;
        // Safe to read because a successful parseType consumed at least one token starting at
        // prevPos.
        String tupleTry = vec.get(prevPos);
        // The method name must follow the type, so the type cannot end the vector.
        if (pos >= limit) return null;
        // prevPos + 1 is at most pos, which is below limit here, so the lookahead cannot go past
        // the end. Only a TupleN name directly followed by "<" is a tuple candidate.
        if (tupleTry.startsWith("Tuple")  &&  vec.get(prevPos + 1).equals("<")) {
            try {
                int num = Integer.parseInt(tupleTry.substring("Tuple".length()));
                // Only counts above 1 mark a tuple; "Tuple1" and "Tuple0" leave tupleCount at -1
                // and are handled as ordinary return types.
                if (num > 1) {
                    tupleCount = num;
                }
            }
            catch (NumberFormatException ex) {
                // Not a tuple count
            }
        }

        // Getting the method name
        //
        String methodName = vec.get(pos);
        // Uses the same identifier test as type names, so keywords and names that start with a
        // digit also pass here.
        if (!isIdentifier(methodName)) return null;
        pos++;
        // A name without an opening parenthesis after it rejects the header.
        if (pos >= limit  ||  !vec.get(pos).equals("(")) return null;

        // Getting arguments
        //
        pos++;
        // A vector that ends right after "(" is rejected; an immediate ")" means no formals and
        // skips the loop.
        if (pos >= limit) return null;
        if (!vec.get(pos).equals(")")) {
            for (;;) {

                // Getting type
                prevPos = pos;
                // null is passed, so the type arguments of formals are not collected separately;
                // only the whole formal type text is kept.
                pos = parseType(vec, pos, null);
                String thisType = appendFromVec(vec, prevPos, pos - 1);
                // The type string is added before pos is checked, so when null is returned
                // putParmTypes may hold partial or empty entries; stringListToSemSpec discards
                // both vectors in that case.
                putParmTypes.add(thisType);
                if (pos < 0  ||  pos >= limit) return null;

                // Formal name
                String formalName = vec.get(pos);
                // Each formal needs a name after its type, even though only the type is recorded.
                if (!isIdentifier(formalName)) return null;
                pos++;
                if (pos >= limit) return null;

                // Getting what's next
                String tok = vec.get(pos);
                // The closing parenthesis ends the list; the loop has no other way out except the
                // null returns.
                if (tok.equals(")")) break;
                if (tok.equals(",")) {
                    // A comma moves pos to the next formal's type; a trailing comma then fails
                    // inside parseType or at the limit check.
                    pos++;
                    continue;
                }
                return null;     // An illegal token
            }
        }

        // For a tuple the collected type arguments become the return types, and their count must
        // equal N: Tuple2 < A , B , C > collects three, 3 != 2, so null is returned.
        if (tupleCount > 1) {
            if (tupleCount != putRtnTypes.size()) return null;
        }
        else {
            // For a non-tuple type the arguments collected at the parseType call are dropped; the
            // whole return type becomes one entry, made by joining its tokens without spaces, so
            // Map < String , Integer > becomes "Map<String,Integer>".
            putRtnTypes.clear();
            if (!returnTypeName.equals("void")) {
                // The return type is added only after the whole header has been checked.
                putRtnTypes.add(returnTypeName);
            }
        }
        // Reaching here means the method name, the parentheses and every formal were accepted.
        return methodName;
    }


    /**
     * Parsing a type in the vector starting at position  startPos .  The
     * following are examples of types (tokens separated by spaces).
     *
     *     int  [ ] [ ] [ ]    Class  < Class [ ] >     A . B
     *
     * @see  appendFromVec 
     * @param s The vector with the tokens as strings.
     * @param startPos The index where the type starts.
     * @param putParmTypes An output parameter to which the string of each type
     *                 argument is added;  may be null.
     * @return The index of the first item that is after the type, or a
     *         negative number if there was an error.
     */
    private static int parseType(Vector<String> s, int startPos, Vector<String> putParmTypes) {
        // Fetching the simple name of this type
        //
        int pos = parseDottedId(s, startPos);
        // Each stage returns the next index or a negative value, and a negative value is passed
        // straight up without running the later stages.
        if (pos < 0) return pos;

        // Fetching generic part of this type
        //
        pos = parseGenericPart(s, pos, putParmTypes);
        // Nested generics recurse through parseGenericPart back into parseType, so Map < String ,
        // List < Integer > > is handled at any depth.
        if (pos < 0) return pos;


        // Handling the assorted number of empty brackets
        //
        pos = parseEmptyBrackets(s, pos);
        // For int [ ] [ ] x the stages return 1, then 1 (no "<"), then 5, which is the index of x.
        return pos;
    }


    /**
     * Parsing a dotted identifier in the vector starting at position  startPos .
     * If all is well, then the value returned is the position of the first item
     * after the name.  If there is an error, then the value returned is negative.
     *
     * @see  appendFromVec 
     */
    private static int parseDottedId(Vector<String> vec, int startPos) {
        // The loop variable is advanced twice per round, once by ++pos inside and once by the
        // loop's own increment, so each round consumes an identifier and the dot after it.
        int limit = vec.size();
        for (int pos = startPos;  pos < limit; pos++) {

            // Getting the first (or next) identifier
            String tok = vec.get(pos);
            // Every segment, including the first, must be an identifier, so ". A" or "A . <"
            // returns -1.
            if (!isIdentifier(tok)) return -1;
            // A name that runs to the end of the vector is complete and returns limit; callers
            // then decide whether anything must follow.
            if (++pos >= limit) return pos;

            // If there are no more dots, then we are done.
            tok = vec.get(pos);
            // For A . B x: A at 0, dot at 1, B at 2; the token at 3 is not a dot, so 3 is
            // returned.
            if (!tok.equals(".")) return pos;
        }
        // Reached when startPos is already at or past the end, or when a dot is the last token, as
        // in A ., where the loop's own increment reaches limit.
        return -1;
    }


    /**
     * Parses an optional generic part such as < String , Pattern , String > .
     * If there is no "<" at  startPos , then  startPos  is returned;  otherwise
     * the position after the closing ">" is returned, or -1 if the syntax is
     * wrong.
     *
     * @param vec  The vector of tokens.
     * @param startPos The position where the generic part may start.
     * @param putParmTypes -- the string representations of the type arguments
     *                 are added to  putParmTypes .  This parameter may be null.
     */
    private static int parseGenericPart(Vector<String> vec, int startPos, Vector<String> putParmTypes) {
        // Returning startPos unchanged when there is no "<" lets parseType call this without first
        // checking for a generic part.
        int limit = vec.size();
        if (startPos < limit  &&  vec.get(startPos).equals("<")) {
            for (int pos = startPos + 1;  ; ) {

                // Getting type
                int prevPos = pos;
                // null is passed, so type arguments nested inside an argument are not recorded
                // separately; they stay part of that argument's joined text.
                pos = parseType(vec, pos, null);
                if (putParmTypes != null) {
                    // When parseType failed, pos - 1 is below prevPos, so an empty string is
                    // recorded just before -1 is returned.
                    String thisType = appendFromVec(vec, prevPos, pos - 1);
                    putParmTypes.add(thisType);
                }
                // A missing ">" at the end of the vector fails here, and an empty "< >" fails
                // because parseDottedId rejects ">" as a name.
                if (pos < 0  ||  pos >= limit) return -1;

                // Getting what's next
                String tok = vec.get(pos);
                if (tok.equals(">")) {
                    // For < String , Pattern > starting at 0, the ">" sits at 4, so 5 is returned.
                    return pos+1;
                }
                if (tok.equals(",")) {
                    pos++;
                    // After a comma another type must follow; "< A , >" fails in the next
                    // parseType call.
                    continue;
                }
                return -1;    // An illegal token
            }
        }
        else {
            return startPos;
        }
    }


    /**
     * Skips any "[" "]" pairs starting at  startPos .  Returns the position
     * after the last pair, or -1 if a "[" is not followed by "]".
     */
    private static int parseEmptyBrackets(Vector<String> vec, int startPos) {
        // Like parseDottedId, the loop advances pos twice per round: once past "[" and once past
        // "]".
        int limit = vec.size();
        int pos;
        for (pos = startPos;  pos < limit; pos++) {
            String tok = vec.get(pos);
            // Any token other than "[" ends the suffix, so zero pairs is valid and returns
            // startPos.
            if (!tok.equals("[")) break;
            // A "[" as the last token, or one followed by anything but "]", makes the whole type
            // invalid.
            if (++pos >= limit) return -1;
            if (!vec.get(pos).equals("]")) return -1;
        }
        // For [ ] [ ] x starting at 0 the pairs end at index 3, and 4, the index of x, is
        // returned.
        return pos;
    }


    /**
     * Returns true if the specified string represents an identifier.  In
     * particular, returns true if s.length() > 0, and every character satisfies
     *    Character.isLetter(ch) || Character.isDigit(ch) || ch == '_'
     */
    public static boolean isIdentifier(String s) {
        // Empty strings are rejected first; otherwise every character is tested.
        if (s.length() == 0) return false;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // Character.isLetter accepts any Unicode letter, and the first character is not
            // treated specially, so "2x", "_" and "int" all count as identifiers.
            if (!Character.isLetter(ch)  &&  !Character.isDigit(ch)  &&  ch != '_') return false;
        }
        return true;
    }


    /**
     * Returns a string constructed from the specified vector of strings.  The
     * sub-vector constructed is from  pos1  to  pos2  inclusive.
     *
     * @param vec A vector containing tokens.
     * @param pos1 The starting position of the string in the vector.
     * @param pos2 The ending position.
     *
     * @return A string of the concatenation of the items from position pos1
     *         to pos2.
     */
    public static String appendFromVec(Vector<String> vec, int pos1, int pos2) {
        // Tokens are joined with no separator, which is why header types come out as
        // "Map<String,Integer>[]" without spaces.
        String rtnVal = "";
        // When pos2 is below pos1 the loop does not run and "" is returned; parseHeader and
        // parseGenericPart rely on this after a failed parse.
        for (int i = pos1; i <= pos2; i++) {
            rtnVal += vec.get(i);
        }
        return rtnVal;
    }




    // ===========================
    // ===========================
    // =====                 =====
    // =====  Tree building  =====
    // =====                 =====
    // ===========================
    // ===========================


    /**
     * The AST-value of generator programs.  This field is  null
     * until the start rule has been reduced.
     */
    private Program parseResult;


    /**
     * Null until case 1 of CUP$Parse$do_action runs; case 1 leaves its own Symbol value null, so
     * the Program is reachable only through this getter.
     */
    Program getResult() {return parseResult;}


    /**
    * Performs the specified action for the
    * given production. This method is passed
    * the action number, the parser object, the parse
    * stack and the index of the top of the stack.  This method is
    * called when a reduce is done in the parser.
    * @param actionNumber the number of the action to be performed.
    * @param parser the parser executing the action.
    * @param stack the parse stack of that parser.
    * @param top the index of the top element of the stack.
    * @return the Symbol left on the parse stack for the LHS nonterminal.
    */
    public final Symbol CUP$Parse$do_action(int actionNumber, lr_parser parser, Stack stack, int top) throws Exception {
        // In each numbered case, stack offset top-0 is the rightmost symbol of the rule and top-k
        // lies k symbols further left. The first argument of the new Symbol is the nonterminal
        // index, and its span runs from the leftmost child's left to the rightmost child's right.
        // The many *left and *right locals are read so that positions are available to actions
        // that report errors.
        switch (actionNumber) {

            // Accept
            case 0: {
                Object result = null;
                // Accept rule: the value two symbols deep is handed back as the overall result,
                // and the span runs to the final symbol on the stack.
                int start_valleft = ((Symbol) stack.elementAt(top-1)).left;
                int start_valright = ((Symbol) stack.elementAt(top-1)).right;
                Object start_val = ((Symbol) stack.elementAt(top-1)).value;
                result = start_val;
                final Symbol RESULT = new Symbol(0,
                    ((Symbol) stack.elementAt(top-1)).left,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                // Tells the parser to stop after this reduce, so no further actions run.
                parser.done_parsing();
                return RESULT;
            }

            case 1: {
                Object result = null;
                int initsleft = ((Symbol) stack.elementAt(top-1)).left;
                int initsright = ((Symbol) stack.elementAt(top-1)).right;
                // inits are the tokens before the rules, and rules are the productions built by
                // cases 2 and 3.
                VectorString inits = (VectorString) ((Symbol) stack.elementAt(top-1)).value;
                int rulesleft = ((Symbol) stack.elementAt(top-0)).left;
                int rulesright = ((Symbol) stack.elementAt(top-0)).right;
                VectorProduction rules = (VectorProduction) ((Symbol) stack.elementAt(top-0)).value;

                // Finding "class" keyword
                String   className    = null;
                String[] initialToks  = null;
                // The bound size() - 1 guarantees that a class name follows "class".
                for (int i = 0; i < inits.size() - 1; i++) {
                    // The first "class" token found is used, because the break further down ends
                    // the search.
                    if (inits.get(i).equals("class")) {
                        className = inits.get(i + 1);
                        // An invalid class name is reported, but parsing continues with that name.
                        if (!isIdentifier(className)) ((Parse)parser).report_error(initsleft, "illegal class name: " + className);

                        // Going backwards past qualifier words (such as "public", "static", etc.);
                        // the tokens before them become the initial tokens.
                        //
                        i--;
                        for (; i >= 0; i--) {
                            String str = inits.get(i);
                            if (!qualifiers.contains(str)) {
                                // Keeps tokens 0..i, where i is the last non-modifier before
                                // "class": for [import, x, ;, public, class, Foo], "public" at 3
                                // is skipped and "import x ;" is kept. If only modifiers precede
                                // "class", initialToks stays null.
                                initialToks = new String[i + 1];
                                for (int j = 0; j <= i; j++) {
                                    initialToks[j] = inits.get(j);
                                }
				// Leaves only the backward scan over modifiers.
				break;
                            }
                        }

			// Leaves the search for "class" after the first match, whether or not initial tokens
			// were found.
			break;
                    }
                }
                // With no "class" token, className stays null and the Program below is still built
                // with it.
                if (className == null) ((Parse)parser).report_error(initsleft, "could not find class declaration");

                // Handling "#" as special rule
                //
                SemSpecCall posSpec = new SemSpecCall("# ::=", "=pos", null, null);
                Production poundRule = new Production(NonTerminal.create("#"), new RhsElement[] {posSpec});
                // The "#" rule is appended after all user rules, so it is always the last
                // production; case 7 produces "#" references to it.
                rules.add(poundRule);

                // Storing the program
                //
                parseResult = new Program(initialToks, className, rules.toArray(new Production[0]));
                final Symbol RESULT = new Symbol(1,
                    ((Symbol) stack.elementAt(top-1)).left,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 2: {
                VectorProduction result = null;
                int prodleft = ((Symbol) stack.elementAt(top-0)).left;
                int prodright = ((Symbol) stack.elementAt(top-0)).right;
                Production prod = (Production) ((Symbol) stack.elementAt(top-0)).value;
                    // The first production starts a new list; case 3 then appends the rest in
                    // source order.
                    VectorProduction vec = new VectorProduction();
                    vec.add(prod);
                    result = vec;
                final Symbol RESULT = new Symbol(4,
                    ((Symbol) stack.elementAt(top-0)).left,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 3: {
                VectorProduction result = null;
                int vecleft = ((Symbol) stack.elementAt(top-1)).left;
                int vecright = ((Symbol) stack.elementAt(top-1)).right;
                VectorProduction vec = (VectorProduction) ((Symbol) stack.elementAt(top-1)).value;
                int prodleft = ((Symbol) stack.elementAt(top-0)).left;
                int prodright = ((Symbol) stack.elementAt(top-0)).right;
                Production prod = (Production) ((Symbol) stack.elementAt(top-0)).value;
                    // Left recursion: the list built so far is extended in place and passed up, so
                    // one vector collects all productions without copying.
                    vec.add(prod);
                    result = vec;
                final Symbol RESULT = new Symbol(4,
                    ((Symbol) stack.elementAt(top-1)).left,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 4: {
                Production result = null;
                int strleft = ((Symbol) stack.elementAt(top-2)).left;
                int strright = ((Symbol) stack.elementAt(top-2)).right;
                String str = (String) ((Symbol) stack.elementAt(top-2)).value;
                int rhsleft = ((Symbol) stack.elementAt(top-1)).left;
                int rhsright = ((Symbol) stack.elementAt(top-1)).right;
                VectorRhsElement rhs = (VectorRhsElement) ((Symbol) stack.elementAt(top-1)).value;
                int ssleft = ((Symbol) stack.elementAt(top-0)).left;
                int ssright = ((Symbol) stack.elementAt(top-0)).right;
                SemSpecCall ss = (SemSpecCall) ((Symbol) stack.elementAt(top-0)).value;
                // The semantic-action call is always the last right-hand-side element of the
                // production.
                rhs.add(ss);
                // The left-hand side comes from the name string at the start of the rule, and the
                // combined list becomes the right-hand side.
                Production res = new Production(NonTerminal.create(str), rhs.toArray(new RhsElement[0]));
                // Runs after the Production is created, because the name given to the call is
                // derived from that Production.
                ss.setProdName(res.toStringWithoutActions());
                result = res;
                final Symbol RESULT = new Symbol(5,
                    ((Symbol) stack.elementAt(top-2)).left,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 5: {
                VectorRhsElement result = null;
                int strleft = ((Symbol) stack.elementAt(top-0)).left;
                int strright = ((Symbol) stack.elementAt(top-0)).right;
                String str = (String) ((Symbol) stack.elementAt(top-0)).value;
                    // A single name becomes a one-element list holding a NonTerminal, so every
                    // element rule returns a vector that case 23 can concatenate.
                    VectorRhsElement v = new VectorRhsElement();
                    v.addElement(NonTerminal.create(str));
                    result = v;
                final Symbol RESULT = new Symbol(6,
                    ((Symbol) stack.elementAt(top-0)).left,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 6: {
                VectorRhsElement result = null;
                int strleft = ((Symbol) stack.elementAt(top-0)).left;
                int strright = ((Symbol) stack.elementAt(top-0)).right;
                String str = (String) ((Symbol) stack.elementAt(top-0)).value;
                    VectorRhsElement v = new VectorRhsElement();
                    // Produces the same one-element NonTerminal list from a single name string.
                    v.addElement(NonTerminal.create(str));
                    result = v;
                final Symbol RESULT = new Symbol(6,
                    ((Symbol) stack.elementAt(top-0)).left,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 7: {
                VectorRhsElement result = null;
                    VectorRhsElement v = new VectorRhsElement();
                    // Reads no stack value; the list refers to the "#" rule that case 1 appends to
                    // every program.
                    v.addElement(NonTerminal.create("#"));
                    result = v;
                final Symbol RESULT = new Symbol(6,
                    ((Symbol) stack.elementAt(top-0)).left,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 8: {
                VectorRhsElement result = null;
                int strleft = ((Symbol) stack.elementAt(top-0)).left;
                int strright = ((Symbol) stack.elementAt(top-0)).right;
                String str = (String) ((Symbol) stack.elementAt(top-0)).value;
                    VectorRhsElement v = new VectorRhsElement();
                    // Each character of the string becomes its own Terminal, so "ab" gives two
                    // elements and an empty string gives an empty list.
                    for (int i = 0; i < str.length(); i++) {
                        Terminal term = Terminal.create(str.charAt(i));
                        // registerSymbol is called on each Terminal before it is added, once per
                        // character.
                        term.registerSymbol();
                        v.addElement(term);
                    }
                    result = v;
                final Symbol RESULT = new Symbol(6,
                    ((Symbol) stack.elementAt(top-0)).left,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 9: {
                VectorRhsElement result = null;
                int crleft = ((Symbol) stack.elementAt(top-1)).left;
                int crright = ((Symbol) stack.elementAt(top-1)).right;
                // The Terminal is the middle of three symbols; the span covers all three, from
                // top-2 to top-0.
                Terminal cr = (Terminal) ((Symbol) stack.elementAt(top-1)).value;
                    VectorRhsElement v = new VectorRhsElement();
                    // The combined Terminal is registered once, as a single element, unlike the
                    // per-character Terminals of case 8.
                    cr.registerSymbol();
                    v.addElement(cr);
                    result = v;
                final Symbol RESULT = new Symbol(6,
                    ((Symbol) stack.elementAt(top-2)).left,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 10: {
                Terminal result = null;
                int itleft = ((Symbol) stack.elementAt(top-0)).left;
                int itright = ((Symbol) stack.elementAt(top-0)).right;
                Terminal it = (Terminal) ((Symbol) stack.elementAt(top-0)).value;
                    // A single item is passed up unchanged.
                    result = it;
                final Symbol RESULT = new Symbol(22,
                    ((Symbol) stack.elementAt(top-0)).left,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 11: {
                Terminal result = null;
                int inbleft = ((Symbol) stack.elementAt(top-1)).left;
                int inbright = ((Symbol) stack.elementAt(top-1)).right;
                Terminal inb = (Terminal) ((Symbol) stack.elementAt(top-1)).value;
                int itleft = ((Symbol) stack.elementAt(top-0)).left;
                int itright = ((Symbol) stack.elementAt(top-0)).right;
                Terminal it = (Terminal) ((Symbol) stack.elementAt(top-0)).value;
                    // Items are folded left to right: the value built from earlier items merges
                    // with the next item.
                    result = inb.merge(it);
                final Symbol RESULT = new Symbol(22,
                    ((Symbol) stack.elementAt(top-1)).left,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 12: {
                Terminal result = null;
                int valleft = ((Symbol) stack.elementAt(top-0)).left;
                int valright = ((Symbol) stack.elementAt(top-0)).right;
                Integer val = (Integer) ((Symbol) stack.elementAt(top-0)).value;
                    // A single value becomes a range whose low and high ends are both that value.
                    result = Terminal.create(val, val);
                final Symbol RESULT = new Symbol(23,
                    ((Symbol) stack.elementAt(top-0)).left,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 13: {
                Terminal result = null;
                int strleft = ((Symbol) stack.elementAt(top-0)).left;
                int strright = ((Symbol) stack.elementAt(top-0)).right;
                String str = (String) ((Symbol) stack.elementAt(top-0)).value;
                    // The empty-string warning is checked only when there are no duplicates; an
                    // empty string has none, so it always reaches that check.
                    if (hasDuplicateChars(str)) {
                        ((Parse)parser).report_warning(strleft, "string has duplicate characters");
                    }
                    else if (str.length() == 0) {
                        ((Parse)parser).report_warning(strleft, "string is empty");
                    }
                    // A warning does not stop construction; the Terminal is created from the
                    // string either way.
                    result = Terminal.create(str);
                final Symbol RESULT = new Symbol(23,
                    ((Symbol) stack.elementAt(top-0)).left,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 14: {
                Terminal result = null;
                int val1left = ((Symbol) stack.elementAt(top-2)).left;
                int val1right = ((Symbol) stack.elementAt(top-2)).right;
                Integer val1 = (Integer) ((Symbol) stack.elementAt(top-2)).value;
                int dotsleft = ((Symbol) stack.elementAt(top-1)).left;
                int dotsright = ((Symbol) stack.elementAt(top-1)).right;
                Object dots = (Object) ((Symbol) stack.elementAt(top-1)).value;
                int val2left = ((Symbol) stack.elementAt(top-0)).left;
                int val2right = ((Symbol) stack.elementAt(top-0)).right;
                Integer val2 = (Integer) ((Symbol) stack.elementAt(top-0)).value;
                    // A reversed range such as 'z' .. 'a' only triggers a warning and is still
                    // passed to Terminal.create.
                    if (val1 > val2) {
                        ((Parse)parser).report_warning(dotsleft, "empty range");
                    }
                    // The warning is positioned at the range operator, not at either endpoint.
                    result = Terminal.create(val1, val2);
                final Symbol RESULT = new Symbol(23,
                    ((Symbol) stack.elementAt(top-2)).left,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 15: {
                Integer result = null;
                int valleft = ((Symbol) stack.elementAt(top-0)).left;
                int valright = ((Symbol) stack.elementAt(top-0)).right;
                Integer val = (Integer) ((Symbol) stack.elementAt(top-0)).value;
                    // A numeric endpoint is passed up unchanged.
                    result = val;
                final Symbol RESULT = new Symbol(24,
                    ((Symbol) stack.elementAt(top-0)).left,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 16: {
                Integer result = null;
                int strleft = ((Symbol) stack.elementAt(top-0)).left;
                int strright = ((Symbol) stack.elementAt(top-0)).right;
                String str = (String) ((Symbol) stack.elementAt(top-0)).value;
                    if (str.length() == 1) {
                        // A one-character string becomes its character code, so "A" gives 65.
                        result = (int) str.charAt(0);
                    }
                    else {
                        ((Parse)parser).report_error(strleft, "range-string must have length 1");
                        // After the error, 0 is used, so range building can continue.
                        result = 0;
                    }
                final Symbol RESULT = new Symbol(24,
                    ((Symbol) stack.elementAt(top-0)).left,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 17: {
                VectorRhsElement result = null;
                int elleft = ((Symbol) stack.elementAt(top-0)).left;
                int elright = ((Symbol) stack.elementAt(top-0)).right;
                VectorRhsElement el = (VectorRhsElement) ((Symbol) stack.elementAt(top-0)).value;
                    // A plain element list passes up unchanged.
                    result = el;
                final Symbol RESULT = new Symbol(7,
                    ((Symbol) stack.elementAt(top-0)).left,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 18: {
                VectorRhsElement result = null;
                int gleft = ((Symbol) stack.elementAt(top-1)).left;
                int gright = ((Symbol) stack.elementAt(top-1)).right;
                // The operator symbol's value is unused; its position locates the length error.
                Object g = (Object) ((Symbol) stack.elementAt(top-1)).value;
                int elleft = ((Symbol) stack.elementAt(top-0)).left;
                int elright = ((Symbol) stack.elementAt(top-0)).right;
                VectorRhsElement el = (VectorRhsElement) ((Symbol) stack.elementAt(top-0)).value;
                    // The length error is reported, but only element 0, if any, is wrapped.
                    if (el.size() != 1) ((Parse)parser).report_error(gleft, "operand of '!' <" + el + "> must have length 1");
                    VectorRhsElement v = new VectorRhsElement();
                    // The cast names seldaRia.generator.ast.Symbol in full because
                    // java_cup.runtime.Symbol is the imported Symbol in this class.
                    if (!el.isEmpty()) v.add(new Negation( (seldaRia.generator.ast.Symbol) el.elementAt(0) ) );
                    result = v;
                final Symbol RESULT = new Symbol(7,
                    ((Symbol) stack.elementAt(top-1)).left,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 19: {
                VectorRhsElement result = null;
                int gleft = ((Symbol) stack.elementAt(top-1)).left;
                int gright = ((Symbol) stack.elementAt(top-1)).right;
                Object g = (Object) ((Symbol) stack.elementAt(top-1)).value;
                int elleft = ((Symbol) stack.elementAt(top-0)).left;
                int elright = ((Symbol) stack.elementAt(top-0)).right;
                VectorRhsElement el = (VectorRhsElement) ((Symbol) stack.elementAt(top-0)).value;
                    // Unlike case 18, the message does not include the operand.
                    if (el.size() != 1) ((Parse)parser).report_error(gleft, "operand of '&' must have length 1");
                    VectorRhsElement v = new VectorRhsElement();
                    // The "&" form wraps element 0 in two Negation layers, so it is built from the
                    // same node type as "!".
                    if (!el.isEmpty()) v.add(new Negation( new Negation((seldaRia.generator.ast.Symbol) el.elementAt(0) ) ) );
                    result = v;
                final Symbol RESULT = new Symbol(7,
                    ((Symbol) stack.elementAt(top-1)).left,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 20: {
                VectorRhsElement result = null;
                int elleft = ((Symbol) stack.elementAt(top-0)).left;
                int elright = ((Symbol) stack.elementAt(top-0)).right;
                VectorRhsElement el = (VectorRhsElement) ((Symbol) stack.elementAt(top-0)).value;
                    // Passes the element list up unchanged.
                    result = el;
                final Symbol RESULT = new Symbol(8,
                    ((Symbol) stack.elementAt(top-0)).left,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 21: {
                VectorRhsElement result = null;
                int elleft = ((Symbol) stack.elementAt(top-0)).left;
                int elright = ((Symbol) stack.elementAt(top-0)).right;
                VectorRhsElement el = (VectorRhsElement) ((Symbol) stack.elementAt(top-0)).value;
                    // Passes the element list up unchanged.
                    result = el;
                final Symbol RESULT = new Symbol(9,
                    ((Symbol) stack.elementAt(top-0)).left,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 22: {
                VectorRhsElement result = null;
                    // Empty rule: no children are read, and the span is zero-width at the right
                    // end of the symbol currently on top of the stack.
                    VectorRhsElement v = new VectorRhsElement();
                    result = v;
                final Symbol RESULT = new Symbol(10,
                    ((Symbol) stack.elementAt(top-0)).right,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 23: {
                VectorRhsElement result = null;
                int vleft = ((Symbol) stack.elementAt(top-1)).left;
                int vright = ((Symbol) stack.elementAt(top-1)).right;
                VectorRhsElement v = (VectorRhsElement) ((Symbol) stack.elementAt(top-1)).value;
                int vecleft = ((Symbol) stack.elementAt(top-0)).left;
                int vecright = ((Symbol) stack.elementAt(top-0)).right;
                VectorRhsElement vec = (VectorRhsElement) ((Symbol) stack.elementAt(top-0)).value;
                    // Appends the new element list onto the accumulated one in place, so the order
                    // of the right-hand side matches the source.
                    v.addAll(vec);
                    result = v;
                final Symbol RESULT = new Symbol(10,
                    ((Symbol) stack.elementAt(top-1)).left,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 24: {
                SemSpecCall result = null;
                int idleft = ((Symbol) stack.elementAt(top-1)).left;
                int idright = ((Symbol) stack.elementAt(top-1)).right;
                String id = (String) ((Symbol) stack.elementAt(top-1)).value;
                    // The name is checked against the fixed set, but an unknown name still yields
                    // an "=name" call after the error.
                    if (!specialSemanticActions.contains(id)) {
                        ((Parse)parser).report_error(idleft, "unknown semantic action: " + id);
                    }
                    // With semantic actions turned off, every form of action becomes "=void", so
                    // later stages always receive a call object.
                    result = Main.doSemanticActions() ? new SemSpecCall("", "=" + id, null, null) : new SemSpecCall("", "=void", null, null);
                final Symbol RESULT = new Symbol(11,
                    ((Symbol) stack.elementAt(top-2)).left,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 25: {
                SemSpecCall result = null;
                int toksleft = ((Symbol) stack.elementAt(top-0)).left;
                int toksright = ((Symbol) stack.elementAt(top-0)).right;
                VectorString toks = (VectorString) ((Symbol) stack.elementAt(top-0)).value;
                    // The left position of the token list is passed so that a malformed header is
                    // reported where it starts.
                    result = Main.doSemanticActions() ? stringListToSemSpec(toks, toksleft, ((Parse)parser).getErrorMsgObject()) : new SemSpecCall("", "=void", null, null);
                final Symbol RESULT = new Symbol(11,
                    ((Symbol) stack.elementAt(top-1)).left,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 26: {
                SemSpecCall result = null;
                int toksleft = ((Symbol) stack.elementAt(top-0)).left;
                int toksright = ((Symbol) stack.elementAt(top-0)).right;
                VectorString toks = (VectorString) ((Symbol) stack.elementAt(top-0)).value;
                    // This form always yields "=void"; its tokens are read but not used.
                    result = new SemSpecCall("", "=void", null, null);
                final Symbol RESULT = new Symbol(11,
                    ((Symbol) stack.elementAt(top-0)).left,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 27: {
                SemSpecCall result = null;
                int tleft = ((Symbol) stack.elementAt(top-5)).left;
                int tright = ((Symbol) stack.elementAt(top-5)).right;
                // The rule spans seven symbols: the type is at top-5, the name at top-4 and the
                // formals at top-2, and the rest carry no value used here.
                VectorString t = (VectorString) ((Symbol) stack.elementAt(top-5)).value;
                int idleft = ((Symbol) stack.elementAt(top-4)).left;
                int idright = ((Symbol) stack.elementAt(top-4)).right;
                String id = (String) ((Symbol) stack.elementAt(top-4)).value;
                int fleft = ((Symbol) stack.elementAt(top-2)).left;
                int fright = ((Symbol) stack.elementAt(top-2)).right;
                VectorString f = (VectorString) ((Symbol) stack.elementAt(top-2)).value;
                    // The type's left position is used for a tuple-count error in headerToSemSpec.
                    result = Main.doSemanticActions() ? headerToSemSpec(t, tleft, id, f, ((Parse)parser).getErrorMsgObject()) : new SemSpecCall("", "=void", null, null);
                final Symbol RESULT = new Symbol(11,
                    ((Symbol) stack.elementAt(top-6)).left,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 28: {
                VectorString result = null;
                int idleft = ((Symbol) stack.elementAt(top-3)).left;
                int idright = ((Symbol) stack.elementAt(top-3)).right;
                String id = (String) ((Symbol) stack.elementAt(top-3)).value;
                int idsleft = ((Symbol) stack.elementAt(top-2)).left;
                int idsright = ((Symbol) stack.elementAt(top-2)).right;
                String ids = (String) ((Symbol) stack.elementAt(top-2)).value;
                int apleft = ((Symbol) stack.elementAt(top-1)).left;
                int apright = ((Symbol) stack.elementAt(top-1)).right;
                VectorString ap = (VectorString) ((Symbol) stack.elementAt(top-1)).value;
                int ebsleft = ((Symbol) stack.elementAt(top-0)).left;
                int ebsright = ((Symbol) stack.elementAt(top-0)).right;
                String ebs = (String) ((Symbol) stack.elementAt(top-0)).value;
                    // The dotted name is the first identifier plus the suffix chain from cases 41
                    // and 42: "A" + ".B.C" gives "A.B.C", and vecString adds the array suffix and
                    // the type arguments.
                    result = vecString(id + ids, ebs, ap);
                final Symbol RESULT = new Symbol(20,
                    ((Symbol) stack.elementAt(top-3)).left,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 29: {
                VectorString result = null;
                    // No generic part yields an empty argument list, so vecString adds nothing
                    // after the suffix.
                    result = new VectorString();
                final Symbol RESULT = new Symbol(15,
                    ((Symbol) stack.elementAt(top-0)).right,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 30: {
                VectorString result = null;
                int tlleft = ((Symbol) stack.elementAt(top-1)).left;
                int tlright = ((Symbol) stack.elementAt(top-1)).right;
                VectorString tl = (VectorString) ((Symbol) stack.elementAt(top-1)).value;
                    // Only the list inside the angle brackets is kept; the brackets themselves
                    // carry no value.
                    result = tl;
                final Symbol RESULT = new Symbol(15,
                    ((Symbol) stack.elementAt(top-2)).left,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 31: {
                VectorString result = null;
                int tleft = ((Symbol) stack.elementAt(top-0)).left;
                int tright = ((Symbol) stack.elementAt(top-0)).right;
                VectorString t = (VectorString) ((Symbol) stack.elementAt(top-0)).value;
                    VectorString res = new VectorString();
                    // Each type argument is flattened to one string, so a nested List<Integer>
                    // becomes the single entry "List<Integer>" of its outer type.
                    res.add(convertTypeToString(t));
                    result = res;
                final Symbol RESULT = new Symbol(13,
                    ((Symbol) stack.elementAt(top-0)).left,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 32: {
                VectorString result = null;
                int tlleft = ((Symbol) stack.elementAt(top-2)).left;
                int tlright = ((Symbol) stack.elementAt(top-2)).right;
                VectorString tl = (VectorString) ((Symbol) stack.elementAt(top-2)).value;
                int tleft = ((Symbol) stack.elementAt(top-0)).left;
                int tright = ((Symbol) stack.elementAt(top-0)).right;
                VectorString t = (VectorString) ((Symbol) stack.elementAt(top-0)).value;
                    // Further arguments are appended in place to the same list.
                    tl.add(convertTypeToString(t));
                    result = tl;
                final Symbol RESULT = new Symbol(13,
                    ((Symbol) stack.elementAt(top-2)).left,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 33: {
                String result = null;
                    // No brackets: the array suffix is the empty string, which convertTypeToString
                    // appends harmlessly.
                    result = "";
                final Symbol RESULT = new Symbol(19,
                    ((Symbol) stack.elementAt(top-0)).right,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 34: {
                String result = null;
                int ebsleft = ((Symbol) stack.elementAt(top-2)).left;
                int ebsright = ((Symbol) stack.elementAt(top-2)).right;
                String ebs = (String) ((Symbol) stack.elementAt(top-2)).value;
                    // Each "[" "]" pair adds "[]" to the suffix built so far, so two pairs give
                    // "[][]".
                    result = ebs + "[]";
                final Symbol RESULT = new Symbol(19,
                    ((Symbol) stack.elementAt(top-2)).left,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 35: {
                VectorString result = null;
                    // No formals yields an empty list rather than null.
                    result = new VectorString();
                final Symbol RESULT = new Symbol(16,
                    ((Symbol) stack.elementAt(top-0)).right,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 36: {
                VectorString result = null;
                int f2left = ((Symbol) stack.elementAt(top-0)).left;
                int f2right = ((Symbol) stack.elementAt(top-0)).right;
                VectorString f2 = (VectorString) ((Symbol) stack.elementAt(top-0)).value;
                    result = f2;
                final Symbol RESULT = new Symbol(16,
                    ((Symbol) stack.elementAt(top-0)).left,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 37: {
                VectorString result = null;
                int fleft = ((Symbol) stack.elementAt(top-0)).left;
                int fright = ((Symbol) stack.elementAt(top-0)).right;
                String f = (String) ((Symbol) stack.elementAt(top-0)).value;
                    VectorString vs = new VectorString();
                    // The first formal type starts a new list.
                    vs.add(f);
                    result = vs;
                final Symbol RESULT = new Symbol(17,
                    ((Symbol) stack.elementAt(top-0)).left,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 38: {
                VectorString result = null;
                int f2left = ((Symbol) stack.elementAt(top-2)).left;
                int f2right = ((Symbol) stack.elementAt(top-2)).right;
                VectorString f2 = (VectorString) ((Symbol) stack.elementAt(top-2)).value;
                int fleft = ((Symbol) stack.elementAt(top-0)).left;
                int fright = ((Symbol) stack.elementAt(top-0)).right;
                String f = (String) ((Symbol) stack.elementAt(top-0)).value;
                    // Each further formal type is appended in place, in source order.
                    f2.add(f);
                    result = f2;
                final Symbol RESULT = new Symbol(17,
                    ((Symbol) stack.elementAt(top-2)).left,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 39: {
                String result = null;
                int tleft = ((Symbol) stack.elementAt(top-1)).left;
                int tright = ((Symbol) stack.elementAt(top-1)).right;
                VectorString t = (VectorString) ((Symbol) stack.elementAt(top-1)).value;
                    // Only the type is kept; the value of the final symbol is not read, so formal
                    // names do not reach the call.
                    result = convertTypeToString(t);
                final Symbol RESULT = new Symbol(18,
                    ((Symbol) stack.elementAt(top-1)).left,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 40: {
                String result = null;
                int tleft = ((Symbol) stack.elementAt(top-0)).left;
                int tright = ((Symbol) stack.elementAt(top-0)).right;
                VectorString t = (VectorString) ((Symbol) stack.elementAt(top-0)).value;
                    // A formal written as a bare type gives the same string as one with a name.
                    result = convertTypeToString(t);
                final Symbol RESULT = new Symbol(18,
                    ((Symbol) stack.elementAt(top-0)).left,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 41: {
                String result = null;
                    // Empty suffix chain; case 42 builds on it, so "" + "." + "B" gives ".B",
                    // which case 28 appends to the first identifier.
                    result = "";
                final Symbol RESULT = new Symbol(21,
                    ((Symbol) stack.elementAt(top-0)).right,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 42: {
                String result = null;
                int str1left = ((Symbol) stack.elementAt(top-2)).left;
                int str1right = ((Symbol) stack.elementAt(top-2)).right;
                String str1 = (String) ((Symbol) stack.elementAt(top-2)).value;
                int str2left = ((Symbol) stack.elementAt(top-0)).left;
                int str2right = ((Symbol) stack.elementAt(top-0)).right;
                String str2 = (String) ((Symbol) stack.elementAt(top-0)).value;
                    // Each step adds one dot and one identifier to the suffix chain, in source
                    // order.
                    result = str1 + "." + str2;
                final Symbol RESULT = new Symbol(21,
                    ((Symbol) stack.elementAt(top-2)).left,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 43: {
                VectorString result = null;
                    // The token list starts empty, so a section with no tokens still gives a
                    // vector and not null.
                    result = new VectorString();
                final Symbol RESULT = new Symbol(12,
                    ((Symbol) stack.elementAt(top-0)).right,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            case 44: {
                VectorString result = null;
                int vecleft = ((Symbol) stack.elementAt(top-1)).left;
                int vecright = ((Symbol) stack.elementAt(top-1)).right;
                VectorString vec = (VectorString) ((Symbol) stack.elementAt(top-1)).value;
                int strleft = ((Symbol) stack.elementAt(top-0)).left;
                int strright = ((Symbol) stack.elementAt(top-0)).right;
                String str = (String) ((Symbol) stack.elementAt(top-0)).value;
                    // Tokens are appended in place in source order; case 1 later searches this
                    // list for "class".
                    vec.add(str);
                    result = vec;
                final Symbol RESULT = new Symbol(12,
                    ((Symbol) stack.elementAt(top-1)).left,
                    ((Symbol) stack.elementAt(top-0)).right,
                    result
                );
                return RESULT;
            }

            // Reached only for a number with no case here, which means the parse tables and this
            // switch disagree.
            default: throw new Exception("Invalid action number found in internal parse table");

        }
    }

}
