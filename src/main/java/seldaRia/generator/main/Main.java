/*
 * Runs the generator as one pipeline: the grammar is lexed and parsed into a Program, checked,
 * pruned of useless productions, typed by its actions and rewritten without empty and unit
 * productions, and then the item sets are built; the anyErrors checks between stages stop the run
 * with status 1. writeClass prints the table class and writeTuple one TupleN class per result
 * width above one. The static flags set from the options are read elsewhere through the three
 * accessors.
 */
package seldaRia.generator.main;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.Vector;

import seldaRia.generator.ast.Generator;
import seldaRia.generator.ast.ItemSet;
import seldaRia.generator.ast.Negation;
import seldaRia.generator.ast.NonTerminal;
import seldaRia.generator.ast.Production;
import seldaRia.generator.ast.Program;
import seldaRia.generator.ast.RhsElement;
import seldaRia.generator.ast.SemSpecCall;
import seldaRia.generator.ast.Symbol;
import seldaRia.generator.ast.Terminal;
import seldaRia.generator.errorMsg.ErrorMsg;
import seldaRia.generator.parse.Parse;
import seldaRia.generator.parse.ParserGenLex;
import seldaRia.generator.util.NullOutputStream;
import seldaRia.generator.util.StringHelper;

/**
 * The parser generator: reads a grammar (the Java source of its action class, with rules in //:
 * comments) and writes the Java source of the class ActionClassParseTable, which
 * seldaRia.runtime.Parser runs.
 */
public class Main {
  private static boolean verbose = false;
  private static boolean fullItems = false;
  private static boolean semanticActions = true;
  /** Row entries per initializing method, well under the 64 KB limit of a method. */
  private static final int ENTRIES_PER_INITIALIZER = 4000;

  public static String ifVerbose(String s) {
    // Returns s only under -verbose, so callers can add optional text inline.
    return verbose ? s : "";
  }

  public static boolean printFullItems() {
    return fullItems;
  }

  public static boolean doSemanticActions() {
    return semanticActions;
  }

  public static void main(String[] args) throws IOException {
    // The result of run becomes the process status: 0 on success, 1 on errors or an unreadable
    // grammar, 2 for bad usage.
    System.exit(run(args));
  }

  private static int usage() {
    System.err.println("usage: Main [-verbose] [-full] [-nosem] [-lr] [-listing FILE] GRAMMAR.java [OUT.java]");
    return 2;
  }

  /** Returns the exit status: 0 when the class was written. */
  public static int run(String[] args) throws IOException {
    String listingFile = null;
    Vector<String> files = new Vector<String>();
    // -listing takes the next argument; as the last argument it matches no option and gives usage.
    for (int i = 0; i < args.length; i++) {
      if (args[i].equals("-verbose")) verbose = true;
      else if (args[i].equals("-full")) fullItems = true;
      else if (args[i].equals("-nosem")) semanticActions = false;
      else if (args[i].equals("-lr")) ItemSet.doLalr = false;
      else if (args[i].equals("-listing") && i + 1 < args.length) listingFile = args[++i];
      else if (args[i].startsWith("-")) return usage();
      else files.add(args[i]);
    }
    if (files.size() < 1 || files.size() > 2) return usage();
    String grammarFile = files.get(0);
    ErrorMsg errorMsg = new ErrorMsg(grammarFile);
    Parse parser;
    try {
      parser = new Parse(new ParserGenLex(new FileInputStream(grammarFile), errorMsg), errorMsg);
    } catch (IOException x) {
      System.err.println("Cannot read " + grammarFile);
      return 1;
    }
    // A parser exception becomes an error at position -1, which ErrorMsg prints without line:char.
    try {
      parser.parse();
    } catch (Exception x) {
      errorMsg.error(-1, "parse failed: " + x);
    }
    Program program = parser.getProgram();
    if (errorMsg.anyErrors || program == null) return 1;

    // Errors from these two steps stop the run before implication sets and action types are
    // computed.
    program.checkForUndefinedNts(errorMsg);
    program.eliminateUselessProductions(errorMsg);
    if (errorMsg.anyErrors) return 1;
    program.computeImplicationSets(errorMsg);
    Hashtable<NonTerminal,Vector<String>> typeMap = new Hashtable<NonTerminal,Vector<String>>();
    // The returned value is the widest tuple result so far; writeClass may raise it, and each
    // width from 2 up gets a TupleN class.
    int maxTuple = program.semanticActionAnalysis(errorMsg, typeMap);
    if (errorMsg.anyErrors) return 1;
    program.eliminateEmpties(errorMsg);
    program.eliminateUnits(errorMsg);
    // The productions were just rewritten, so the symbol registry, unique ids and basic-symbol
    // order are rebuilt before states and tables use them.
    Symbol.resetAllSymbols(program);
    Vector<ItemSet> states = new Generator(Program.topName()).generate(errorMsg);
    if (errorMsg.anyErrors) return 1;

    String className = program.getActionClassName() + "ParseTable";
    // Without a second file, the output goes beside the grammar file, named as the action class
    // plus ParseTable.java.
    File outFile = new File(files.size() > 1 ? files.get(1)
                            : new File(new File(grammarFile).getAbsoluteFile().getParentFile(), className + ".java").getPath());
    if (outFile.getAbsoluteFile().getParentFile() != null) outFile.getAbsoluteFile().getParentFile().mkdirs();
    OutputStream listing = listingFile == null ? new NullOutputStream() : new FileOutputStream(listingFile);
    PrintStream ps = new PrintStream(new FileOutputStream(outFile));
    PrintStream ps2 = new PrintStream(listing);
    maxTuple = Math.max(maxTuple, writeClass(ps, ps2, program, states, typeMap, errorMsg, className));
    ps.close();
    ps2.close();
    // TupleN classes go in the output's directory; with maxTuple below 2 none are written.
    for (int n = 2; n <= maxTuple; n++) writeTuple(outFile.getAbsoluteFile().getParentFile(), program, n);
    System.err.println(Generator.numConflicts() + " conflicts");
    return 0;
  }

  private static void printPackageAndImports(PrintStream ps, Program program) {
    String[] toks = program.getPackageAndImports();
    if (toks == null) return;
    // Tokens are rejoined with spaces and each semicolon ends a line, so the tokens package a . b
    // ; print as "package a . b ;".
    for (String tok : toks) ps.print(tok.equals(";") ? ";\n" : tok + " ");
    ps.println();
  }

  private static String intList(int[] vals) {
    String rtnVal = "";
    // The trailing comma is legal in a Java array initializer: {1,2} is written "{1,2,}".
    for (int v : vals) rtnVal += v + ",";
    return "{" + rtnVal + "}";
  }

  private static int writeClass(PrintStream ps, PrintStream ps2, Program program, Vector<ItemSet> states,
                                Hashtable<NonTerminal,Vector<String>> typeMap, ErrorMsg errorMsg, String className) {
    String actionClass = program.getActionClassName();
    printPackageAndImports(ps, program);
    ps.println("public class " + className + " extends seldaRia.runtime.ParseTable {");
    ps.println("private " + actionClass + " actionObject;");
    ps.println("public " + className + "(" + actionClass + " actionObject) { this.actionObject = actionObject; }");
    ps.println("public Object getActionObject() { return actionObject; }");
    ps.println("public static final int MIN_REDUCTION = " + states.size() + ";");
    ps.println("private static final int[][] stateTable = new int[" + states.size() + "][];");
    ps.println("public int[][] getStateTable() { return stateTable; }");
    // All static blocks make one class initializer, so the rows are filled by methods of their own.
    int count = 0;
    // count holds the entries written into the current initStates method; when it reaches
    // ENTRIES_PER_INITIALIZER a new method starts before the next row, so rows are never split.
    int numMethods = 1;
    int[] ntTests = new int[states.size()];
    ps.println("private static void initStates0() {");
    for (ItemSet is : states) {
      if (count >= ENTRIES_PER_INITIALIZER) {
        ps.println("}\nprivate static void initStates" + numMethods++ + "() {");
        count = 0;
      }
      ps.print("stateTable[" + is.getStateNum() + "] = new int[] ");
      // count is checked only between rows, so a method can pass the limit by the size of its last
      // row.
      count += Generator.printItemSet(ps, ps2, is, errorMsg, count) + 1;
      ps.println(";");
      // -1 means the state has no negated non-terminal key; with several, the id of the last one
      // the loop meets is kept.
      ntTests[is.getStateNum()] = -1;
      for (RhsElement key : is.getActionMap().keySet()) {
        if (key.isNegation() && ((Negation)key).getSubExp().isNonTerminal())
          ntTests[is.getStateNum()] = ((Negation)key).getSubExp().getSymbol().getUniqueId();
      }
    }
    ps.println("}");
    ps.println("static {");
    for (int i = 0; i < numMethods; i++) ps.println("initStates" + i + "();");
    ps.println("}");

    // Names follow allInOrder, so a symbol's unique id indexes symbolNames.
    Vector<Symbol> all = Symbol.allInOrder();
    ps.println("private static final String[] symbolNames = {");
    for (Symbol sym : all) ps.println(StringHelper.asJavaStringLiteral(sym.getName()) + ",");
    ps.println("};");
    ps.println("public String[] getSymbolNames() { return symbolNames; }");
    Vector<Symbol> basics = Symbol.allBasicInOrder();
    int[] basicIds = new int[basics.size()];
    String ranges = "";
    for (int i = 0; i < basicIds.length; i++) {
      basicIds[i] = basics.get(i).getUniqueId();
      if (basics.get(i).isTerminal()) {
        BitSet chars = ((Terminal)basics.get(i)).getChars();
        // Each pass covers one run of consecutive characters: c is its first, nextClearBit(c)-1
        // its last, and the search resumes after the run. A terminal over a-c and x with id 5 adds
        // 97,99,5,120,120,5.
        for (int c = chars.nextSetBit(0); c >= 0; c = chars.nextSetBit(chars.nextClearBit(c))) {
          ranges += c + "," + (chars.nextClearBit(c) - 1) + "," + basicIds[i] + ",";
        }
      }
    }
    ps.println("public int[] getBasicSymbols() { return new int[] " + intList(basicIds) + "; }");
    ps.println("public int[] getCharRanges() { return new int[] {" + ranges + "}; }");
    // Eof and nt-termination hold no characters, so they add no ranges and are given by id here.
    ps.println("public int getEofSym() { return " + Terminal.eofSymbol().getUniqueId() + "; }");
    ps.println("public int getNtTerminationSym() { return " + Terminal.ntTerminationSymbol().getUniqueId() + "; }");
    ps.println("public int getStartSym() { return " + Program.topName().getUniqueId() + "; }");
    int[] lhs = new int[program.numProductions()];
    int[] lengths = new int[lhs.length];
    // Both arrays are indexed by production unique id rather than by i, so ids must lie in 0 to
    // numProductions-1.
    for (int i = 0; i < lhs.length; i++) {
      Production p = program.getProduction(i);
      lhs[p.getUniqueId()] = p.getLhs().getUniqueId();
      lengths[p.getUniqueId()] = p.rhsSymbolLength();
    }
    ps.println("public int[] getProductionLhs() { return new int[] " + intList(lhs) + "; }");
    ps.println("public int[] getProductionLength() { return new int[] " + intList(lengths) + "; }");
    // ntTests, filled in the state loop, is written here with one entry per state.
    ps.println("public int[] getNtTestTable() { return new int[] " + intList(ntTests) + "; }");

    program.genSymbolSemanticSizeTable(ps, typeMap);
    Vector<SemSpecCall> calls = program.genSemanticActionTables(ps, typeMap);
    int maxTuple = program.genSemanticActionMethods(ps, calls);
    ps.println("}");
    return maxTuple;
  }

  /** Writes TupleN, the class of an action that returns N values, beside the generated class. */
  private static void writeTuple(File dir, Program program, int n) throws IOException {
    PrintStream ps = new PrintStream(new FileOutputStream(new File(dir, "Tuple" + n + ".java")));
    String[] toks = program.getPackageAndImports();
    // Only a leading package clause is copied, up to its semicolon; TupleN uses no other types, so
    // imports are left out.
    if (toks != null && toks.length > 1 && toks[0].equals("package")) {
      for (int i = 0; !toks[i].equals(";"); i++) ps.print(toks[i] + " ");
      ps.println(";");
    }
    String types = "", parms = "", body = "";
    // For n = 2 this gives types "T0,T1", parms "T0 val0,T1 val1" and a field and getter for each
    // value.
    for (int i = 0; i < n; i++) {
      String sep = i == 0 ? "" : ",";
      types += sep + "T" + i;
      parms += sep + "T" + i + " val" + i;
      body += "  private T" + i + " val" + i + ";\n  public T" + i + " getVal" + i + "() { return val" + i + "; }\n";
    }
    ps.println("public class Tuple" + n + "<" + types + "> {");
    ps.print(body);
    ps.print("  public Tuple" + n + "(" + parms + ") {");
    for (int i = 0; i < n; i++) ps.print(" this.val" + i + " = val" + i + ";");
    ps.println(" }");
    ps.println("}");
    ps.close();
  }
}
