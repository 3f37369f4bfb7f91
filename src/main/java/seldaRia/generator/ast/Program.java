/*
 * Holds a grammar as import lines, an action-class name and an array of productions, rewrites that
 * grammar in place, and prints Java source for a generated parser's semantic-action tables. The
 * rewriting passes expand suffixed non-terminals, prune unreachable and ungrounded productions,
 * and remove empty productions. They replace the productions array and also edit the production
 * lists held by the shared NonTerminal registry, and most analyses loop over
 * NonTerminal.instances() until a pass changes nothing. The pruning and empty-removal passes take
 * index 0 of the array as the start symbol's production. semanticActionAnalysis fills a type map
 * that the size-table and action-table generators read, and genSemanticActionTables numbers the
 * method-call actions whose returned vector genSemanticActionMethods prints as a switch.
 */
package seldaRia.generator.ast;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import seldaRia.generator.errorMsg.ErrorMsg;
import seldaRia.generator.main.Main;
import seldaRia.generator.treedisplay.TreeDisplayable;
import seldaRia.generator.treedisplay.TreeDrawException;
import seldaRia.generator.util.StringHelper;

/**
 * Grammar root node. As a TreeDisplayable it exposes two children, the import lines and the
 * production list, and it is drawn as a non-list node labelled with the action class name.
 */
public class Program implements TreeDisplayable {

  private static final boolean TWOSTACKS = true;

  // ------------------------------------------------------------
  // Instance variables
  // ------------------------------------------------------------
  private String[] packageAndImports;
  private String actionClassName;
  /**
   * Production array. Element 0's left-hand side is read as the start symbol, and several passes
   * swap in a new array instead of editing this one, so a reference to an earlier array goes
   * stale.
   */
  private Production[] productions;
  /**
   * Number of bits the parameter is shifted by in each emitted action entry, leaving the low bits
   * for the opcode; e.g. popToPushBack with count 3 is printed as ((3<<5)|0x0), which is 96.
   */
  private final static int semanticActionOpcodeWidth = 5;
  private static final boolean VERBOSE_TYPECHECK = false;

  // ------------------------------------------------------------
  // Constructor
  // ------------------------------------------------------------
  public Program(String[] pkgImp, String acName, Production[] prods) {
    packageAndImports = pkgImp;
    actionClassName = acName;
    productions = prods;
  }

  // ------------------------------------------------------------
  // Some basic get functions
  // ------------------------------------------------------------
  public Production getProduction(int idx) {
    // Indexes the current array directly, so idx must lie in 0..numProductions()-1, and the same
    // index may name a different production after a pass replaces the array.
    return productions[idx];
  }

  public String[] getPackageAndImports() {
    return packageAndImports;
  }

  public String getActionClassName() {
    return actionClassName;
  }

  public int numProductions() {
    return productions.length;
  }


  // ------------------------------------------------------------
  // Requirements for TreeDisplayable.
  // ------------------------------------------------------------
  public TreeDisplayable getDrawTreeSubobj(int n) throws TreeDrawException {
    // Child 0 wraps the import strings and child 1 the productions; any other n throws
    // TreeDrawException.
    switch(n) {
    case 0: return new StringArrayTList(packageAndImports);
    case 1: return new TList(productions);
    }
    throw new TreeDrawException();
  }

  public TreeDisplayable[] getDrawTreeLinks() {
    return null;
  }

  public String shortDescription(Object obj) {
    // The argument is ignored; the label is the runtime class's simple name plus the action class
    // name, e.g. "Program: MyActions".
    String rtnVal = this.getClass().getSimpleName();
    rtnVal = rtnVal + ": " + actionClassName;
    return rtnVal;
  }

  public String longDescription(Object obj) {
    return shortDescription(obj);
  }

  public boolean nodeIsList() { return false; }


  // Returns the set of non-terminals that have a production containing
  // a terminal or a non-terminal already known to be in the set.
  private HashSet<NonTerminal> nonEmptyNTs() {
    // A non-terminal is added once any one of its productions holds a terminal or an already-added
    // non-terminal; negations and semantic specs count for nothing. With A ::= B and B ::= 'x', B
    // is added on its turn and A in the same or the next pass, depending on iteration order, and
    // the loop stops after a pass that adds nothing.
    HashSet<NonTerminal> rtnVal = new HashSet<NonTerminal>(3);
    boolean changed = true;
    while(changed) {
      changed = false;
      for (NonTerminal nt : NonTerminal.instances()) {
        // Skipping members keeps a pass from setting changed again for a non-terminal already in
        // the set, which is what lets the loop end.
        if (rtnVal.contains(nt)) continue;
        for(Production p : nt.productions()) {
          for(RhsElement s : p.rhsElements()) {
            if (s.isTerminal() ||
                (s.isNonTerminal() && rtnVal.contains(s))) {
              rtnVal.add(nt);
              changed = true;
            }
          }
        }
      }
    }
    return rtnVal;
  }

  // Returns map from non-terminals to the terminals that can start
  // derivations of that non-terminal. Leading non-terminals that can
  // generate empty are looked through.
  Hashtable<NonTerminal, HashSet<Terminal>>
  computeTerminalFirstsOnOriginalGrammar(HashSet<NonTerminal> generatesSomeEmpty) {
    // Every registered non-terminal gets an empty set first, so the lookups below find a set to
    // read. For A ::= B 'x', where B has the productions 'y' and empty, A's set ends with 'y' and
    // 'x'; if B cannot be empty, the scan stops after B and A gets only 'y'. Negations and
    // semantic specs are stepped over without ending the scan.
    Hashtable<NonTerminal, HashSet<Terminal>> rtnVal =
      new Hashtable<NonTerminal, HashSet<Terminal>>();
    for (NonTerminal nt : NonTerminal.instances()) {
      rtnVal.put(nt, new HashSet<Terminal>());
    }
    boolean changed = true;
    while(changed) {
      changed = false;
      for (NonTerminal nt : NonTerminal.instances()) {
        HashSet<Terminal> thisSet = rtnVal.get(nt);
        for(Production p : nt.productions()) {
          for(RhsElement rhe : p.rhsElements()) {
            // A terminal ends the scan of this production because it cannot match empty; its base
            // elements, not the terminal itself, go into the set.
            if (rhe.isTerminal()) {
              for (RhsElement baseRhe : ((Terminal)rhe).baseElements())
                if (!thisSet.contains(baseRhe)) {
                  thisSet.add((Terminal)baseRhe);
                  changed = true;
                }
              break;
            } else if (rhe.isNonTerminal()) {
              // Copies the leading non-terminal's set as it stands now; anything that set gains
              // later is picked up on a following pass, which is why the outer loop repeats until
              // nothing grows.
              for (Terminal t : rtnVal.get(rhe)) {
                if (!thisSet.contains(t)) {
                  thisSet.add(t);
                  changed = true;
                }
              }
              if (!generatesSomeEmpty.contains(rhe)) break;
            }
          }
        }
      }
    }
    return rtnVal;
  }


  
  // Returns map from non-terminals to the symbols that can start
  // their productions, looking through leading symbols that
  // unconditionally generate empty and stopping at a negation.
  Hashtable<NonTerminal, HashSet<Symbol>>
  computeUnencumberedFirstsOnOriginalGrammar(HashSet<NonTerminal> generatesUnconditionalEmpty) {
    // Leading symbols are added themselves (through their base elements), not their own first
    // sets, so each set is one level deep: for A ::= B 'x' with B unconditionally empty, A gets B
    // and 'x' but nothing from B's productions. Semantic specs are stepped over, and any negation
    // ends the scan.
    Hashtable<NonTerminal, HashSet<Symbol>> rtnVal =
      new Hashtable<NonTerminal, HashSet<Symbol>>();
    for (NonTerminal nt : NonTerminal.instances()) {
      rtnVal.put(nt, new HashSet<Symbol>());
    }
    boolean changed = true;
    while(changed) {
      changed = false;
      for (NonTerminal nt : NonTerminal.instances()) {
        HashSet<Symbol> thisSet = rtnVal.get(nt);
        for(Production p : nt.productions()) {
          for(RhsElement rhe : p.rhsElements()) {
            if (rhe.isSymbol()) {
              for (RhsElement baseRhe : ((Symbol)rhe).baseElements())
                if (!thisSet.contains(baseRhe)) {
                  thisSet.add((Symbol)baseRhe);
                  changed = true;
                }
              if (!generatesUnconditionalEmpty.contains(rhe)) break;
            } else if (rhe.isNegation()) {
              break;
            }
          }
        }
      }
    }
    return rtnVal;
  }

  /**
   * Change the productions array so that it contains
   * productions for all non-terminal symbols used on
   * the right hand sides of productions.
   * These NonTerminals will be "expanded" specially
   * according to the characters at the end of the NonTerminal
   * name. E.g., "Expr*" expands to:
   * Expr* ::=
   * Expr* ::= Expr* Expr //list-append
   */
  public void checkForUndefinedNts(ErrorMsg errorMsg) {
    // Expansion creates non-terminals that may themselves lack productions: 'Expr++' creates
    // 'Expr+', which the next pass expands into 'Expr+ ::= Expr' and 'Expr+ ::= Expr+ Expr'. The
    // loop therefore repeats until a pass expands nothing, and the names still in ntsToDefine
    // after that last pass are the ones reported.
    boolean changesMade = true;
    HashSet<String> ntsToDefine = new HashSet<String>();
    Vector<Production> productionsToAdd = new Vector<Production>();
    while(changesMade) {
      changesMade = false;
      // Rebuilt on each pass from the non-terminals whose production lists are still empty, so
      // names expanded in an earlier pass drop out.
      ntsToDefine = new HashSet<String>();
      for(NonTerminal nt : NonTerminal.instances()) {
        if (!nt.productions().iterator().hasNext()) {
          ntsToDefine.add(nt.getName());
        }
      }
      for(String ntName : ntsToDefine) {
        // A backquoted name consisting only of the suffix
        // characters (e.g., "`++") is not expanded.
        int bqLen = ntName.startsWith("`") ? ntName.length() : -1;
        // The doubled suffix is tested before the single one ('++' before '+', '**' before '*',
        // '??' before '?') because a name ending in the doubled suffix also ends in the single
        // one. This rule is the one-or-more list followed by a negation of the base non-terminal,
        // with =pass handing the list through.
        if (ntName.endsWith("++") && bqLen != 3) {
          changesMade = true;
          String baseName = ntName.substring(0,ntName.length()-2);
          NonTerminal doublePlus = NonTerminal.create(ntName);
          NonTerminal singlePlus = NonTerminal.create(baseName + "+");
          NonTerminal noPlus = NonTerminal.create(baseName);
          // The first SemSpecCall argument is a readable production label, e.g. 'Expr++ ::= Expr+
          // !Expr'; genSemanticActionTables later prints getProdName() into the production-name
          // table.
          String prodName = ntName + " ::= " + baseName + "+ !" + baseName;
          Production p = new Production(doublePlus, 
                                        new RhsElement[] {
                                          singlePlus, 
                                            new Negation(noPlus),
                                            new SemSpecCall(prodName, "=pass", null, null)
                                              });
          doublePlus.addProduction(p);
          productionsToAdd.add(p);
        }
        else if (ntName.endsWith("+") && bqLen != 2) {
          // One-or-more: a single base item goes through =singleList, and the left-recursive
          // second rule adds each further item with =append.
          changesMade = true;
          String baseName = ntName.substring(0,ntName.length()-1);
          NonTerminal singlePlus = NonTerminal.create(ntName);
          NonTerminal noPlus = NonTerminal.create(baseName);
          String prodName1 = ntName + " ::= " + baseName;
          Production p1 = new Production(singlePlus,
                                         new RhsElement[] {
                                           noPlus,
                                           new SemSpecCall(prodName1, "=singleList", null, null)
                                         });
          singlePlus.addProduction(p1);
          productionsToAdd.add(p1);
          String prodName2 = ntName + " ::= " + ntName + " " + baseName;
          Production p2 = new Production(singlePlus,
                                         new RhsElement[] {
                                           singlePlus,
                                           noPlus,
                                           new SemSpecCall(prodName2, "=append", null, null)
                                         });
          singlePlus.addProduction(p2);
          productionsToAdd.add(p2);
        } else if (ntName.endsWith("**") && bqLen != 3) {
          // Same shape as '++' but built on the zero-or-more form, so 'Expr**' becomes 'Expr*'
          // followed by a negation of 'Expr'.
          changesMade = true;
          String baseName = ntName.substring(0,ntName.length()-2);
          NonTerminal doubleStar = NonTerminal.create(ntName);
          NonTerminal singleStar = NonTerminal.create(baseName + "*");
          NonTerminal noStar = NonTerminal.create(baseName);
          String prodName = ntName + " ::= " + baseName + "* !" + baseName;
          Production p = new Production(doubleStar, 
                                        new RhsElement[] {
                                          singleStar, 
                                           new Negation(noStar),
                                           new SemSpecCall(prodName, "=pass", null, null)
                                              });
          doubleStar.addProduction(p);
          productionsToAdd.add(p);
        }
        else if (ntName.endsWith("*") && bqLen != 2) {
          // Zero-or-more: the empty right-hand side yields =emptyList, and the left-recursive rule
          // adds one base item per =append.
          changesMade = true;
          String baseName = ntName.substring(0,ntName.length()-1);
          NonTerminal singleStar = NonTerminal.create(ntName);
          NonTerminal noStar = NonTerminal.create(baseName);
          String prodName1 = ntName + " ::=";
          Production p1 = new Production(singleStar,
                                         new RhsElement[] {
                                           new SemSpecCall(prodName1, "=emptyList", null, null)
                                         });
          singleStar.addProduction(p1);
          productionsToAdd.add(p1);
          String prodName2 = ntName + " ::= " + ntName + " " + baseName;
          Production p2 = new Production(singleStar,
                                         new RhsElement[] {
                                           singleStar,
                                           noStar,
                                           new SemSpecCall(prodName2, "=append", null, null)
                                         });
          singleStar.addProduction(p2);
          productionsToAdd.add(p2);
        }
        else if (ntName.endsWith("??") && bqLen != 3) {
          // '??' differs from '?' only in its empty case, which yields =emptyList instead of
          // =null.
          changesMade = true;
          String baseName = ntName.substring(0,ntName.length()-2);
          NonTerminal doubleQuest = NonTerminal.create(ntName);
          NonTerminal noQuest = NonTerminal.create(baseName);
          String prodName1 = ntName + " ::=";
          Production p1 = new Production(doubleQuest,
                                         new RhsElement[] {
                                           new SemSpecCall(prodName1, "=emptyList", null, null)
                                         });
          doubleQuest.addProduction(p1);
          productionsToAdd.add(p1);
          String prodName2 = ntName + " ::= " + baseName;
          Production p2 = new Production(doubleQuest,
                                         new RhsElement[] {
                                           noQuest,
                                           new SemSpecCall(prodName2, "=pass", null, null)
                                         });
          doubleQuest.addProduction(p2);
          productionsToAdd.add(p2);
        }
        else if (ntName.endsWith("?") && bqLen != 2) {
          // Optional: the empty right-hand side yields =null, and a single base item is passed
          // through with =pass.
          changesMade = true;
          String baseName = ntName.substring(0,ntName.length()-1);
          NonTerminal singleQuest = NonTerminal.create(ntName);
          NonTerminal noQuest = NonTerminal.create(baseName);
          String prodName1 = ntName + " ::=";
          Production p1 = new Production(singleQuest,
                                         new RhsElement[] {
                                           new SemSpecCall(prodName1, "=null", null, null)
                                         });
          singleQuest.addProduction(p1);
          productionsToAdd.add(p1);
          String prodName2 = ntName + " ::= " + baseName;
          Production p2 = new Production(singleQuest,
                                         new RhsElement[] {
                                           noQuest,
                                           new SemSpecCall(prodName2, "=pass", null, null)
                                         });
          singleQuest.addProduction(p2);
          productionsToAdd.add(p2);
        }
      }
    }
    // Added productions go after the existing ones, so index 0 keeps the start symbol's
    // production.
    Production[] newProductions = new Production[productions.length + productionsToAdd.size()];
    for(int i = 0; i<productions.length; i++)
      newProductions[i] = productions[i];
    for(int i = 0; i<productionsToAdd.size(); i++)
      newProductions[i + productions.length] = productionsToAdd.get(i);
    productions = newProductions;
    // Only names left after the final pass are reported, that is, ones with no productions and no
    // recognised suffix.
    for(String ntName : ntsToDefine) 
      errorMsg.error(-1,"No productions defined for symbol " + ntName);
  }

  /**
   * (1) Eliminate non-terminals that are unreachable.
   * (2) Eliminate productions that produce no terminal strings,
   * whether epsilon or not.
   */
  public void eliminateUselessProductions(ErrorMsg errorMsg) {
    // Requires at least one production. The start symbol is remembered so the check at the end can
    // tell whether its productions survived.
    NonTerminal startSymbol = this.productions[0].getLhs();

    // (1) Delete unreachable symbols and productions.
    HashSet<NonTerminal> reachable = new HashSet<NonTerminal>(3);
    // Breadth-first search from the start symbol: inProcessReachable is the current frontier, and
    // each round collects only non-terminals not seen before, so the loop ends once a round finds
    // nothing new.
    HashSet<NonTerminal> inProcessReachable = new HashSet<NonTerminal>(3);
    reachable.add(productions[0].getLhs());
    inProcessReachable.add(productions[0].getLhs());
    while (!inProcessReachable.isEmpty()) {
      HashSet<NonTerminal> newlyReachable = new HashSet<NonTerminal>(3);
      for (NonTerminal nt : inProcessReachable) {
        for (Production prod : nt.productions()) {
          for (RhsElement el : prod.rhsElements()) {
            // getSymbol may yield null; such elements are skipped, and only non-terminals extend
            // the search.
            RhsElement el2 = el.getSymbol();
            if (el2 != null && el2.isNonTerminal() && !reachable.contains(el2)) {
              NonTerminal nt2 = (NonTerminal) el2;
              reachable.add(nt2);
              newlyReachable.add(nt2);
            }
          }
        }
      }
      inProcessReachable = newlyReachable;
    }

    HashSet<NonTerminal> unreachableNts = new HashSet<NonTerminal>(3);
    for (NonTerminal nt : NonTerminal.instances()) {
      if (!reachable.contains(nt)) {
        unreachableNts.add(nt);
      }
    }
    // Every unreachable non-terminal loses its productions, but the one printed as '#' is deleted
    // without a warning.
    for (NonTerminal nt : unreachableNts) {
      if (! nt.toString().equals("#")) {
        errorMsg.warning(-1,"Deleting unreachable nonterminal '"+ nt +
                         "' and all its productions");
      }
      for (int i=0; i<productions.length; i++) {
        // Deleted entries are set to null rather than removed, so the indexes stay fixed until the
        // compaction below drops the nulls.
        if (productions[i] != null && productions[i].getLhs().equals(nt)) {
          productions[i] = null;
        }
      }
    }

    // (2) Delete productions that cannot generate a string
    // of all terminals.
    HashSet<NonTerminal> grounded = new HashSet<NonTerminal>(3);
    // Fixed point over the surviving productions: a non-terminal becomes grounded once one of its
    // productions has every right-hand non-terminal already grounded, and terminals and negations
    // never block. With B ::= 'b' and A ::= B 'a', B is grounded first and A after it, in the same
    // pass if B's production comes earlier in the array.
    boolean changed = true;
    while (changed) {
      changed = false;
      for (Production p : productions) {
        if (p != null &&
            !grounded.contains(p.getLhs()) &&
            allRhsNtsInSet(p, grounded)) { 
          grounded.add(p.getLhs());
          changed = true;
        }
      }
    }
    // Compaction keeps the original order and drops any production that mentions an ungrounded
    // non-terminal, even when its own left-hand side is grounded.
    Vector<Production> vec = new Vector<Production>();
    for(Production p : productions) {
      if(p != null) {
        if (allRhsNtsInSet(p, grounded))
          vec.add(p);
        else {
          errorMsg.warning(-1,"Deleting production with empty language: " + 
                           p.toStringWithoutActions());
        }
      }
    }
    this.productions = vec.toArray(new Production[0]);

    // Compares only the left-hand side at index 0 with the start symbol remembered at the top.
    if(productions.length == 0 || !productions[0].getLhs().equals(startSymbol)) 
      errorMsg.error(-1,"No more productions for start-symbol '" +
                     startSymbol + "': language is empty");

    // Run last, after the array is final, so it is handed the pruned grammar.
    Symbol.resetAllSymbols(this);
  }

  /**
   * Null is treated as satisfied, and only non-terminal elements are tested, so terminals,
   * negations and semantic specs never make this false.
   */
  private static boolean allRhsNtsInSet(Production p,
                                        HashSet<NonTerminal> groundedSet) {
    if (p == null) return true;
    for (RhsElement el : p.rhsElements()) {
      if (el.isNonTerminal() && !groundedSet.contains(el)) return false;
    }
    return true;
  }

  // ------------------------------------------------------------
  // Maps each non-terminal that can generate empty to the negations
  // it passes through on the way, followed by a null-production marker.
  // ------------------------------------------------------------
  private Hashtable<NonTerminal, RhsElement[]> emptyMap(ErrorMsg errorMsg) {
    // A production counts as empty once it has no terminal and each of its non-terminals is
    // already mapped. The first such production fixes the entry and is recorded with setInEmpty.
    // For B ::= =f and A ::= !x B =g, B maps to [null-marker(B)] and A, in the same or a later
    // pass, to [!x, null-marker(A)]: negations in B's sequence are copied, but B's marker is not.
    Hashtable<NonTerminal, RhsElement[]> rtnVal =
      new Hashtable<NonTerminal, RhsElement[]>();
    HashSet<NonTerminal> ambigs = new HashSet<NonTerminal>(3);
    boolean changed = true;
    while (changed) {
      changed = false;
      for (NonTerminal nt : NonTerminal.instances()) {
        // Counted afresh on every pass, including productions recorded in earlier passes, so a
        // second empty way of deriving the non-terminal is caught whenever it becomes visible.
        int emptyCount = 0;
        for (Production p : nt.productions()) {
          boolean stillEmpty = true;
          for (RhsElement s : p.rhsElements()) {
            if (s.isTerminal() ||
                (s.isNonTerminal() && !rtnVal.containsKey(s))
                ) {
              stillEmpty = false;
              break;
            }
          }
          if (stillEmpty) {
            // A second empty production adds the non-terminal to ambigs and stops scanning its
            // productions for this pass; the first one builds an entry only if none exists yet.
            if (++emptyCount > 1) {
              ambigs.add(nt);
              break;
            } else if (!rtnVal.containsKey(nt)) {
              Vector<RhsElement> vec = new Vector<RhsElement>();
              for (RhsElement s : p.rhsElements()) {
                if (s.isNonTerminal()) {
                  // Only the negations of an already-mapped non-terminal are carried over; its
                  // null-production marker is left out, so each entry ends with a single marker,
                  // for its own non-terminal.
                  RhsElement[] bangs = rtnVal.get(s);
                  for (RhsElement rhsEl : bangs) {
                    if (rhsEl.isNegation()) {
                      vec.add(rhsEl);
                    }
                  }
                }
                else if (s.isNegation()) {
                  vec.add(s);
                }
              }
              vec.add(new SemSpecNullNt(nt));
              RhsElement[] asArray = vec.toArray(new RhsElement[0]);
              rtnVal.put(nt, asArray);
              nt.setInEmpty(p);
              changed = true;
            }
          }
        }
      }
    }
    if (!ambigs.isEmpty())
      errorMsg.error(0,
                     "Ambigious grammar: nonterminals " + ambigs +
                     " can generate empty string in more than one way");

    return rtnVal;
  }

  // Rewrites the grammar so that no production generates the empty
  // string, apart from the one for the added start symbol.
  public void eliminateEmpties(ErrorMsg errorMsg) {
    // Builds a new production list: a fresh start production $$start ::= start, an empty variant
    // of it when the start symbol can be empty, and for each old production the variants with each
    // maybe-empty non-terminal kept or replaced by its empty sequence. Productions that could
    // match only empty are not carried over.
    HashSet<NonTerminal>[] emptyTriple = doEmptyAnalysis(errorMsg);
    for (NonTerminal badNt : emptyTriple[2]) {
      errorMsg.error(-1,
                     "!-induced ambiguous empty status for non-terminal " + badNt);
    }
    // emptyMap and nonEmpties gain entries during the loop below when truncateViaNewSymbol makes
    // dummy non-terminals, so both are live state rather than snapshots.
    Hashtable<NonTerminal, RhsElement[]> emptyMap = emptyMap(errorMsg);
    HashSet<NonTerminal> nonEmpties = nonEmptyNTs();
    Vector<Production> oldProductions = new Vector<Production>(Arrays.asList(productions));
    Vector<Production> newProductions = new Vector<Production>();
    NonTerminal startSymbol = productions[0].getLhs();
    NonTerminal topName = topName();
    Production topProduction =
      new Production(topName,
                     new RhsElement[] {
                       startSymbol,
                       new SemSpecCall("", "=pass", null, null)
                     });
    // The plain start production is kept only if the start symbol can derive some terminal;
    // otherwise $$start has at most the empty variant below.
    if (nonEmpties.contains(startSymbol)) {
      newProductions.add(topProduction);
      nonEmpties.add(topName);
    }
    // The empty variant is the start symbol's deduplicated negations followed by =pass. $$start
    // then takes over the start symbol's empty sequence, so later lookups of $$start find one.
    if (emptyMap.containsKey(startSymbol)) {
      topName.setInEmpty(topProduction);
      RhsElement[] emptyBangs = withDupBangsRemoved(emptyMap.get(startSymbol));
      RhsElement[] withPass = new RhsElement[emptyBangs.length+1];
      for (int i = 0; i < emptyBangs.length; i++) {
        withPass[i] = emptyBangs[i];
      }
      withPass[emptyBangs.length] = new SemSpecCall("", "=pass", null, null);
      newProductions.add(new Production(topName,withPass));
      emptyMap.put(topName, emptyMap.get(startSymbol));
    }

    // $$start with neither a non-empty nor an empty derivation means no input can be accepted.
    if (!emptyMap.containsKey(topName) && !nonEmpties.contains(topName)) {
      errorMsg.error(-1,
                     "Grammar is empty--will not successfully parse any string");
    }
    // For each production, non-terminals that can only generate empty are
    // replaced by their empty sequences; each non-terminal that may or may
    // not generate empty yields a version with it kept and a version with
    // it replaced by its empty sequence.
    for (int oldIndex = 0; oldIndex < oldProductions.size(); oldIndex++) {
      // The loop reads size() on every turn because truncateViaNewSymbol appends dummy productions
      // to oldProductions; those are then rewritten by later turns of this same loop.
      Production curProd = oldProductions.elementAt(oldIndex);
      // Non-terminals that can only be empty are spliced out first, so the classification below
      // sees their negations and null markers instead of the symbols.
      RhsElement[] rhs = replaceEmptyOnlys(curProd.rhsElements(),emptyMap, nonEmpties);
      curProd = new Production(curProd.getLhs(), rhs);
      curProd.getLhs().removeProduction(curProd);
      // A maybe-empty element is in both emptyMap and nonEmpties. findGenSymbol looks for a
      // definite one: a terminal, or a non-empty non-terminal with no empty sequence. Both
      // searches return rhs.length when they find nothing.
      int lowestMaybeIndex = findMaybeGenSymbol(rhs, 0, emptyMap, nonEmpties);
      // With no maybe-empty element, a production that holds nothing definite, such as A ::= !x
      // =f, could match only empty, so it is not carried over.
      if (lowestMaybeIndex >= rhs.length) {
        // No maybe-empty symbols: keep the production if it
        // definitely generates something.
        if (findGenSymbol(rhs, 0, emptyMap, nonEmpties) < rhs.length) {
          newProductions.add(curProd);
        }
        continue;
      } else {
        // Trace with B and D maybe-empty: A ::= B C 'd' D =f. 'd' follows B and D is a further
        // maybe-empty element, so the tail moves out: A ::= B Dummy =f with Dummy ::= C 'd' D
        // =pass, plus A ::= [B's empty sequence] Dummy =f. Dummy holds 'd', so both A variants
        // still need input, and Dummy itself is split later in this loop.
        if (findGenSymbol(rhs, lowestMaybeIndex + 1, emptyMap, nonEmpties) < rhs.length) {
          // A definitely nonempty symbol follows the first maybe-empty one.
          // Move any further maybe-empty symbols into a new symbol.
          if (findMaybeGenSymbol(rhs, lowestMaybeIndex + 1, emptyMap, nonEmpties) < rhs.length) {
            curProd = truncateViaNewSymbol(curProd, lowestMaybeIndex + 1,
                                           oldProductions,
                                           emptyMap, nonEmpties);
          }
          // Add the modified production
          newProductions.add(curProd);
          // Now, produce the version with the lowestMaybeIndex symbol "deleted"
          newProductions.add(replaceSymWithEmpty(curProd, lowestMaybeIndex, emptyMap));
        }
        else {
          // One maybe-empty element and nothing definite after it: A ::= 'a' B =f yields itself
          // and A ::= 'a' [B's empty sequence] =f, but A ::= B =f yields only itself, because
          // removing B would leave a production that matches empty.
          if (findMaybeGenSymbol(rhs, lowestMaybeIndex + 1, emptyMap, nonEmpties) >= rhs.length) {
            // The first maybe-empty symbol is the only one.
            newProductions.add(curProd);
            if (findGenSymbol(rhs, 0, emptyMap, nonEmpties) < lowestMaybeIndex){
              newProductions.add(replaceSymWithEmpty(curProd, lowestMaybeIndex, emptyMap));
            }
            continue;
          }
          // Further maybe-empty symbols follow the first one.
          // 1. Move the rest of the RHS into a new symbol.
          Production truncatedProd =
            truncateViaNewSymbol(curProd, lowestMaybeIndex + 1,
                                 oldProductions, emptyMap, nonEmpties);
          // Every element after the first maybe-empty X is maybe-empty or non-generating, so
          // truncateViaNewSymbol has given Dummy an emptyMap entry; the replaceSymWithEmpty call
          // on Dummy below depends on that entry.
          newProductions.add(truncatedProd);
          // 2. Replace the new symbol by its empty sequence.
          Production trailingEmptyProd =
            replaceSymWithEmpty(truncatedProd, lowestMaybeIndex + 1, emptyMap);
          newProductions.add(trailingEmptyProd);
          // 3. Replace the first maybe-empty symbol by its empty sequence.
          Production currentEmptyProd =
            replaceSymWithEmpty(truncatedProd, lowestMaybeIndex, emptyMap);
          newProductions.add(currentEmptyProd);
          // 4. Replace both, if something definitely nonempty precedes them.
          if (findGenSymbol(rhs, 0, emptyMap, nonEmpties) < lowestMaybeIndex) {
            // trailingEmptyProd already has Dummy expanded, and that expansion lies after
            // lowestMaybeIndex, so X is still found at that index.
            Production bothEmptyProd =
              replaceSymWithEmpty(trailingEmptyProd, lowestMaybeIndex, emptyMap);
            newProductions.add(bothEmptyProd);
          }
        }
      }
    }
    // Production numbers are reset and reassigned in array order for the new list.
    productions = newProductions.toArray(new Production[0]);
    Production.normalizeNumbering();
    Production.renumberAll(productions);
  }

  public void eliminateUnits(ErrorMsg errorMsg) {}

  // Returns the sets of non-terminals that: [0] can generate empty,
  // [1] cannot generate empty, [2] are undecided, [3] generate only empty.
  HashSet<NonTerminal>[] doEmptyAnalysis(ErrorMsg errorMsg) {
    // Every non-terminal starts undecided, and each production is scanned right to left. A
    // terminal clears both flags but the scan goes on, so negations to its left are still
    // examined; a non-terminal not known to produce some empty ends the scan. One production that
    // passes the all-empty test is enough to put its left-hand side in genAllEmpty. A non-terminal
    // leaves the undecided set when one production may be empty, or when every production contains
    // something that cannot be empty.
    HashSet<NonTerminal> genSomeEmpty     = new HashSet<NonTerminal>(3);
    HashSet<NonTerminal> notGenEmpty      = new HashSet<NonTerminal>(3);
    HashSet<NonTerminal> unsureGenEmpty   = new HashSet<NonTerminal>(3);
    HashSet<NonTerminal> genAllEmpty      = new HashSet<NonTerminal>(3);

    // Initially, all non-terminals are in the unsureGenEmpty set.
    for (NonTerminal nt:NonTerminal.instances()) unsureGenEmpty.add(nt);

    // Repeatedly iterate analysis until no changes are made.
    boolean changed = true;
    while (changed) {
      changed = false;
      EACH_NONTERMINAL:
      for (NonTerminal nt : NonTerminal.instances()) {
        // Non-terminals already in genAllEmpty or notGenEmpty are not rescanned; one in
        // genSomeEmpty still is, since it can yet move into genAllEmpty.
        if (genAllEmpty.contains(nt) || notGenEmpty.contains(nt)) 
          continue EACH_NONTERMINAL;

        boolean doProductionRemoval = false;
        for (Production p : nt.productions()) {
          boolean thisProdGensSomeEmptySoFar  = true;
          boolean thisProdGensAllEmptySoFar   = true;
          EACH_SYMBOL:
          for (RhsElement el : p.rhsElementsReversed()) {
            if (el.isTerminal()) {
              thisProdGensSomeEmptySoFar = false;
              thisProdGensAllEmptySoFar  = false;
              continue EACH_SYMBOL;
            }
            else if (el.isNonTerminal()) {
              if (!genAllEmpty.contains(el)) {
                thisProdGensAllEmptySoFar = false;
              }
              if (!genSomeEmpty.contains(el)) {
                thisProdGensSomeEmptySoFar = false;
                break;
              }
              continue EACH_SYMBOL;
            }
            else if (el.isNegation()) {
              // Only a double negation of a non-terminal that
              // generates only empty keeps the production all-empty.
              Negation n = (Negation)el;
              RhsElement sub = n.getSubExp();
              if (!sub.isNegation()) {
                thisProdGensAllEmptySoFar  = false;
              } else {
                RhsElement subSub = ((Negation)sub).getSubExp();
                if (!subSub.isNonTerminal() || !genAllEmpty.contains(subSub)) {
                  thisProdGensAllEmptySoFar  = false;
                }
              }
              continue EACH_SYMBOL;
            }
          }
          if (thisProdGensAllEmptySoFar) {
            genAllEmpty.add(nt);
            changed = true;
          }
          if (thisProdGensSomeEmptySoFar && !genSomeEmpty.contains(nt)) {
            unsureGenEmpty.remove(nt);
            genSomeEmpty.add(nt);
            changed = true;
          }
        }
        // A non-terminal that only generates empty: drop "!!nt" elements
        // and remove productions containing "!nt", which can never match.
        if (genAllEmpty.contains(nt)) {
          // Runs only for a non-terminal added this pass, since earlier members are skipped above.
          // Elements are scanned from the right so killRhsElementAt does not shift positions still
          // to be visited, and removals are collected and applied after the scan so thisNt's list
          // is not changed while it is iterated.
          for (NonTerminal thisNt : NonTerminal.instances()) {
            Vector<Production> prodsToRemove = new Vector<Production>();
            for (Production prodInNt : thisNt.productions()) {
              for (int i = prodInNt.rhsLength()-1; i >= 0; i--) {
                RhsElement el = prodInNt.getRhsAt(i);
                if (el.isNegation()) {
                  RhsElement inner = ((Negation)el).getSubExp();
                  if (inner.isNegation()) {
                    RhsElement inner2 = ((Negation)inner).getSubExp();
                    if (inner2.equals(nt)) {
                      prodInNt.killRhsElementAt(i);
                    }
                  } else if (inner.equals(nt)) {
                    prodsToRemove.add(prodInNt);
                    break;
                  }
                }
              }
            }
            for (Production remProd : prodsToRemove) {
              errorMsg.error(-1,
                             "removing production " + remProd + " because !" + 
                             nt + " cannot be matched");
              thisNt.removeProduction(remProd);
            }
          }
          // The grammar has just changed, so the pass restarts from the first non-terminal;
          // changed is already true at this point.
          break EACH_NONTERMINAL;
        }
        // An undecided non-terminal moves to notGenEmpty when every production contains a terminal
        // or a non-terminal already known never to be empty; negations and specs do not count as
        // non-empty.
        boolean foundPossiblyEmptyGenerator = false;
        for (Production prod : nt.productions()) {
          boolean foundNonEmptyElement = false;
          for (RhsElement el : prod.rhsElementsReversed()) { 
            if (el.isTerminal() ||
                (el.isNonTerminal() && notGenEmpty.contains(el))) {
              foundNonEmptyElement = true; break;
            }
          }
          if (!foundNonEmptyElement) {
            // We cannot be certain that it can not generate empty.
            foundPossiblyEmptyGenerator = true;
            break;
          }
        }
        if (!foundPossiblyEmptyGenerator) {
          // No production of nt can produce empty.
          notGenEmpty.add(nt);
          unsureGenEmpty.remove(nt);
          changed = true;
          continue EACH_NONTERMINAL;
        }
      }
    }
    // Raw array of generic sets, indexed as listed above; eliminateEmpties reads [2] and
    // computeImplicationSets reads [0].
    HashSet<NonTerminal>[] retVal = new HashSet[4];
    retVal[0] = genSomeEmpty;
    retVal[1] = notGenEmpty;
    retVal[2] = unsureGenEmpty;
    retVal[3] = genAllEmpty;
    return retVal;
  }

  // Returns set containing the non-terminals that can unconditionally go
  // to the empty string.
  HashSet<NonTerminal> unconditionallyEmptyNTs() {
    // A production qualifies only with no negation and no symbol outside the set, so one holding
    // only semantic specs does: A ::= =f joins on the first pass, and B ::= A =g joins on the same
    // or a later pass.
    HashSet<NonTerminal> rtnVal = new HashSet<NonTerminal>(3);
    boolean changed = true;
    while (changed) {
      changed = false;
      for (NonTerminal nt : NonTerminal.instances()) {
        if (rtnVal.contains(nt)) continue;
        EACHPROD:
          for (Production p : nt.productions()) {
            for (RhsElement rhe : p.rhsElements()) {
              if (rhe.isNegation() || 
                  (rhe.isSymbol() && !rtnVal.contains(rhe))) {
                // If any RHS element is not an unconditionally
                // empty non-terminal, give up on production
                continue EACHPROD;
              }
            }
            rtnVal.add(nt);
            changed = true;
          }
      }
    }
    return rtnVal;
  }


  // Replaces each RHS element that is not known to generate something
  // non-empty, and that has an empty sequence, by that sequence.
  private static RhsElement[] replaceEmptyOnlys(Iterable<RhsElement> rhs,
                                                Hashtable<NonTerminal,RhsElement[]> emptyMap,
                                                HashSet<NonTerminal> nonEmpties) {
    // Elements in nonEmpties stay, as does anything without an emptyMap entry; e.g. with B
    // only-empty and mapped to [!x, null-marker(B)], B 'c' =f becomes !x null-marker(B) 'c' =f.
    Vector<RhsElement> rtnVec = new Vector<RhsElement>();
    for (RhsElement r : rhs) {
      if (nonEmpties.contains(r))
        rtnVec.add(r);
      else {
        RhsElement[] repl = emptyMap.get(r);
        if (repl != null)
          for (RhsElement rr : repl)
            rtnVec.add(rr);
        else
          rtnVec.add(r);
      }
    }
    return rtnVec.toArray(new RhsElement[0]);
  }

  /**
   * The first loop edits the caller's array in place. Trace with specs S1 and S2: [S1, !x, S2, !x]
   * becomes [!x, !x, S1, S2], as each negation moves left past the run of specs before it. The
   * second loop keeps a negation only if no equal one appears since the last non-negation, giving
   * [!x, S1, S2].
   */
  private static RhsElement[] withDupBangsRemoved(RhsElement[] arr) {
    // Move each negation in front of the semantic specs directly preceding it.
    for (int i = 1;  i < arr.length; i++) {
      if (arr[i-1].isSemSpec() && arr[i].isNegation()) {
        RhsElement neg = arr[i];
        int j = i;
        while (j >= 1 && arr[j-1].isSemSpec()) {
          arr[j] = arr[j-1];
          j--;
        }
        arr[j] = neg;
      }
    }
    // Drop negations that repeat one since the last non-negation.
    Vector<RhsElement> vec = new Vector<RhsElement>();
    int lastNonBang = -1;
    for (int i = 0; i < arr.length; i++) {
      RhsElement r = arr[i];
      boolean isDupNegation = false;
      if (r.isNegation()) {
        for (int j = lastNonBang+1; j < i; j++) {
          if (r.equals(arr[j])) {
            isDupNegation = true; break;
          }
        }
      } else {
        lastNonBang = i;
      }
      if (!isDupNegation) vec.add(r);
    }
    return vec.toArray(new RhsElement[0]);
  }

  /**
   * Definite generator: a terminal, or a non-terminal that has no empty sequence and can produce
   * input. Returns arr.length when none is found at or after start, and callers compare against
   * that.
   */
  private static int findGenSymbol(RhsElement[] arr, int start,
                                   Hashtable<NonTerminal,RhsElement[]> emptyMap,
                                   HashSet<NonTerminal> nonEmpties) {
    for (int i = start; i < arr.length; i++) {
      RhsElement el = arr[i];
      if (el.isTerminal() || 
          (el.isNonTerminal() && !emptyMap.containsKey(el) && nonEmpties.contains(el)))
        return i;
    }
    return arr.length;
  }

  /**
   * Maybe generator: a non-terminal that has an empty sequence and can also produce input;
   * terminals never match. Returns arr.length when none is found.
   */
  private static int findMaybeGenSymbol(RhsElement[] arr, int start,
                                        Hashtable<NonTerminal,RhsElement[]> emptyMap,
                                        HashSet<NonTerminal> nonEmpties) {
    for (int i = start; i < arr.length; i++) {
      RhsElement el = arr[i];
      if (emptyMap.containsKey(el) &&
          nonEmpties.contains(el)) 
        return i;
    }
    return arr.length;
  }

  // Moves the RHS of "p" from "position" (excluding the trailing semantic
  // action) into a production for a new dummy non-terminal, added to
  // "targetVec", and returns "p" with that part replaced by the dummy.
  private static Production truncateViaNewSymbol(Production p, int position,
                                                 Vector<Production> targetVec,
                                                 Hashtable<NonTerminal,RhsElement[]> emptyMap,
                                                 HashSet<NonTerminal> nonEmpties) {
    // Requires p to end in its semantic action and position to be below rhsLength(). Trace with A
    // ::= B C 'd' D =f and position 1: the dummy gets C 'd' D plus =pass (4 elements), and the
    // result is A ::= B Dummy =f (position+2 = 3 elements). The dummy production is appended to
    // targetVec, which the caller is iterating, so it is rewritten there in turn.
    int rhsLen = p.rhsLength();
    RhsElement[] dummyRhs = new RhsElement[rhsLen - position];
    for (int i = 0; i < dummyRhs.length-1; i++) {
      dummyRhs[i] = p.getRhsAt(i+position);
    }
    dummyRhs[dummyRhs.length-1] = new SemSpecCall("", "=pass", null, null);
    NonTerminal dummyNtSymbol = NonTerminal.createWithDummyName();
    targetVec.add(new Production(dummyNtSymbol, dummyRhs));

    // If the tail has nothing definite, the dummy can be empty, and its empty sequence is the
    // concatenation of each element's sequence, with unmapped elements such as negations and the
    // =pass spec copied as they are. The dummy joins nonEmpties if its tail has a definite or a
    // maybe-empty element.
    boolean hasDefiniteTokens =
      findGenSymbol(dummyRhs, 0, emptyMap, nonEmpties) < dummyRhs.length;
    if (!hasDefiniteTokens) {
      Vector<RhsElement> myEmptySeq = new Vector<RhsElement>();
      for (int i = 0; i < dummyRhs.length; i++) {
        RhsElement[] elementEmptySeq = emptyMap.get(dummyRhs[i]);
        if (elementEmptySeq != null) {
          for (int j = 0; j < elementEmptySeq.length; j++) {
            myEmptySeq.add(elementEmptySeq[j]);
          }
        } else {
          myEmptySeq.add(dummyRhs[i]);
        }
      }
      emptyMap.put(dummyNtSymbol, myEmptySeq.toArray(new RhsElement[0]));
    }
    if (hasDefiniteTokens ||
        findMaybeGenSymbol(dummyRhs, 0, emptyMap, nonEmpties) < dummyRhs.length) {
      nonEmpties.add(dummyNtSymbol);
    }

    // Now create truncated version of "p" to replace it
    RhsElement[] newRhs = new RhsElement[position+2];
    for (int i = 0; i < newRhs.length-2; i++) {
      newRhs[i] = p.getRhsAt(i);
    }
    newRhs[newRhs.length-2] = dummyNtSymbol;
    newRhs[newRhs.length-1] = p.getRhsAt(p.rhsLength()-1);
    return new Production(p.getLhs(), newRhs);
  }

  // Only use this if you are sure that pos is valid!
  private static Production replaceSymWithEmpty(Production p, int pos,
                                                Hashtable<NonTerminal,RhsElement[]> emptyMap) {
    // Splices the element's empty sequence into place, leaving out elements named "@pass", then
    // merges duplicate negations. The element at pos needs an emptyMap entry, or reading
    // emptyReplace fails.
    RhsElement rhsEl = p.getRhsAt(pos);
    RhsElement[] emptyReplace = emptyMap.get(rhsEl);
    Vector<RhsElement> newRhsVec = new Vector<RhsElement>();
    for (int i = 0; i < pos; i++) {
      newRhsVec.add(p.getRhsAt(i));
    }
    for (int i = 0; i < emptyReplace.length; i++) {
      RhsElement el = emptyReplace[i];
      if (!el.getName().equals("@pass"))
        newRhsVec.add(el);
    }
    for (int i = pos+1; i < p.rhsLength(); i++) {
      newRhsVec.add(p.getRhsAt(i));
    }
    RhsElement[] newRhs = newRhsVec.toArray(new RhsElement[0]);
    newRhs = withDupBangsRemoved(newRhs);
    return new Production(p.getLhs(),newRhs);
  }

  public static NonTerminal topName() {
    return NonTerminal.create("$$start");
  }

  //--------------------------------------------------------------------
  // The following functions relate to parse-time semantic actions.
  //-------------------------------------------------------------------

  // Fills "typeMap" with the result types of the non-terminals, reporting
  // inconsistencies. Returns the size of the largest tuple needed.
  public int semanticActionAnalysis(ErrorMsg errorMsg, Hashtable<NonTerminal,Vector<String>> typeMap) {
    // Each type is a vector of type strings, one per data object, and unknown parts are the
    // wildcards '%', '%%' or '%%%'. The one-element array lets determineTypeForRhs raise the
    // largest append/prepend result width across calls.
    int[] rtnValContainer = new int[1]; // To store value of the largest tuple
    NonTerminal lhs;
    Production p;
    Vector<String> type;
    Vector<String> type2;

    // The following map serves no purpose other than informing
    // the user of grammar ambiguities in their error messages.
    Hashtable<NonTerminal,Production> productionMap =
      new Hashtable<NonTerminal,Production>();

    // Iterate until no more types change; then do one more pass
    // that reports inconsistencies.
    boolean changed = true;
    boolean errorPass = false;
    // Runs until a pass changes nothing, then once more with errorPass set, so unification
    // failures are reported only against settled types; if that pass still changes a type, looping
    // continues with reporting on. A production naming an untyped non-terminal is skipped until
    // that type exists.
    while (changed || !errorPass) {
      if (!changed) errorPass = true;
      changed = false;
      for (Production myP : productions) {
        p = myP;
        type = determineTypeForRhs(p, typeMap, null, rtnValContainer);
        if (type == null)
          continue;
        lhs = p.getLhs();
        type2 = typeMap.get(lhs);
        if (type2 == null) {
          typeMap.put(lhs, type);
          productionMap.put(lhs, p);
          changed = true;
          continue;
        }
        Vector<String> unifiedType = unifyTypes(type, type2);
        if (unifiedType == null) {
          if (errorPass)
            errorMsg.error(-1,
                           "Inconsistent result types for non-terminal '" +
                           lhs + "': " +
                           asJavaType(convertPercentToObject(type)) +
                           " (production " + p.toStringWithoutActions() +
                           ") and " +
                           asJavaType(convertPercentToObject(type2)) +
                           " (production " +
                           productionMap.get(lhs).toStringWithoutActions() +
                           ")");
        }
        else if (!unifiedType.equals(type2)) {
          typeMap.put(lhs, unifiedType);
          productionMap.put(lhs, p);
          changed = true;
          continue;
        }
      }
    }

    // Replace remaining wildcards by "Object".
    for (NonTerminal key : typeMap.keySet()) {
      typeMap.put(key, convertPercentToObject(typeMap.get(key)));
    }
    // Check every production against the final type map.
    for (Production myP : productions) {
      p = myP;
      // This pass hands over errorMsg, so parameter mismatches and odd append counts are reported
      // now; a null result means some right-hand non-terminal never got a type.
      Vector<String> typeVec = determineTypeForRhs(p, typeMap, errorMsg, rtnValContainer);
      if (typeVec == null)
        errorMsg.error(-1,
                       "Could not determine type for production: " +
                       p.toStringWithoutActions());
    }
    return rtnValContainer[0];
  }


  // Returns null if the types cannot be unified.
  private static Vector<String> unifyTypes(Vector<String> vec1, Vector<String> vec2) {
    // '%' stands for one type name, and an element beginning '%%' for any number of elements.
    // Trace: [String, Integer] with [%%] expands the wildcard to [%, %], and element-wise
    // unification gives [String, Integer]; a '%%%' expands into 'List<%>' elements instead.
    // Elements whose characters differ unify to Object rather than failing, so mismatched types
    // widen.
    if (vec1.equals(vec2)) {
      return vec2;
    }
    // A "%%" matches any number of types, so two of them can
    // only be lined up by position.
    int multiWildPos1 = multiWildPos(vec1);
    int multiWildPos2 = multiWildPos(vec2);
    if (multiWildPos1 == -2 || multiWildPos2 == -2) {// Error
      return null;
    }
    // When both sides have a '%%', vec1 becomes the side whose wildcard comes first and is padded
    // with single wildcards until its wildcard lines up with vec2's; if the lengths still differ,
    // both are reversed and unified so the tails line up, and the result is reversed back.
    if (multiWildPos1 >= 0 && multiWildPos2 >= 0) {
      if (multiWildPos1 > multiWildPos2) {
        return unifyTypes(vec2, vec1);
      }
      // We want the multiWild to be inserted in vec1 if necessary.
      String wild1 = vec1.get(multiWildPos1);
      if (multiWildPos1 < multiWildPos2) {
        Vector<String> newVec1 = new Vector<String>();
        for (int i = 0; i < multiWildPos1; i++) newVec1.add(vec1.get(i));
        String singleWild1 = wild1.equals("%%") ? "%" : "List<%>";
        for (int i = multiWildPos1; i < multiWildPos2; i++) newVec1.add(singleWild1);
        newVec1.add(wild1);
        for (int i = multiWildPos1+1; i < vec1.size(); i++) newVec1.add(vec1.get(i));
        vec1 = newVec1;
      }
      if (vec1.size() != vec2.size()) {
        Vector<String> rev1 = helper.reverseVector(vec1);
        Vector<String> rev2 = helper.reverseVector(vec2);
        return helper.reverseVector(unifyTypes(rev1,rev2));
      }
    }
    else if (multiWildPos1 >= 0) {
      return unifyTypes(vec2, vec1);
    }
    else {
      if (multiWildPos2 >= 0) {
        // Expand the "%%" in vec2 to match the length of vec1.
        if (vec1.size()+1 < vec2.size()) {
          // The '%%' may stand for zero elements, so vec2 may be at most one longer than vec1; [A]
          // against [%%, B, C] fails.
          return null;
        }
        Vector<String> vec2Copy = new Vector<String>();
        for (int i = 0; i < multiWildPos2; i++)
          vec2Copy.add(vec2.get(i));
        String wild2 = vec2.get(multiWildPos2);
        String singleWild2 = wild2.equals("%%") ? "%" : "List<%>";
        // The wildcard is replaced by enough single wildcards to match lengths: vec1 of size 3
        // against [X, %%] inserts 2, giving [X, %, %].
        int numToInsert = vec1.size() - vec2.size() + 1;
        for (int i = 0; i < numToInsert; i++)
          vec2Copy.add(singleWild2);
        for (int i = multiWildPos2+1; i < vec2.size(); i++)
          vec2Copy.add(vec2.get(i));
        vec2 = vec2Copy;
      } else {
        if (vec1.size() != vec2.size())
        return null;
      }
    }
    if (vec1.size() != vec2.size()) {
      System.err.println("different lengths!!");
    }
    Vector<String> rtnVal = new Vector<String>();
    for (int i  = 0; i < vec1.size(); i++) {
      String s1 = vec1.get(i);
      String s2 = vec2.get(i);
      String resultType = unifyTypeStrings(s1, s2);
      if (resultType == null) return null;
      rtnVal.add(resultType);
    }
    return rtnVal;
  }

  // Returns the position of the element starting with "%%", -1 if there
  // is none, or -2 if there is more than one.
  private static int multiWildPos(Vector<String> vec) {
    // '%%%' also starts with '%%', so it counts as a multi wildcard here.
    int rtnVal = -1;
    for (int i = 0; i < vec.size(); i++) {
      if (vec.get(i).startsWith("%%")) {
        if (rtnVal != -1) return -2;
        rtnVal = i;
      }
    }
    return rtnVal;
  }

  // Unifies two type strings, where "%" matches any type name.
  // Returns "Object" on a character mismatch, and null if the
  // strings cannot be lined up.
  private static String unifyTypeStrings(String s1, String s2) {
    // Walks both strings together. Trace 'List<%>' against 'List<Map<K,V>>': 'List<' matches, the
    // '%' takes 'Map<K,V>' via findEndOfTypeName, and then '>' matches, giving 'List<Map<K,V>>'.
    // 'String' against 'Integer' gives Object at the first character, while 'Int' against
    // 'Integer' returns null because one string has characters left.
    if (s1.equals(s2)) return s1;
    String resultString = "";
    int len1 = s1.length();
    int len2 = s2.length();
    int pos1 = 0;
    int pos2 = 0;
    while ( pos1 < len1 && pos2 < len2) {
      char ch1 = s1.charAt(pos1);
      char ch2 = s2.charAt(pos2);
      if (ch1 == ch2) {
        resultString += ch1;
        pos1++; pos2++;
      } else if (ch1 == '%') {
        int targetPos = findEndOfTypeName(s2, pos2);
        resultString += s2.substring(pos2,targetPos);
        pos1++; pos2 = targetPos;
      } else if (ch2 == '%') {
        int targetPos = findEndOfTypeName(s1, pos1);
        resultString += s1.substring(pos1,targetPos);
        pos1 = targetPos; pos2++;
      } else {
        return "Object";
      }
    }
    return (pos1 == len1 && pos2 == len2)
      ? resultString
      : null;
  }

  /**
   * Returns the index just past a type name that starts at startPos: letters, digits, '.' and '_',
   * then one balanced '<...>' group, then any '[]' pairs. For 'Map<K,V>>' from 0 it returns 8,
   * stopping before the unmatched '>'; for 'int[][]' it returns 7.
   */
  private static int findEndOfTypeName(String s, int startPos) {
    int pos = startPos;
    int len = s.length();
    // Gobble the (possibly dotted) name.
    for (; pos < len; pos++) {
      char ch = s.charAt(pos);
      if (!Character.isLetter(ch) && !Character.isDigit(ch) &&
          ch != '.' && ch != '_')
        break;
    }
    // Gobble any balanced type arguments.
    int count = 0;
    while (pos < len) {
      char ch = s.charAt(pos++);
      if (ch == '<') {
        count++;
      } else if (ch == '>' && count > 0) {
        count--;
        if (count <= 0) break;
      } else if (count > 0) {
        // Inside type arguments
      } else {
        // A character outside type arguments was already consumed by pos++, so it is stepped back
        // over and left for the caller.
        pos--; break;
      }
    }
    // Now look for any number of pairs [] of brackets.
    while (pos+1 < len && s.charAt(pos) == '[') {
      if (s.charAt(pos+1) == ']') {
        pos += 2;
      } else {
        break;
      }
    }
    return pos;
  }


  //-----------------------------------------------------------
  // Determines the result types of production "p" from the types
  // of its RHS elements and its semantic action. When "errorMsg"
  // is non-null, mismatches are reported. Returns null if the
  // type cannot be determined. "largestTuple" records the largest
  // result size of list actions.
  //-----------------------------------------------------------
  private Vector<String> determineTypeForRhs(Production p,
      Hashtable<NonTerminal,Vector<String>> map,
      ErrorMsg errorMsg, int[] largestTuple) {
    // semanticActionAnalysis calls this with a null errorMsg during its fixed point and with a
    // real one for the final check.
    Vector<String> rtnVal = helpDetermineTypeForRhs(p,map,errorMsg,largestTuple);
    return rtnVal;
  }

  /**
   * Collects one type per terminal ('Character') and the types of each element's non-terminal in
   * order, then lets the trailing semantic action decide the result. Any element whose
   * getNonTerminal is non-null contributes, and an untyped one makes the whole result null for
   * now.
   */
  private Vector<String> helpDetermineTypeForRhs(Production p,
      Hashtable<NonTerminal,Vector<String>> map,
      ErrorMsg errorMsg,
      int[] largestTuple) {
    Vector<String> collectedTypes = new Vector<String>();
    for (RhsElement rhe : p.rhsElements()) {
      if (rhe.isTerminal()) {
        collectedTypes.add("Character");
        continue;
      }
      NonTerminal nt = rhe.getNonTerminal();
      if (nt != null) {
        Vector<String> type = map.get(nt);
        if (type == null) return null;
        collectedTypes.addAll(type);
      }
    }
    // Every production must end in a SemSpecCall; the cast fails otherwise.
    SemSpecCall ss = (SemSpecCall) p.getRhsAt(p.rhsLength()-1);
    Vector<String> rtnVal = new Vector<String>();
    if (ss.isSpecialText()) {
      rtnVal.add("String");
    }
    else if (ss.isSpecialPos()) {
      rtnVal.add("Integer");
    }
    else if (ss.isSpecialVoid()) {
      // Represents no data to be pushed.
    }
    else if (ss.isSpecialPass()) {
      rtnVal = collectedTypes;
    }
    else if (ss.isSpecialNull()) {
      rtnVal.add("%%"); // Means could be any type irrespective of pushes
    }
    else if (ss.isSpecialAppend() || ss.isSpecialPrepend()) {
      // Prepend expects element types first and list types second, and append reverses the
      // collected types so the same check applies. Trace for Expr* ::= Expr* Expr =append:
      // [List<Expr>, Expr] becomes [Expr, List<Expr>], half length 1, List<Expr> unifies with
      // List<Expr>, and [List<Expr>] is reversed back. Wider lists pair element i with list
      // i+halfLen.
      int len = collectedTypes.size();
      String action = "prepend";
      String firstLast = "last";
      if (ss.isSpecialAppend()) {
        collectedTypes = helper.reverseVector(collectedTypes);
        action = "append";
        firstLast = "first";
      }
      if (len > 0 && collectedTypes.get(len-1).startsWith("%%")) {
          // The list part is an untyped empty list: each remaining
          // element type becomes a list of that type.
          collectedTypes.removeElementAt(len-1);
          // Trace: while Expr* still has type [%%%], Expr* ::= Expr* Expr =append collects [%%%,
          // Expr], which reverses to [Expr, %%%]; the wildcard is dropped and the result is
          // [List<Expr>].
          len--;
          for (int i = 0; i < len; i++) {
            String thisType = "List<" + collectedTypes.get(i) + ">";
            collectedTypes.add(thisType);
            rtnVal.add(thisType);
          }
      } else if ((len&1) != 0) {
        if (errorMsg != null)
          errorMsg.error(-1, "Illegal "+ action +" action: " +
                         "number (" + len +
                         ") of data objects must be even; production " +
                         p.toStringWithoutActions());
        return null;
      } else {
        int halfLen = len / 2;
        for (int i = 0; i < halfLen; i++) {
          String desiredType = "List<" + collectedTypes.get(i) + ">";
          String actualType = collectedTypes.get(i+halfLen);
          String uType = unifyTypeStrings(desiredType,actualType);
          if (uType == null) {
            if (errorMsg != null)
              errorMsg.error(-1,
                             "Type mismatch for production " +
                             p.toStringWithoutActions() + ". Object at position has type " + actualType + "; needed:" + desiredType);
            return null;
          }
          rtnVal.add(uType);
        }
      }
      if (ss.isSpecialAppend()) {
        rtnVal = helper.reverseVector(rtnVal);
      }
      // Records the widest append or prepend result seen, which semanticActionAnalysis returns.
      if (largestTuple[0] < rtnVal.size()) largestTuple[0] = rtnVal.size();
    }
    else if (ss.isSpecialSingleList()) {
      for (String s : collectedTypes) {
        rtnVal.add("List<"+s+">");
      }
      // Returns at once, with each collected type wrapped in List<>.
      return rtnVal;
    }
    else if (ss.isSpecialEmptyList()) {
      // Uses the left-hand side's current type: unknown or a lone wildcard gives '%%%', otherwise
      // one 'List<%>' per component, e.g. [List<A>, List<B>] yields [List<%>, List<%>], which
      // unify with the real list types.
      NonTerminal lhs = p.getLhs();
      Vector<String> lhsType = map.get(lhs);
      if (lhsType == null || (lhsType.size() == 1 && lhsType.get(0).startsWith("%")))
        rtnVal.add("%%%");
      else {
        for (int i = 0; i < lhsType.size(); i++) {
          rtnVal.add("List<%>");
        }
      }
    }
    else {
      // Not a special semantic action, but a semSpecCall
      // with return types, parm types, and name.
      Vector<String> expectedTypes = mapToBoxed(ss.getParameterTypes());
      Vector<String> expectedNoPos = expectedTypes;

      Vector<String> collectedNoPos = convertPercentToObject(mapToBoxed(collectedTypes));

      if (!collectedNoPos.equals(expectedNoPos) && errorMsg != null) {
            errorMsg.error(-1,
               "parameter-pass mismatch for production '" +
               p.toStringWithoutActions() +
               "'. RHS gives: " + collectedNoPos +
               "; method '" + ss.getMethodName() +
               "' expects: " + expectedNoPos);
      }
      return mapToBoxed(ss.getReturnTypes());
    }
    return rtnVal;
  }

  // Returns null if there is an error.
  private static Vector<String> appendMatch(Vector<String> vec, Production p, ErrorMsg errorMsg) {
    int len = vec.size();
    int halfLen = len / 2;
    boolean errorFound = false;
    for (int i = 0; i < halfLen; i++) {
      String vecElement = vec.get(i);
      String objElement = vec.get(i+halfLen);
      if (vecElement.equals("%")) vecElement = "List<%>";
      if (vecElement.startsWith("List<") &&
          vecElement.endsWith(">")) {
        String unvecElement = vecElement.substring(4,vecElement.length()-1);
        String result = unifyTypeStrings(unvecElement, objElement);
        if (result == null) {
          if (errorMsg != null)
            errorMsg.error(-1,
                           "type (" + vecElement + ") of element " + (i+1) +
                           " of production " + p.toStringWithoutActions() +
                           " does not match List of " + objElement);
          errorFound = true;
        }
        else {
          vec.set(i, "List<" + result + ">");
          vec.set(i+halfLen, result);
        }
      }
      else {
        if (errorMsg != null)
          errorMsg.error(-1,
                         "type (" + vecElement + ") must be a List. Element " +
                         (i+1) + " of production " + p.toStringWithoutActions());
        errorFound = true;
      }
    }
    Vector<String> rtnVal = new Vector<String>();
    for (int i = 0; i < halfLen; i++) {
      rtnVal.add(vec.get(i));
    }
    return errorFound ? null : rtnVal;
  }

  /**
   * No types give 'void', one gives that type, and more give a TupleN, e.g. [String, Integer]
   * becomes 'Tuple2<String,Integer>'.
   */
  static public String asJavaType(Vector<String> typeVec) {
    int len = typeVec.size();
    if (len == 0) return "void";
    if (len == 1) {
      return typeVec.get(0);
    }
    String rtnVal = "Tuple"+len+"<"+typeVec.get(0);
    for (int i = 1; i < len; i++) {
      rtnVal = rtnVal + "," + typeVec.get(i);
    }
    rtnVal = rtnVal + ">";
    return rtnVal;
  }

  // Replaces "%" and "%%" by "Object" and "%%%" by "List<Object>".
  private static Vector<String> convertPercentToObject(Vector<String> orig) {
    // Works on a clone, so the caller's vector is unchanged. Each element is rewritten until no
    // '%' remains, taking the longest run of up to three: 'Map<%,%%%>' becomes 'Map<Object,%%%>'
    // and then 'Map<Object,List<Object>>'.
    Vector<String> rtnVal = (Vector<String>)orig.clone();
    int i = 0;
    while (i < rtnVal.size()) {
      String thisElement = rtnVal.get(i);
      for (;;) {
        int percentPos = thisElement.indexOf("%");
        if (percentPos < 0) {
          rtnVal.set(i, thisElement);
          i++; break;
        }
        int delta = 1;
        if ((percentPos+1) < thisElement.length() &&
            thisElement.charAt(percentPos+1) == '%') {
          delta = 2;
          if ((percentPos+2) < thisElement.length() &&
              thisElement.charAt(percentPos+2) == '%') {
            delta = 3;
          }
        }
        thisElement = 
          thisElement.substring(0,percentPos) +
          ((delta == 3) ? "List<Object>" : "Object") +
          thisElement.substring(percentPos+delta);
      }
    }
    return rtnVal;
  }


  /**
   * Primitive names and their wrapper classes, matched only on the exact name, so 'int[]' stays as
   * written.
   */
  private static String[][] boxedTypes = {
    {"int", "Integer"},
    {"boolean","Boolean"},
    {"char","Character"},
    {"short","Short"},
    {"byte","Byte"},
    {"long","Long"},
    {"float","Float"},
    {"double","Double"}
  };

  /**
   * Names not in the table, such as 'String', are returned unchanged.
   */
  private static String mapToBoxed(String str) {
    for (int i = 0; i < boxedTypes.length; i++) {
      if (str.equals(boxedTypes[i][0])) return boxedTypes[i][1];
    }
    return str;
  }

  private static Vector<String> mapToBoxed(Vector<String> vec) {
    Vector<String> rtnVal = new Vector<String>();
    for (String val : vec) {
      rtnVal.add(mapToBoxed(val));
    }
    return rtnVal;
  }

  // ------------------------------------------------------------
  // Code Generation
  // ------------------------------------------------------------
  public void genSymbolSemanticSizeTable(PrintStream ps,
      Hashtable<NonTerminal,Vector<String>> map) {
    // One generated entry per symbol in Symbol.allInOrder(): a non-terminal's object count from
    // the type map, or -1 for any other symbol. numObjectsForNt may itself give -1 when it finds
    // no size.
    ps.println("public int[] getSymbolSizeTable() { return symbolSizeTable; }");
    ps.println("private int[] symbolSizeTable = {");
    for(Symbol sym : Symbol.allInOrder()) {
      if (sym.isNonTerminal()) {
        ps.println("    " + numObjectsForNt((NonTerminal)sym,map) + ",");
      }
      else {
        ps.println("    -1,");
      }
    }
    ps.println("};");
  }

  /**
   * Each case index is the method's position in calls, which is the action number
   * genSemanticActionTables assigned, so calls must be the vector it returned. Parameters are
   * popped in order into parm0, parm1, and so on, each cast to its boxed type; for int f(String)
   * the case pops 'String parm0', stores actionObject.f(parm0) in 'int result' and pushes it.
   * Returns the widest tuple among methods with several results.
   */
  public int genSemanticActionMethods(PrintStream ps, Vector<SemSpecCall> calls) {
    int rtnVal = 0;
    ps.println("public void actionCall(int idx, seldaRia.runtime.SemanticInfo si) {");
    ps.println("  switch(idx) {");
    ps.println("    default: System.err.println(\"Internal error--illegal action number: \"+idx);break;");
    int saIdx = 0;
    for (SemSpecCall ss : calls) {
      ps.println("    case " + saIdx + ": {");
      Vector<String> pTypes = ss.getParameterTypes();
      int pSize = pTypes.size();
      for (int j = 0; j < pSize; j++) {
        String type = pTypes.get(j);
        String bType = mapToBoxed(type);
        ps.println("      " +
            type + " parm" + j + " = (" + bType + ")si.popPb();");
      }
      Vector<String> rTypes = ss.getReturnTypes();
      int rSize = rTypes.size();
      ps.print("      ");
      if (rSize != 0) {
        if (rSize != 1) {
          if (rSize > rtnVal) rtnVal = rSize;
          ps.print("Tuple"+rSize+"<");
          String prefix = "";
          for (int k = 0; k < rSize; k++) {
            ps.print(prefix + rTypes.get(k));
            prefix = ",";
          }
          ps.print(">");
        } else {
          ps.print(rTypes.get(0));
        }
        ps.print(" result = ");
      }
      ps.print("actionObject." +
          ss.getMethodName() + "(");
      String prefix = "";
      for (int k = 0; k < pSize; k++) {
        ps.print(prefix + "parm" + k);
        prefix = ",";
      }
      ps.println(");");
      if (rSize > 0) {
        if (rSize != 1) {
          // Tuple parts are pushed from last to first, so getVal0 ends on top.
          for (int k = rSize-1; k >= 0; k--)
            ps.println("      si.pushPb(result.getVal"+k+"());");
        } else {
          ps.println("      si.pushPb(result);");
        }
      }
      ps.println("    }");
      ps.println("    break;");
      saIdx++;
    }
    ps.println("  }");
    ps.println("}");
    // Companion tables in the same order as the switch cases: each method's Java signature, and
    // one parameter-count, return-count pair per method.
    ps.println("private String[] saNameSigTable = {");
    for (SemSpecCall ss : calls) {
      ps.println("\"" + ss.asJavaSignature() + "\",");
    }
    ps.println("};");
    ps.println("public String[] getSaNameSigTable() {");
    ps.println("  return saNameSigTable;");
    ps.println("}");
    ps.println("private int[] sigCountTable = {");
    for (SemSpecCall ss : calls) {
      ps.println(ss.getParameterTypes().size() + "," + ss.getReturnTypes().size() + ",");
    }
    ps.println("};");
    ps.println("public int[] getSigCountTable() {");
    ps.println("  return sigCountTable;");
    ps.println("}");
    return rtnVal;
  }

  // Puts into "vec" every non-terminal in the RHS, and those in the
  // empty productions of the non-terminals added.
  private static void addNts(Iterable<RhsElement> rhes, Vector<NonTerminal> vec) {
    // Each non-terminal is visited once, so recursive empty productions cannot loop; the search
    // also follows the right sides of emptyProd() productions, which can name non-terminals seen
    // nowhere else.
    for (RhsElement rhe : rhes) {
      NonTerminal nt = rhe.getNonTerminal();
      if (nt != null && !vec.contains(nt)) {
        vec.add(nt);
        Production prod = nt.emptyProd();
        if (prod != null)
          addNts(prod.rhsElements(), vec);
      }
    }
  }

  // ------------------------------------------------------------------
  // Generates the production-name and semantic action tables for the
  // productions, and the corresponding tables for the null productions.
  // Returns the method-call semantic actions, indexed by action number.
  // ------------------------------------------------------------------
  public Vector<SemSpecCall> genSemanticActionTables(PrintStream ps,
      Hashtable<NonTerminal,Vector<String>> typeMap) {
    // Gathers the non-terminals, then gives each one that canBeEmpty a null-production index in
    // gathering order; the indexes must exist before the tables are printed because action entries
    // refer to them. Method-call specs get action numbers on first sight, and an equal spec found
    // by indexOf reuses the earlier number, across both the production and null-production tables.
    Vector<SemSpecCall> rtnVal = new Vector<SemSpecCall>();
    Vector<NonTerminal> allNts = new Vector<NonTerminal>();
    for (NonTerminal nt : NonTerminal.instances()) {
      allNts.add(nt);
    }
    for (Production p  : productions) {
      addNts(p.rhsElements(), allNts);
    }
    Vector<NonTerminal> nullNts = new Vector<NonTerminal>();
    for (NonTerminal nt : allNts) {
      if (nt.canBeEmpty()) {
        nt.setNullProductionActionTableIndex(nullNts.size());
        nullNts.add(nt);
      }
    }


    ps.println("public String[] getActionProdNameTable() { return actionProdNameTable; }");
    ps.println("private String[] actionProdNameTable = {");
    int prodNum2 = -1;
    for (Production prod : productions) {
      prodNum2++;
      // The name comes from the last element when that is a SemSpecCall, and is empty otherwise;
      // there is one row per production, in array order.
      RhsElement lastRhe = prod.getRhsAt(prod.rhsLength()-1);
      String prodName;
      if (lastRhe instanceof SemSpecCall) {
        prodName = ((SemSpecCall)lastRhe).getProdName();
      } else {
        prodName = "";
      }
      ps.println(StringHelper.asJavaStringLiteral(prodName) + "," +
          Main.ifVerbose(" // " + prodNum2));
    }
    ps.println("};");


    ps.println("public int[][] getActionTable() { return actionTable; }");
    ps.println("private int[][] actionTable = {");
    int prodNum = -1;
    for (Production prod : productions) {
      prodNum++;
      ps.println("    {" +
          Main.ifVerbose(" // " + prodNum + ": " + prod));
      // Elements are walked right to left: a terminal discards one position and moves one object
      // to push-back, a non-terminal discards one position and moves its object count, and a
      // null-non-terminal marker runs that non-terminal's null-production entry.
      for (int i = prod.rhsLength()-2; i >= 0; i--) { // Skip the trailing semantic action
        RhsElement rhe = prod.getRhsAt(i);
        if (rhe.isTerminal()) {
          emitPopPosAndDiscard(ps,1);
          emitPopToPushBack(ps,1);
        } else if (rhe.isNonTerminal()) {
          emitPopPosAndDiscard(ps,1);
          int thisSize = numObjectsForNt((NonTerminal)rhe, typeMap);
          emitPopToPushBack(ps,thisSize);
        } else if (rhe.isSemSpecNullNt()) {
          emitNullProductionAction(ps, rhe.getNonTerminal().getNullProductionActionTableIndex());
        }
      }
      RhsElement lastElement = prod.getRhsAt(prod.rhsLength()-1);
      // One opcode follows for the final action. For =append with four right-hand objects, two
      // lists and two items, emitAppend gets count/2 = 2.
      if (lastElement.isSpecialPass()) {
        // Do nothing
      }
      else if (lastElement.isSpecialVoid()) {
        // =void drops every right-hand object from push-back.
        int count = numSymbolRhsObjects(prod, typeMap, true);
        emitPopAndDiscardFromPushback(ps,count);
      }
      else if (lastElement.isSpecialText()) {
        // =text emits the string-concatenation opcode over all right-hand objects.
        int count = numSymbolRhsObjects(prod, typeMap, true);
        emitStringConcat(ps,count);
      }
      else if (lastElement.isSpecialPos()) {
        // =pos emits the duplicate-top opcode and then moves one object to push-back.
        emitTopDuple(ps);
        emitPopToPushBack(ps,1);
      }
      else if (lastElement.isSpecialNull()) {
        // =null drops the right-hand objects, then emits the null-pointer opcode sized for the
        // left-hand side.
        int count = numSymbolRhsObjects(prod, typeMap, true);
        int thisSize = numObjectsForNt(prod.getLhs(), typeMap);
        emitPopAndDiscardFromPushback(ps,count);
        emitNullPointer(ps,thisSize);
      }
      else if (lastElement.isSpecialEmptyList()) {
        int count = numSymbolRhsObjects(prod, typeMap, true);
        int thisSize = numObjectsForNt(prod.getLhs(), typeMap);
        emitPopAndDiscardFromPushback(ps,count);
        if (thisSize > 0)
          emitEmptyList(ps,thisSize);
      }
      else if (lastElement.isSpecialSingleList()) {
        int count = numSymbolRhsObjects(prod, typeMap, true);
        if (count > 0)
          emitSingleList(ps,count);
      }
      else if (lastElement.isSpecialAppend()) {
        int count = numSymbolRhsObjects(prod, typeMap, true);
        if (count > 0)
          emitAppend(ps,count/2);
      }
      else if (lastElement.isSpecialPrepend()) {
        int count = numSymbolRhsObjects(prod, typeMap, true);
        if (count > 0)
          emitPrepend(ps,count/2);
      }
      else if (lastElement.isSpecial()) {
        // Do nothing
      }
      else if (lastElement.isSemSpecCall()) {
        SemSpecCall ss = (SemSpecCall)lastElement;
        // A negative number means the spec is not yet numbered; numbering on first use keeps
        // methodCall parameters dense from 0.
        if (ss.getActionNum() < 0) {
          int idx = rtnVal.indexOf(ss);
          if (idx < 0) {
            ss.setActionNum(rtnVal.size());
            rtnVal.add(ss);
          } else {
            ss.setActionNum(idx);
          }
        }
        emitMethodCall(ps,ss.getActionNum());
      }
      ps.println("    },");
    }
    ps.println("};");


    ps.println("public String[] getNullProdNameTable() { return nullProdNameTable; }");
    ps.println("private String[] nullProdNameTable = {");
    for (int j = 0; j < nullNts.size(); j++) {
      NonTerminal nt = nullNts.get(j);
      Production prod = nt.emptyProd();
      String prodName;
      // A non-terminal with no emptyProd gets an empty name here.
      if (prod == null) {
        prodName = "";
      } else {
        RhsElement lastRhe = prod.getRhsAt(prod.rhsLength()-1);
        if (lastRhe instanceof SemSpecCall) {
          prodName = ((SemSpecCall)lastRhe).getProdName();
        } else {
          prodName = "";
        }
      }
      ps.println("    " + StringHelper.asJavaStringLiteral(prodName)+ "," +
          Main.ifVerbose(" // " + nt));
    }
    ps.println("};");

    ps.println("public int[][] getNullProductionActionTable() { return nullActionTable; }");
    ps.println("private int[][] nullActionTable = {");
    for (int j = 0; j < nullNts.size(); j++) {
      NonTerminal nt = nullNts.get(j);
      Production prod = nt.emptyProd();
      ps.println("    {" +
          Main.ifVerbose(" // " + nt));
      // Unlike the main table, the null production is walked left to right, and its final action
      // is handled inside the loop; nested non-terminals run their own null-production entries by
      // index.
      for (int i = 0;i < prod.rhsLength(); i++) {
        RhsElement r = prod.getRhsAt(i);
        if (r.isNonTerminal()) {
          emitNullProductionAction(ps, r.getNonTerminal().getNullProductionActionTableIndex());
        }
        else if (r.isSpecialPass()) {
          // Do nothing
        }
        else if (r.isSpecialText()) {
          int count = numSymbolRhsObjects(prod, typeMap, true);
          emitStringConcat(ps, count);
        }
        else if (r.isSpecialVoid()) {
          int count = numSymbolRhsObjects(prod, typeMap, true);
          emitPopAndDiscardFromPushback(ps,count);
        }
        else if (r.isSpecialPos()) {
          emitTopDuple(ps);
          emitPopToPushBack(ps,1);
        }
        else if (r.isSpecialNull()) {
          int count = numSymbolRhsObjects(prod, typeMap, true);
          int thisSize = numObjectsForNt(prod.getLhs(), typeMap);
          emitPopAndDiscardFromPushback(ps,count);
          emitNullPointer(ps,thisSize);
        }
        else if (r.isSpecialEmptyList()) {
          int count = numSymbolRhsObjects(prod, typeMap, true);
          int thisSize = numObjectsForNt(prod.getLhs(), typeMap);
          emitPopAndDiscardFromPushback(ps,count);
          if (thisSize > 0) {
            emitEmptyList(ps, thisSize);
          }
        }
        else if (r.isSpecialSingleList()) {
          int count = numSymbolRhsObjects(prod, typeMap, true);
          if (count > 0) {
            emitSingleList(ps, count);
          }
        }
        else if (r.isSpecialAppend()) {
          int count = numSymbolRhsObjects(prod, typeMap, true);
          if (count > 0)
            emitAppend(ps, count/2);
        }
        else if (r.isSpecialPrepend()) {
          int count = numSymbolRhsObjects(prod, typeMap, true);
          if (count > 0) {
            emitPrepend(ps, count/2);
          }
        }
        else if (r.isSpecial()) {
          // Do nothing
        }
        else if (r.isSemSpecCall()) {
          SemSpecCall ss = (SemSpecCall)r;
          if (ss.getActionNum() < 0) {
            int idx = rtnVal.indexOf(ss);
            if (idx < 0) {
              ss.setActionNum(rtnVal.size());
              rtnVal.add(ss);
            } else {
              ss.setActionNum(idx);
            }
          }
          emitMethodCall(ps, ss.getActionNum());
        }
      }
      ps.println("    },");
    }
    ps.println("};");
    return rtnVal;
  }

  /**
   * Opcode 6, with the null-production table index as its parameter.
   */
  private void emitNullProductionAction(PrintStream ps, int actionNum) {
    emitNibble(ps, 6, actionNum, "nullProductionAction:" + actionNum);
  }
  /**
   * Printed as the bare value 7, with no parameter bits.
   */
  private void emitTopDuple(PrintStream ps) {
    ps.println("      7" + Main.ifVerbose("/*duplicateTop*/") + ",");
  }
  private void emitPopToPushBack(PrintStream ps, int count) {
    // A zero count emits nothing, so a non-terminal carrying no objects adds no entry.
    if (count == 0) return;
    emitNibble(ps, 0, count, "popToPushBack:" + count);
  }
  private void emitPushFromPushBack(PrintStream ps, int count) {
    if (count == 0) return;
    emitNibble(ps, 2, count, "pushFromPushBack:" + count);
  }
  private void emitPopAndDiscard(PrintStream ps, int count) {
    if (count == 0) return;
    emitNibble(ps, 1, count, "pop:" + count);
  }
  private void emitPopAndDiscardFromPushback(PrintStream ps, int count) {
    if (count == 0) return;
    emitNibble(ps, 3, count, "popOffPushBack:" + count);
  }
  private void emitStringConcat(PrintStream ps, int count) {
    emitNibble(ps, 4, count, "stringConcat:" + count);
  }
  private void emitMethodCall(PrintStream ps, int action) {
    emitNibble(ps, 5, action, "methodCall:" + action);
  }
  private void emitNullPointer(PrintStream ps, int count) {
    emitNibble(ps, 8, count, "nullPointer:" + count);
  }
  private void emitEmptyList(PrintStream ps, int count) {
    emitNibble(ps, 9, count, "emptyList:" + count);
  }
  private void emitSingleList(PrintStream ps, int count) {
    emitNibble(ps, 0xa, count, "singleList:" + count);
  }
  private void emitAppend(PrintStream ps, int count) {
    emitNibble(ps, 0xb, count, "append:" + count);
  }
  private void emitPrepend(PrintStream ps, int count) {
    emitNibble(ps, 0xc, count, "prepend:" + count);
  }
  private void emitPopToPosPushBack(PrintStream ps, int count) {
    if (count == 0) return;
    emitNibble(ps, 0xd, count, "popToPosPushBack:" + count);
  }
  private void emitPushFromPosPushBack(PrintStream ps, int count) {
    if (count == 0) return;
    emitNibble(ps, 0xf, count, "pushFromPosPushBack:" + count);
  }
  private void emitPopPosAndDiscard(PrintStream ps, int count) {
    if (count == 0) return;
    emitNibble(ps, 0xe, count, "popPos:" + count);
  }
  private void emitPopAndDiscardFromPosPushback(PrintStream ps, int count) {
    if (count == 0) return;
    emitNibble(ps, 0x20, count, "popOffPosPushBack:" + count);
  }
  // Emits one action table entry: the parameter shifted above the opcode.
  private void emitNibble(PrintStream ps, int nibble, int param, String comment) {
    // Prints the entry as a Java expression, e.g. methodCall 3 becomes ((3<<5)|0x5), which is 101
    // once the generated class is compiled; the comment text goes through Main.ifVerbose.
    comment = Main.ifVerbose("/*" + comment + "*/");
    ps.println("      (("+param+"<<"+semanticActionOpcodeWidth+")|0x"+Integer.toHexString(nibble)+")" + comment + ",");
  }

  // -------------------------------------------------------------------
  // Number of data objects pushed by the RHS symbols of a production.
  // -------------------------------------------------------------------
  private static int numSymbolRhsObjects(Production p,
      Hashtable<NonTerminal,Vector<String>> typeMap,
      boolean includeNullProds) {
    // Counts one object per terminal, plus the object count of the non-terminal of each element
    // whose getNonTerminal is non-null; with includeNullProds false, null-non-terminal markers are
    // left out, though the calls here all pass true.
    int count = 0;
    for (RhsElement rhe : p.rhsElements()) {
      if (rhe.isTerminal()) {
        count++;
        continue;
      }
      NonTerminal nt = rhe.getNonTerminal();
      if (!includeNullProds && rhe.isSemSpecNullNt()) {
        nt = null;
      }
      if (nt != null)
        count += numObjectsForNt(nt, typeMap);
    }
    return count;
  }

  // Number of data objects a non-terminal produces; falls back on one
  // of its "=pass" productions if its type is unknown.
  private static int numObjectsForNt(NonTerminal nt, 
      Hashtable<NonTerminal,Vector<String>> typeMap) {
    // With no type-map entry, the size is taken from the first =pass production found, since =pass
    // makes the left-hand side carry exactly the right-hand objects; -1 is returned when there is
    // none.
    Vector<String> types = typeMap.get(nt);
    if (types != null) return types.size();
    for (Production prod : nt.productions()) {
      if (prod.getRhsAt(prod.rhsLength()-1).isSpecialPass()) {
        return numSymbolRhsObjects(prod, typeMap, true);
      }
    }
    System.err.println("error: cannot find type-size for non-terminal "+ nt);
    return -1;
  }

  /**
   * Combines several emptiness and first-set analyses, then builds for each non-terminal the set
   * of symbols it implies and the set it excludes. Both sets only grow during a fixed point, and
   * the result is stored as implication sets with excluded symbols wrapped in Negation.
   */
  public void computeImplicationSets(ErrorMsg errorMsg) {
    HashSet<NonTerminal> generatesNonEmpty = nonEmptyNTs();
    HashSet<NonTerminal> generatesUnconditionalEmpty = unconditionallyEmptyNTs();
    HashSet<NonTerminal>[] emptyAnalysis = doEmptyAnalysis(errorMsg);
    HashSet<NonTerminal> generatesSomeEmpty = emptyAnalysis[0];
    Hashtable<NonTerminal, HashSet<Terminal>> terminalFirstMap =
      computeTerminalFirstsOnOriginalGrammar(generatesSomeEmpty);
    Hashtable<NonTerminal, HashSet<Symbol>> unencumberedFirsts =
      computeUnencumberedFirstsOnOriginalGrammar(generatesUnconditionalEmpty);
    HashSet<NonTerminal> singletonOnlySet = singletonOnlyNTs(generatesUnconditionalEmpty,
                                                             generatesNonEmpty);
    // Base elements of every symbol; these are the candidates tested against each non-terminal in
    // the main loop.
    HashSet<Symbol> basicSymbols = new HashSet<Symbol>();
    for (Symbol sym : Symbol.allInOrder()) {
      for (RhsElement t : sym.baseElements()) {
        basicSymbols.add((Symbol)t);
      }
    }
    // case5Singles counts negations as good empties and uses the maybe-empty set; case4Singles
    // counts only unconditionally empty symbols and also looks inside double negations.
    Hashtable<NonTerminal,HashSet<Symbol>> case5Singles =
      computeDirectSingles(false, generatesSomeEmpty, false);
    Hashtable<NonTerminal,HashSet<Symbol>> case4Singles =
      computeDirectSingles(true, generatesUnconditionalEmpty, true);

    // Extension of case 4 to transitive closure
    boolean changed = true;
    // If a non-terminal's singles include another non-terminal, that one's singles are added too:
    // A with {B} and B with {'x'} gives A {B, 'x'}. New elements are gathered first because mySet
    // cannot grow while it is iterated.
    while (changed) {
      changed = false;
      for (NonTerminal nt2 : case4Singles.keySet()) {
        HashSet<Symbol> mySet = case4Singles.get(nt2);
        Vector<Symbol> newElements = new Vector<Symbol>();
        for (Symbol s : mySet) {
          HashSet<Symbol> otherSet = case4Singles.get(s);
          if (otherSet != null) {
            for (Symbol nt4 : otherSet) {
              if (!mySet.contains(nt4)) {
                newElements.add(nt4);
              }
            }
          }
        }
        if (!newElements.isEmpty()) {
          mySet.addAll(newElements);
          changed = true;
        }
      }
    }

    // positiveMap holds, for each non-terminal, the symbols it positively
    // implies; negativeMap those it negatively implies.
    Hashtable<NonTerminal, HashSet<Symbol>> positiveMap =
      new Hashtable<NonTerminal, HashSet<Symbol>>(3);
    Hashtable<NonTerminal, HashSet<Symbol>> negativeMap =
      new Hashtable<NonTerminal, HashSet<Symbol>>(3);
    // Each non-terminal implies itself and starts with no exclusions.
    for (NonTerminal nt : NonTerminal.instances()) {
      HashSet<Symbol> mySet = new HashSet<Symbol>(3);
      mySet.add(nt);
      positiveMap.put(nt, mySet);
      negativeMap.put(nt, new HashSet<Symbol>(3));
    }
    for (NonTerminal nt1 : NonTerminal.instances()) {
      if (generatesSomeEmpty.contains(nt1)) continue;

      // Two non-terminals that cannot generate empty and share no
      // first terminal exclude each other.
      HashSet<RhsElement> firsts1 = new HashSet<RhsElement>();
      for (Terminal ta : terminalFirstMap.get(nt1)) {
        firsts1.add(ta);
      }

      // Over the outer loop each pair is tried in both orders; this turn fills only nt2's set, and
      // the opposite direction comes when the roles swap. The skip avoids retesting a pair already
      // recorded.
      for (NonTerminal nt2 : NonTerminal.instances()) {
        if (nt1.equals(nt2)) continue;
        if (generatesSomeEmpty.contains(nt2)) continue;
        if (negativeMap.get(nt2).contains(nt1)) continue;
        boolean foundCommonTerminal = false;
        for (Terminal ta : terminalFirstMap.get(nt2)) {
          if (firsts1.contains(ta)) {
            foundCommonTerminal = true; break;
          }
        }
        if (!foundCommonTerminal) {
          negativeMap.get(nt2).add(nt1);
        }
      }
    }
    // Seeds positive sets from singleton-only non-terminals: sym gets nt added unless nt already
    // implies sym, or sym has direct singles and one of them is not among nt's unencumbered
    // firsts.
    for (NonTerminal nt : NonTerminal.instances()) {
      for (NonTerminal sym : NonTerminal.instances()) {
        if (!positiveMap.get(nt).contains(sym) &&
            singletonOnlySet.contains(sym)) {
          // Skip unless all of sym's direct singles start nt.
          HashSet<Symbol> directSingles = case5Singles.get(sym);
          if (directSingles != null) {
            HashSet<Symbol> ntFirsts = unencumberedFirsts.get(nt);
            boolean allSinglesAreFirsts = true;
            for (Symbol single : directSingles) {
              if (!ntFirsts.contains(single)) {
                allSinglesAreFirsts = false;
                break;
              }
            }
            if (!allSinglesAreFirsts) {
              continue;
            }
          }
          positiveMap.get(sym).add(nt);
        }
      }
    }
    // Main fixed point: for every non-terminal and basic symbol, tries to add the symbol to the
    // positive and the negative set; each addition sets changed, and sets only grow, so the loop
    // ends.
    changed = true;
    while (changed) {
      changed = false;
      for (NonTerminal nt : NonTerminal.instances()) {
        HashSet<Symbol> ntsPosSet = positiveMap.get(nt);
        HashSet<Symbol> ntsNegSet = negativeMap.get(nt);
        for (Symbol sym : basicSymbols) {
          if (!ntsPosSet.contains(sym)) {
            // Every production must reach sym (or a non-terminal implying
            // it) before an element that must generate something else.
            boolean symGeneratesCleanEmpty = generatesUnconditionalEmpty.contains(sym);
            boolean satisfies = true;
            if (!symGeneratesCleanEmpty) {
              for (Production p : nt.productions()) {
                if (!satisfies) break;
                // Scans each production from the left, reading a double negation !!X whose X
                // implies sym as X. Reaching sym, a non-terminal implying sym, or nt itself
                // accepts the production; any other plain terminal or non-terminal first rejects
                // it, as does running off the end. Single negations and specs are passed over.
                for (int i = 0; ; i++) {
                  if (i == p.rhsLength()) {
                    satisfies = false;
                    break;
                  }
                  RhsElement rhsEl = p.getRhsAt(i);
                  RhsElement rhsSym = rhsEl;
                  if (rhsEl.isNegation()) {
                    RhsElement sub1 = ((Negation)rhsEl).getSubExp();
                    if (sub1.isNegation()) {
                      RhsElement theElement = ((Negation)sub1).getSubExp();
                      if (positiveMap.get(theElement).contains(sym)) {
                        rhsSym = theElement;
                      }
                    }
                  }
                  if (rhsSym.isTerminal()) {
                    if (rhsSym.equals(sym)) break; // Next production
                    if (rhsEl.isTerminal() || (rhsEl.isSymbol() && generatesNonEmpty.contains(rhsEl))) {
                      satisfies = false;
                      break;
                    }
                  }
                  else if (rhsSym.isNonTerminal()) {
                    NonTerminal nt2 = (NonTerminal)rhsSym;
                    if (positiveMap.get(nt2).contains(sym) || nt2.equals(nt)) break; // Next production
                    if (rhsEl.isSymbol()) {
                      satisfies = false;
                      break;
                    }
                  }
                }
              }
            }
            // Fallbacks: nt implies sym through a non-terminal that nt already implies, or because
            // nt is one of sym's case4 singles.
            if (!satisfies) {
              for (Symbol intermediate : ntsPosSet) {
                if (intermediate.isNonTerminal()) {
                  if (positiveMap.get(intermediate).contains(sym)) {
                    satisfies = true;
                    break;
                  }
                }
              }
            }
            if (!satisfies) {
              HashSet<Symbol> singles = case4Singles.get(sym);
              if (singles != null) {
                if (singles.contains(nt)) {
                  satisfies = true;
                }
              }
            }
            if (satisfies) {
              ntsPosSet.add(sym);
              changed = true;
            }
          }
          if (!ntsNegSet.contains(sym)) {
            // Every production must reach a negation excluding sym before
            // a symbol that must generate something.
            boolean satisfies = true;
            // A production is accepted at the first negation !X where sym is a non-terminal
            // implying X, or where sym and X are intersecting terminals; a terminal or
            // input-producing symbol before that rejects it, as does running off the end.
            for (Production p : nt.productions()) {
              if (!satisfies) break;
              for (int i = 0; ; i++) {
                if (i == p.rhsLength()) {
                  satisfies = false;
                  break;
                }
                RhsElement rhsEl = p.getRhsAt(i);
                RhsElement negRhs = null;
                if (rhsEl.isNegation()) {
                  negRhs = ((Negation)rhsEl).getSubExp();
                }
                if (rhsEl.isTerminal() || (rhsEl.isSymbol() && generatesNonEmpty.contains(rhsEl))) {
                  satisfies = false;
                  break;
                }
                if (negRhs != null && negRhs.isSymbol()) {
                  if (sym.isNonTerminal()) {
                    if (positiveMap.get(sym).contains(negRhs)) {
                      break;
                    }
                  } else if (negRhs.isTerminal()) {
                    Terminal symTerminal = (Terminal)sym;
                    Terminal neg = (Terminal)negRhs;
                    if (symTerminal.intersects(neg)) {
                      break;
                    }
                  }
                }
              }
            }
            // Fallback: a non-terminal sym is excluded when it implies something nt already
            // excludes.
            if (!satisfies && sym.isNonTerminal()) {
              for (Symbol x : ntsNegSet) {
                if (positiveMap.get(sym).contains(x)) {
                  satisfies = true; break;
                }
              }
            }
            // The exclusion is recorded both ways when sym is a non-terminal.
            if (satisfies) {
              ntsNegSet.add(sym);
              if (sym.isNonTerminal()) {
                negativeMap.get(sym).add(nt);
              }
              changed = true;
            }
          }
        }
      }
    }

    // Each final set holds every implied symbol as is and every excluded symbol wrapped in a new
    // Negation.
    for (NonTerminal nt : NonTerminal.instances()) {
      HashSet<RhsElement> setToAssign = new HashSet<RhsElement>();
      setToAssign.addAll(positiveMap.get(nt));
      for (Symbol nSym : negativeMap.get(nt)) {
        setToAssign.add(new Negation(nSym));
      }
      nt.setImplicationSet(setToAssign);
    }
  }

  // Returns the non-terminals none of whose productions contains a
  // negation, and each of whose productions has exactly one symbol
  // apart from non-terminals that only generate empty.
  private HashSet<NonTerminal> singletonOnlyNTs(HashSet<NonTerminal> generatesUnconditionalEmpty,
                                                HashSet<NonTerminal> generatesSomeNonEmpty) {
    // A non-terminal with no productions qualifies, as nothing sets nixed. Trace: A ::= B 'x' =f,
    // with B unconditionally empty and never non-empty, counts 2 symbols and 1 totally empty one,
    // so it passes; A ::= 'x' 'y' counts 2 and 0 and fails; any negation fails it at once.
    HashSet<NonTerminal> rtnVal = new HashSet<NonTerminal>();
    for (NonTerminal nt : NonTerminal.instances()) {
      boolean nixed = false;
      EACH_PROD:
      for (Production p : nt.productions()) {
        int numSymbols = 0;
        int numTotallyEmptyNTs = 0;
        for (RhsElement rhe : p.rhsElements()) {
          if (rhe.isNegation()) {
            nixed = true;
            break EACH_PROD;
          } else if (rhe.isTerminal()) {
            numSymbols++;
          } else if (rhe.isNonTerminal()) {
            numSymbols++;
            if (generatesUnconditionalEmpty.contains(rhe) &&
                !generatesSomeNonEmpty.contains(rhe)) {
              numTotallyEmptyNTs++;
            }
          }
        }
        if (numTotallyEmptyNTs + 1 != numSymbols) {
          nixed = true;
        }
      }
      if (!nixed) rtnVal.add(nt);
    }
    return rtnVal;
  }

  // Maps each non-terminal to the symbols that can be the single
  // element matched by one of its productions, all other elements
  // giving a good empty. If "unencumberedOnly" is true, negations do
  // not count as giving a good empty. If "includeDoubleNegations" is
  // true, the symbol inside a double negation is also collected.
  private Hashtable<NonTerminal,HashSet<Symbol>>
  computeDirectSingles(boolean unencumberedOnly, HashSet<NonTerminal> generatesEmpty,
      boolean includeDoubleNegations) {
    // Candidates collect in rheElements; an element that does not give a good empty clears them,
    // and after the first such element nothing more is added. Trace A ::= B 'x' C with B and C
    // good empties: B is added, 'x' clears and is added, C is not, giving {'x'}; if C also blocks,
    // the set ends empty. Semantic specs always give a good empty.
    Hashtable<NonTerminal,HashSet<Symbol>> rtnVal = new Hashtable<NonTerminal,HashSet<Symbol>>();
    for (NonTerminal nt : NonTerminal.instances()) {
      for (Production p : nt.productions()) {
        Vector<Symbol> rheElements = new Vector<Symbol>();
        boolean addMoreElements = true;
        for (RhsElement rhe : p.rhsElements()) {
          boolean givesGoodEmpty = false;
          Symbol theSymbol = null;
          if (rhe.isNegation()) {
            Negation asNeg = (Negation)rhe;
            if (!unencumberedOnly) {
              givesGoodEmpty = true;
            }
            if (includeDoubleNegations) {
              if (asNeg.getSubExp().isNegation()) {
                // The inside of a double negation is cast to Symbol, so it must be one.
                theSymbol = (Symbol)((Negation)((Negation)rhe).getSubExp()).getSubExp();
              }
            }
          }
          else if (rhe.isSymbol()) {
            theSymbol = (Symbol)rhe;
            givesGoodEmpty = generatesEmpty.contains(rhe);
          }
          else {
            givesGoodEmpty = true;
          }
          if (!givesGoodEmpty) {
            rheElements.clear();
          }
          if (addMoreElements && theSymbol != null) {
            rheElements.add(theSymbol);
          }
          addMoreElements &= givesGoodEmpty;
        }
        HashSet<Symbol> thisSet = rtnVal.get(nt);
        if (thisSet == null) {
          thisSet = new HashSet<Symbol>();
          rtnVal.put(nt,thisSet);
        }
        thisSet.addAll(rheElements);
      }
    }
    return rtnVal;
  }

  /**
   * Shared instance whose reverseVector is used by unifyTypes and helpDetermineTypeForRhs.
   */
  static final Helper<String> helper = new Helper<String>();

}
