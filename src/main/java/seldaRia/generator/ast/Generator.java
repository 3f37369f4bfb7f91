/*
 * Builds the parser's state machine from the grammar rooted at the start nonterminal and writes
 * each state's table row. generate runs in a fixed order: it registers the end-of-file and
 * nt-termination symbols, closes every nonterminal, and stores first lists, singleton data and
 * follow lists on each NonTerminal. It then grows item sets from the start state until no state is
 * new or changed, numbers the kept states and checks for negation cycles. printItemSet encodes one
 * numbered state into a table stream and a diagnostics stream, adding to a static conflict counter
 * that all instances share. expandedProds is a separate static pass that rewrites productions
 * using the empty, non-empty and grounded nonterminal sets.
 */
package seldaRia.generator.ast;

import java.io.PrintStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import seldaRia.generator.errorMsg.ErrorMsg;
import seldaRia.generator.main.Main;
import seldaRia.generator.util.Bag;

/**
 * Class to encapsulate the algorithms used in generating the LALR table
 * for the parser. 
 */

public class Generator
{
  /**
   * Static, so conflicts from every Generator and every printItemSet call add up here; nothing in
   * this class resets it.
   */
  private static int numConflicts = 0;

  static final boolean PRINT_LALR = false;

  static final boolean TERMS_ONLY = false;

  /**
   * Root nonterminal: its productions seed the start state with an end-of-file lookahead, and its
   * follow set is seeded with end-of-file.
   */
  private NonTerminal startSymbol;

  public Generator(NonTerminal s)
  {
    startSymbol = s;
  }

  /**
   * Only counts the conflict; the conflict text itself is written to the diagnostics stream by
   * printItemSet.
   */
  private static void registerConflict(ErrorMsg errorMsg)
  {
    numConflicts++;
  }

  /**
   * Total conflicts counted so far by printItemSet, across all states and instances.
   */
  public static int numConflicts()
  {
    return numConflicts;
  }

  /**
   * Generates the parse table.
   */
  public Vector<ItemSet> generate(ErrorMsg errorMsg)
  {
    // Both sentinel symbols are registered before any grammar analysis, so they exist when follow
    // lists and table rows refer to them.
    Symbol eofSym = Terminal.eofSymbol();
    eofSym.registerSymbol();
    Symbol nttSym = Terminal.ntTerminationSymbol();
    nttSym.registerSymbol();
    // One-element lookahead sequence given to every start item, so the start state reduces only at
    // end of input.
    RhsElement[] topLookahead = new RhsElement[] { eofSym };

    // Each nonterminal is closed before first lists are computed from its productions.
    closeNTs();

    // The order matters to the NonTerminal objects: first lists are stored first, then singleton
    // state, then follow lists.
    computeFirstLists();
    computeSingletonStatus(errorMsg);

    computeFollowLists();

    // Maps a kernel with lookaheads stripped to the first state seen with that kernel, so LR
    // states differing only in lookahead are found under one key (LALR merging).
    Hashtable<Set<Item>,ItemSet> lalrMap = new Hashtable<Set<Item>,ItemSet>();

    // The start state holds one item per production of the start symbol, each with the end-of-file
    // lookahead; it is marked closed before expansion.
    ItemSet startItemSet = new ItemSet();

    Iterator<Production> it = startSymbol.productions().iterator();
    while (it.hasNext())
    {
      Production prod = it.next();
      Item startItem = new Item(prod, topLookahead);
      startItemSet.addItem(startItem);
    }
    startItemSet.setClosed();

    // completedItemSets holds states already expanded; newItemSets holds states found in the
    // current round; modifiedItemSets holds expanded states whose contents changed and must be
    // expanded again.
    HashSet<ItemSet> completedItemSets = new HashSet<ItemSet>(3);
    HashSet<ItemSet> newItemSets = new HashSet<ItemSet>(3);
    HashSet<ItemSet> modifiedItemSets = new HashSet<ItemSet>(3);
    newItemSets.add(startItemSet);

    // Fixpoint loop: it stops only when a round finds no new states and, in LALR mode, no state
    // changed.
    while (!newItemSets.isEmpty() || !modifiedItemSets.isEmpty())
    {
      // The working set is the old new-set object; newItemSets is replaced below, so successors
      // found during this round are collected separately and do not disturb the iteration.
      HashSet<ItemSet> workingItemSets = newItemSets;
      HashSet<ItemSet> changedItemSets = new HashSet<ItemSet>();

      // In LALR mode changed states are re-expanded in the same round as new ones, which lets
      // widened lookaheads spread onward.
      if (ItemSet.doLalr)
      {
        workingItemSets.addAll(modifiedItemSets);
        modifiedItemSets.clear();
      }

      newItemSets = new HashSet<ItemSet>(3);

      Iterator<ItemSet> isIt = workingItemSets.iterator();

      while (isIt.hasNext())
      {
        ItemSet is = isIt.next();
        completedItemSets.add(is);
        // Expansion may widen lookaheads; any state changed that way is added to changedItemSets.
        is.expandBeyondKernel(errorMsg,changedItemSets);

        // Gives one successor state per element the state can move on.
        Hashtable<RhsElement,ItemSet> stateMap = is.getStateMap(false,changedItemSets);

        Iterator<ItemSet> it2 = stateMap.values().iterator();
        while (it2.hasNext())
        {
          ItemSet is2 = it2.next();
          if (ItemSet.doLalr)
          {
            // A successor is queued only if no state with the same bare kernel exists yet;
            // otherwise it is not queued here, and states whose contents grew are picked up
            // through changedItemSets after the round.
            HashSet<Item> bare = is2.bareKernelItems();
            ItemSet existing = lalrMap.get(bare);
            if (existing == null) // not seen before
            { 
              lalrMap.put(bare,is2);
              newItemSets.add(is2);
            }
          }
          else // just ordinary LR case
          {
            // In plain LR mode, states are compared as whole sets, lookaheads included, so states
            // that differ only in lookahead stay separate.
            if (!completedItemSets.contains(is2))
            {  
              newItemSets.add(is2);
            }
          }
        }
        // The compact form is taken only after the successors have been computed from this state.
        is.moveToCompactRep();
      }

      if (ItemSet.doLalr)
      {
        // Changed states leave the completed set and go to modifiedItemSets, so the next round
        // expands them again and passes on the new lookaheads.
        isIt = changedItemSets.iterator();
        while (isIt.hasNext())
        {
          ItemSet updated = isIt.next();
          completedItemSets.remove(updated);
          modifiedItemSets.add(updated);
        }
      }
    } // end outer while

    // keep only the start state and states that are not a unique post-reduction

    HashSet<ItemSet> minSet = new HashSet<ItemSet>(3);
    Iterator<ItemSet> isIt = completedItemSets.iterator();
    while (isIt.hasNext())
    {
      ItemSet is = isIt.next();
      minSet.add(is);
    }

    // The start state is always put at index 0 and so becomes state 0; the check below keeps it
    // from being added twice.
    Vector<ItemSet> isVec = new Vector<ItemSet>();
    isVec.add(startItemSet);
    isIt = minSet.iterator();
    while (isIt.hasNext())
    {
      ItemSet is = isIt.next();
      // A state is dropped when getPostReductionIfUnique gives anything other than -1, which the
      // comment above describes as a unique post-reduction.
      if (is != isVec.elementAt(0) && is.getPostReductionIfUnique() == -1) 
      {
        isVec.add(is);
      }
    }

    // State numbers are vector positions; apart from state 0, the order comes from HashSet
    // iteration.
    for (int i = 0; i < isVec.size(); i++)
    {
      isVec.elementAt(i).setStateNum(i);
    }

    // Runs on the numbered, kept states only and reports through errorMsg.
    checkNegationCircularities(isVec,errorMsg);

    return isVec;
  }

  /**
   * For each state, walks breadth-first over the states reached through negation-keyed actions,
   * taking the first action of each negation key as the target state. buddies holds every state
   * seen so far. Reaching a state that has already been seen ends that branch. When a negation
   * move from some reached state leads back to the starting state, every negated nonterminal in
   * that state's keys is reported as a circularity.
   */
  private void checkNegationCircularities(Vector<ItemSet> isVec,ErrorMsg errorMsg)
  {
    Iterator<ItemSet> it = isVec.iterator();
    while (it.hasNext())
    {
      ItemSet is = it.next();
      HashSet<ItemSet> buddies = new HashSet<ItemSet>();
      HashSet<ItemSet> newBuddies = new HashSet<ItemSet>();
      buddies.add(is);
      newBuddies.add(is);
      while (!newBuddies.isEmpty())
      {
        HashSet<ItemSet> workingBuddies = newBuddies;
        newBuddies = new HashSet<ItemSet>();
        Iterator<ItemSet> it2 = workingBuddies.iterator();
        while (it2.hasNext())
        {
          ItemSet is2 = it2.next();
          Hashtable<RhsElement,VectorSimple<TableAction>> actionMap = is2.getActionMap();
          // A state without an action map is treated as having no moves.
          Set<RhsElement> s = (actionMap == null ? new HashSet<RhsElement>() : actionMap.keySet());
          Iterator<RhsElement> it3 = s.iterator();
          while (it3.hasNext())
          {
            RhsElement key = it3.next();
            // Only negation keys are followed; ordinary symbol moves are ignored by this check.
            if (key.isNegation())
            {
              ItemSet is3 = (ItemSet)actionMap.get(key).get(0);
              if (!buddies.contains(is3))
              {
                newBuddies.add(is3);
              }
              else 
              {
                if (is3.equals(is))
                {
                  // Every key of this state is cast to Negation, so the check relies on a state
                  // with a negation key having only negation keys.
                  Iterator<RhsElement> it4 = actionMap.keySet().iterator();
                  while (it4.hasNext())
                  {
                    RhsElement key2 = it4.next();
                    RhsElement sub = ((Negation)key2).getSubExp();
                    if (sub.isNonTerminal())
                    {
                      errorMsg.error(-1,"Negation-circularity involving: "+sub);
                    }
                  }
                }
              }
            }
          }
        }
        // The walk ends when a round reaches no state that has not been seen.
        buddies.addAll(newBuddies);
      }
    }
  }

  /**
   * Counts closed item sets by walking their iterator.
   */
  public static int itemSetCount()
  {
    int count = 0;
    Iterator<ItemSet> it = ItemSet.allClosedInstances().iterator();
    while (it.hasNext())
    {
      count++;
      it.next();
    }
    return count;
  }

  /**
   * Calls close on every registered nonterminal; generate needs this done before first lists.
   */
  private void closeNTs()
  {
    Iterator<NonTerminal> it = NonTerminal.instances().iterator();
    while (it.hasNext())
    {
      NonTerminal nt = it.next();
      nt.close();
    }
  }

  /**
   * Fixpoint: a nonterminal joins the set when one of its productions has only elements already in
   * the set, so an empty right-hand side qualifies in the first pass. Example: with A -> (empty)
   * and B -> A A, A is added and then B, in the same pass if B comes later in the iteration,
   * otherwise in the next one. With errorMsg null the set is only computed; otherwise the chosen
   * empty production is recorded on the nonterminal.
   */
  private static HashSet<NonTerminal> findEmptyNTs(ErrorMsg errorMsg)
  {
    HashSet<NonTerminal> rtnVal = new HashSet<NonTerminal>(3);

    boolean changed = true;
    while (changed)
    {
      changed = false;
      Iterator<NonTerminal> it = NonTerminal.instances().iterator();
      while (it.hasNext())
      {
        NonTerminal nt = it.next();
        if (!rtnVal.contains(nt))
        {
          Iterator<Production> it2 = nt.productions().iterator();
          while (it2.hasNext())
          {
            Production p = it2.next();

            boolean stillEmpty = true;

            Iterator<RhsElement> it3 = p.rhsElements().iterator();
            while (it3.hasNext())
            {
              RhsElement s = it3.next();
              // Terminals, negations and any nonterminal not yet known to be empty all end this
              // production's check.
              if (s.isTerminal() || !rtnVal.contains(s))
              {
                stillEmpty = false;
                break;
              }
            }

            if (stillEmpty)
            {
              rtnVal.add(nt);
              // The production loop does not stop after the nonterminal is added, so a second
              // empty production in the same pass meets canBeEmpty() already true and raises the
              // ambiguity error.
              if (errorMsg != null)
              {
                if (nt.canBeEmpty())
                  errorMsg.error(-1,"ambiguious grammar: non-terminal "+nt+" can generate the empty string in more than one way");
                nt.setInEmpty(p);
              }
              changed = true;
            }
          }
        }
      }
    }
    // The result is also printed to standard output as a // line.
    System.out.println("// empties: "+rtnVal);

    return rtnVal;
  }

  /**
   * Fixpoint over grounded nonterminals only: a nonterminal joins when some production contains a
   * terminal or a nonterminal already in the set. Negations never count. Example: with A -> x and
   * B -> A, A is added and then B.
   */
  private static HashSet<NonTerminal> findNonemptyNTs()
  {
    HashSet<NonTerminal> rtnVal = new HashSet<NonTerminal>(3);

    // Nonterminals that are not grounded are never marked non-empty.
    HashSet<NonTerminal> grounded = findGroundedNTs();

    boolean changed = true;
    while (changed)
    {
      changed = false;
      Iterator<NonTerminal> it = NonTerminal.instances().iterator();
      while (it.hasNext())
      {
        NonTerminal nt = it.next();
        if (!grounded.contains(nt))
          continue;
        if (!rtnVal.contains(nt))
        {
          Iterator<Production> it2 = nt.productions().iterator();
          while (it2.hasNext())
          {
            Production p = it2.next();

            boolean foundNonEmpty = false;

            Iterator<RhsElement> it3 = p.rhsElements().iterator();
            while (it3.hasNext())
            {
              RhsElement s = it3.next();
              if (s.isTerminal() || rtnVal.contains(s))
              {
                foundNonEmpty = true;
                break;
              }
            }

            if (foundNonEmpty)
            {
              rtnVal.add(nt);
              changed = true;
              // One qualifying production is enough, so the rest of this nonterminal's productions
              // are skipped.
              break; // the iterator
            }
          }
        }
      }
    }
    System.out.println("// non-empties: "+rtnVal);

    return rtnVal;
  }

  /**
   * Fixpoint: a nonterminal is grounded once some production has only grounded nonterminals;
   * terminals and negations are ignored. An empty right-hand side or an all-terminal one grounds
   * it in the first pass. A nonterminal whose productions all refer back to ungrounded
   * nonterminals never joins.
   */
  private static HashSet<NonTerminal> findGroundedNTs()
  {
    HashSet<NonTerminal> rtnVal = new HashSet<NonTerminal>(3);

    boolean changed = true;
    while (changed)
    {
      changed = false;
      Iterator<NonTerminal> it = NonTerminal.instances().iterator();
      while (it.hasNext())
      {
        NonTerminal nt = it.next();
        if (!rtnVal.contains(nt))
        {
          Iterator<Production> it2 = nt.productions().iterator();
          while (it2.hasNext())
          {
            Production p = it2.next();

            boolean groundedSoFar = true;

            Iterator<RhsElement> it3 = p.rhsElements().iterator();
            while (it3.hasNext())
            {
              RhsElement s = it3.next();
              // One nonterminal that is not yet grounded is enough to stop this production's
              // check.
              if (s.isNonTerminal() && !rtnVal.contains(s))
              {
                groundedSoFar = false;
                break;
              }
            }

            if (groundedSoFar)
            {
              rtnVal.add(nt);
              changed = true;
              break; // the iterator
            }
          }
        }
      }
    }
    System.out.println("// grounded: "+rtnVal);

    return rtnVal;
  }

  /**
   * Rewrites every nonterminal's productions into lists of right-hand sides with the empty choices
   * worked out. A production that uses an ungrounded nonterminal is dropped. A nonterminal that
   * can only be empty is deleted from the right-hand side. One that can be both empty and
   * non-empty yields two variants, one with it and one without. Variants that end up empty are
   * dropped, and an empty alternative is added once instead if the nonterminal itself can be
   * empty. Ungrounded nonterminals get an empty list.
   */
  public static Hashtable<NonTerminal,Vector<Vector<RhsElement>>> expandedProds()
  {
    Hashtable<NonTerminal,Vector<Vector<RhsElement>>> rtnVal = new Hashtable<NonTerminal,Vector<Vector<RhsElement>>>(3);

    // Called with a null errorMsg, so this pass records nothing on the nonterminals and raises no
    // ambiguity errors.
    HashSet<NonTerminal> empties = findEmptyNTs(null);
    HashSet<NonTerminal> nonEmpties = findNonemptyNTs();

    // Each grounded nonterminal is in empties, in nonEmpties, or in both.
    HashSet<NonTerminal> grounded = new HashSet<NonTerminal>(3);
    grounded.addAll(empties);
    grounded.addAll(nonEmpties);

    Iterator<NonTerminal> it = NonTerminal.instances().iterator();
    while (it.hasNext())
    {
      NonTerminal nt = it.next();
      Vector<Vector<RhsElement>> thisRhsSet = new Vector<Vector<RhsElement>>();
      Iterator<Production> it2 = nt.productions().iterator();
      while (it2.hasNext())
      {
        Production p = it2.next();

        Vector<Vector<RhsElement>> vss = new Vector<Vector<RhsElement>>();
        Vector<RhsElement> orig = new Vector<RhsElement>();
        vss.add(orig);

        Iterator<RhsElement> it3 = p.rhsElements().iterator();
        while (it3.hasNext())
        {
          RhsElement ss = it3.next();
          // An ungrounded nonterminal empties vss, so the expansion loop below does nothing and
          // this production contributes no variants.
          if (ss.isNonTerminal() && !grounded.contains(ss))
          {
            vss = new Vector<Vector<RhsElement>>();
            break;
          }
          orig.add(ss);
        }

        // Walks positions from right to left, so a removal at index i never moves the elements at
        // lower indexes. Every variant therefore still has the original element at each position
        // not yet visited. Example: with a, B, C, where B is empty-only and C can be both: at C
        // the copy a, B is added; at B both variants lose B, giving a, C and a.
        for (int i = p.rhsLength()-1; i >= 0; i--)
        {
          // The size is read before the inner loop, so copies added at this position are not
          // processed again at the same index, where they already lack element i.
          int len = vss.size();
          for (int j = 0; j < len; j++)
          {
            Vector<RhsElement> thisRhs = vss.elementAt(j);
            RhsElement s = thisRhs.elementAt(i);
            if (s.isTerminal())
              continue;
            if (s.isNegation())
              continue;
            // A grounded nonterminal that is not in nonEmpties can only be empty, so it is simply
            // removed.
            if (!nonEmpties.contains(s))
              thisRhs.removeElementAt(i);
            else if (empties.contains(s))
            {  
              // add a new Vector with this element removed
              Vector<RhsElement> newOne = new Vector<RhsElement>();
              newOne.addAll(thisRhs);
              newOne.removeElementAt(i);
              vss.add(newOne);
            }
          }
        }

        // Variants that ended up empty are left out; the empty alternative is added at most once
        // below.
        Iterator<Vector<RhsElement>> it4 = vss.iterator();
        while (it4.hasNext())
        {
          Vector<RhsElement> v = it4.next();
          if (v.size() > 0)
            thisRhsSet.add(v);
        }
      }

      if (empties.contains(nt))
        thisRhsSet.add(new Vector<RhsElement>());
      // Applied last, so an ungrounded nonterminal gets no alternatives even if it was marked
      // empty.
      if (!grounded.contains(nt))
        thisRhsSet = new Vector<Vector<RhsElement>>();
      rtnVal.put(nt,thisRhsSet);
    }

    System.out.println("// modified productions: "+rtnVal);

    return rtnVal;
  }

  /**
   * For each nonterminal, builds every reachable first sequence: the negations in front of the
   * first symbol, followed by that symbol. It starts from each production cut after its first
   * symbol. It then keeps replacing a nonterminal with each of its non-empty productions, and a
   * terminal with each of its base elements, cutting after one symbol again each time. Sequences
   * already seen or self-cancelling are discarded, so the loop ends once a round adds nothing. Two
   * arrays go to setFirsts: sequences of terminals only, and sequences that may still hold
   * nonterminals.
   */
  private void computeFirstLists()
  {
    Iterator<NonTerminal> it = NonTerminal.instances().iterator();
    while (it.hasNext())
    {
      NonTerminal nt = it.next();

      HashSet<Vector<RhsElement>> resultForNtOld = new HashSet<Vector<RhsElement>>(3);
      HashSet<Vector<RhsElement>> resultForNtMid = new HashSet<Vector<RhsElement>>(3);
      HashSet<Vector<RhsElement>> resultForNtNew = new HashSet<Vector<RhsElement>>(3);

      Iterator<Production> it2 = nt.productions().iterator();

      while (it2.hasNext())
      {
        Production thisProd = it2.next();
        Vector<RhsElement> truncated = new Vector<RhsElement>();
        // limit is 1, or 0 for an empty production, so only negations before the first symbol are
        // kept together with that symbol; an empty production gives an empty sequence.
        int limit = Math.min(1,thisProd.rhsLength());

        int symCount = 0;
        Iterator<RhsElement> it3 = thisProd.rhsElements().iterator();
        while (it3.hasNext())
        {
          if (symCount >= limit)
            break;
          RhsElement el = it3.next();
          if (el.isSymbol())
          {
            truncated.add(el);
            symCount++;
          }
          else if (el.isNegation())
            truncated.add(el);
        }

        resultForNtNew.add(truncated);
        resultForNtOld.add(truncated);
      }

      // resultForNtOld holds every sequence ever produced and resultForNtNew those from the last
      // round; each round expands only the last round's sequences.
      while (!resultForNtNew.isEmpty())
      {
        resultForNtMid = resultForNtNew;
        resultForNtNew = new HashSet<Vector<RhsElement>>(3);

        Iterator<Vector<RhsElement>> vecIt = resultForNtMid.iterator();

        while (vecIt.hasNext())
        {
          Vector<RhsElement> rhs = vecIt.next();  
          for (int i = 0; i < rhs.size(); i++)
          {
            RhsElement s = rhs.elementAt(i);

            if (s.isNonTerminal())
            {
              Iterator<Production> it3 = ((NonTerminal)s).productions().iterator();
              while (it3.hasNext())
              {
                Production thisProd = it3.next();
                Vector<RhsElement> replacement = thisProd.rhsSymbolsAsVector();
                // Empty productions are not substituted, so expansion never passes through an
                // empty choice here.
                if (!replacement.isEmpty())
                {
                  Vector<RhsElement> newRhs = replacedWithElementsAndTruncate(rhs,replacement,i,1); 
                  newRhs = normalizedNegations(newRhs);

                  if (!resultForNtOld.contains(newRhs) &&
                      !isSelfCancelling(newRhs))
                  {
                    resultForNtNew.add(newRhs);
                    resultForNtOld.add(newRhs);
                  }
                }
              }
            }

            else if (s.isTerminal())
            {
              // A terminal is replaced by each of its base elements in turn; no negation
              // normalizing is applied on this path.
              Iterator<RhsElement> it3 = ((Terminal)s).baseElements().iterator();
              while (it3.hasNext())
              {
                RhsElement replacement = it3.next();
                Vector<RhsElement> replacementVec = new Vector<RhsElement>();
                replacementVec.add(replacement);

                Vector<RhsElement> newRhs = replacedWithElementsAndTruncate(rhs,replacementVec,i,1); 
                if (!resultForNtOld.contains(newRhs) &&
                    !isSelfCancelling(newRhs))
                {
                  resultForNtNew.add(newRhs);
                  resultForNtOld.add(newRhs);
                }
              }
            }
          }
        }
      }

      // The final forms come from every sequence seen, not just fully expanded ones. Negations are
      // left out, and a sequence holding a non-basic terminal is dropped whole.
      Vector<Vector<RhsElement>> finalElements = new Vector<Vector<RhsElement>>();
      Iterator<Vector<RhsElement>> vecIt = resultForNtOld.iterator();
      while (vecIt.hasNext())
      {
        Vector<RhsElement> vec = vecIt.next();
        Iterator<RhsElement> it3 = vec.iterator();
        Vector<RhsElement> thisResult = new Vector<RhsElement>();
        while (it3.hasNext())
        {
          RhsElement rhe = it3.next();
          if (rhe.isNonTerminal())
          {
            thisResult.add(rhe);
          }
          else if (rhe.isTerminal())
          {
            if (rhe.isBasicTerminal())
              thisResult.add(rhe);
            else
            {
              thisResult = null;
              break;
            }
          }
        }
        if (thisResult != null)
        {  
          finalElements.add(thisResult);
        }
      }

      // Sequences that still hold a nonterminal are left out of this terminal-only list.
      Vector<Vector<RhsElement>> nonNts = new Vector<Vector<RhsElement>>();
      vecIt = finalElements.iterator();
      while (vecIt.hasNext())
      {
        Vector<RhsElement> vec = vecIt.next();
        if (containsOnlyTerminals(vec))
        {
          nonNts.add(vec);
        }
      }

      RhsElement[][] nonNtsArray = new RhsElement[nonNts.size()][];
      for (int i = 0; i < nonNtsArray.length; i++)
      {
        Vector<RhsElement> vec1 = nonNts.elementAt(i);
        RhsElement[] arr1 = new RhsElement[vec1.size()];
        for (int j = 0; j < arr1.length; j++)
          arr1[j] = vec1.elementAt(j);
        nonNtsArray[i] = arr1;
      }

      RhsElement[][] withNtsArray = new RhsElement[finalElements.size()][];
      int idx = 0;
      vecIt = finalElements.iterator();
      while (vecIt.hasNext())
      {
        Vector<RhsElement> vec1 = vecIt.next();
        RhsElement[] arr1 = new RhsElement[vec1.size()];
        for (int j = 0; j < arr1.length; j++)
          arr1[j] = vec1.elementAt(j);
        withNtsArray[idx] = arr1;
        idx++;
      }

      // Both arrays are built from the same filtered sequences, so every terminal-only entry is
      // also in the second array.
      nt.setFirsts(nonNtsArray,withNtsArray);
    }
  }

  /**
   * First splits each negation of a terminal, and each double negation of a terminal, into one
   * negation per base element of that terminal. Then each run of negations in front of a
   * non-negation is sorted by toString and freed of duplicates, so equal sets of negations compare
   * equal in the seen-set. Negations after the last non-negation element are not copied to the
   * result.
   */
  private static Vector<RhsElement> normalizedNegations(Vector<RhsElement> orig)
  {
    Vector<RhsElement> temp = new Vector<RhsElement>();
    Iterator<RhsElement> it3 = orig.iterator();
    while (it3.hasNext())
    {
      RhsElement el = it3.next();
      if (el.isNegation())
      {
        RhsElement sub = ((Negation)el).getSubExp();
        if (sub.isNegation())
        {
          RhsElement subSub = ((Negation)sub).getSubExp();
          if (subSub.isTerminal())
          {
            Iterator<RhsElement> it4 = ((Terminal)subSub).baseElements().iterator();
            while (it4.hasNext())
            {
              RhsElement term = it4.next();
              temp.add(new Negation(new Negation(term)));
            }
          }
          else
          {
            temp.add(el);
          }
        }
        else if (sub.isTerminal())
        {
          Iterator<RhsElement> it4 = ((Terminal)sub).baseElements().iterator();
          while (it4.hasNext())
          {
            RhsElement term = it4.next();
            temp.add(new Negation(term));
          }
        }
        else temp.add(el);
      }
      else temp.add(el);
    }

    Vector<RhsElement> rtnVal = new Vector<RhsElement>();

    int lastNonNegationPos = -1;
    for (int i = 0; i < temp.size(); i++)
    {
      RhsElement el = temp.get(i);
      if (!el.isNegation())
      {
        // Copies the run of negations between the previous non-negation and this one (possibly
        // empty) in normalized order, then the element itself.
        helpNormalizeNegations(temp,rtnVal,lastNonNegationPos+1,i-1);
        rtnVal.add(el);
        lastNonNegationPos = i;
      }
    }

    return rtnVal;
  }

  /**
   * Appends orig[pos1..pos2], both ends included, to target, then selection-sorts only the
   * appended part by toString and removes adjacent equal elements. An empty range appends nothing,
   * and a single element is appended unchanged. Example: a range whose strings are s2, s1, s2 ends
   * up as s1, s2.
   */
  private static void helpNormalizeNegations(
      Vector<RhsElement> orig,
      Vector<RhsElement> target,
      int pos1,int pos2)
  {
    if (pos1 > pos2)
      return;
    else if (pos1 == pos2)
    {
      target.add(orig.get(pos1));
      return;
    }
    else
    {
      int origTargetSize = target.size();
      for (int i = pos1; i <= pos2; i++)
        target.add(orig.get(i));
      for (int i = origTargetSize; i < target.size(); i++)
      {
        String bestSoFar = target.get(i).toString();
        int bestPosSoFar = i;
        for (int j = i+1; j < target.size(); j++)
        {
          String thisOne = target.get(j).toString();
          if (thisOne.compareTo(bestSoFar) < 0)
          {
            bestSoFar = thisOne;
            bestPosSoFar = j;
          }
        }
        RhsElement temp = target.get(i);
        target.setElementAt(target.get(bestPosSoFar),i);
        target.setElementAt(temp,bestPosSoFar);
      }
      // Walks downward so removals do not shift elements still to be compared; it stops at
      // origTargetSize, leaving elements added earlier untouched.
      for (int k = target.size()-1; k > origTargetSize; k--)
      {
        RhsElement elK = target.get(k);
        RhsElement elJ = target.get(k-1);
        if (elK.equals(elJ))
          target.removeElementAt(k);
      }
      return;
    }
  }

  /**
   * True when some negation cancels any element after it; elements before the negation are not
   * checked against it.
   */
  private static boolean isSelfCancelling(Vector<RhsElement> vec)
  {
    for (int i = 0; i < vec.size(); i++)
    {
      RhsElement el1 = vec.get(i);
      if (el1.isNegation())
      {  
        Negation negEl = (Negation)el1;
        for (int j = i+1; j < vec.size(); j++)
        {
          if (negEl.cancels(vec.get(j)))
            return true;
        }
      }
    }
    return false;
  }

  /**
   * Builds follow sequences for each nonterminal: the negations and the one symbol that can come
   * after it. Pass one takes them straight from the productions. Pass two repeats until nothing
   * changes, copying the left-hand side's follows into the rightmost nonterminal of each
   * production, with that production's trailing negations in front. The sets are stored on each
   * NonTerminal as arrays.
   */
  private void computeFollowLists()
  {
    Hashtable<NonTerminal,HashSet<Vector<RhsElement>>> currentMap = 
        new Hashtable<NonTerminal,HashSet<Vector<RhsElement>>>(3);

    Iterator<NonTerminal> it = NonTerminal.instances().iterator();
    while (it.hasNext())
    {
      NonTerminal nt = it.next();
      currentMap.put(nt,new HashSet<Vector<RhsElement>>(3));
    }

    // The start symbol is followed by end of input.
    Vector<RhsElement> eofVec = new Vector<RhsElement>();
    eofVec.add(Terminal.eofSymbol());
    currentMap.get(startSymbol).add(eofVec);

    // Direct follows: after a nonterminal, negations are collected up to the next symbol, and that
    // symbol ends the sequence. Example: for A -> B !x c D, B gets !x, c (writing !x for a
    // negation), while D, which ends the production, gets nothing in this pass.
    it = NonTerminal.instances().iterator();
    while (it.hasNext())
    {
      NonTerminal nt = it.next();
      Iterator<Production> it2 = nt.productions().iterator();
      while (it2.hasNext())
      {
        Production prod = it2.next();

        NonTerminal currentNT = null;
        Vector<RhsElement> currentVec = null;

        Iterator<RhsElement> it3 = prod.rhsElements().iterator();
        while (it3.hasNext())
        {
          RhsElement currentEl = it3.next();
          if (currentEl.isNegation() || currentEl.isSymbol())
          {
            if (currentVec != null)
              currentVec.add(currentEl);
          }

          if (currentEl.isSymbol())
          {
            // The closing symbol has already been appended above, so the stored sequence ends with
            // it; a nonterminal there is stored as it is, not expanded to its first lists.
            if (currentNT != null)
            {
              currentMap.get(currentNT).add(currentVec);
              currentVec = null;
              currentNT = null;
            }

            if (currentEl.isNonTerminal())
            {
              currentVec = new Vector<RhsElement>();
              currentNT = (NonTerminal)currentEl;
            }
          }
        } // end inner while
      }
    }

    boolean changed = true;
    while (changed)
    {
      changed = false;
      it = NonTerminal.instances().iterator();
      while (it.hasNext())
      {
        NonTerminal nt = it.next();
        Iterator<Production> it2 = nt.productions().iterator();
        while (it2.hasNext())
        {
          Production prod = it2.next();
          // Scans each production from the right, so negations after the last symbol are collected
          // first.
          Vector<RhsElement> negationVec = new Vector<RhsElement>();
          Iterator<RhsElement> it3 = prod.rhsElementsReversed().iterator();
          while (it3.hasNext())
          {

            RhsElement currentEl = it3.next();

            if (currentEl.isNegation())
            {   
              negationVec.add(currentEl);
              continue;
            }

            // Only the rightmost nonterminal, with nothing but negations after it, inherits the
            // left-hand side's follows. The scan stops there, and it also stops at a terminal.
            if (currentEl.isNonTerminal())
            {
              NonTerminal lhs = prod.getLhs();
              
              HashSet<Vector<RhsElement>> lhsSet = currentMap.get(lhs); 
              HashSet<Vector<RhsElement>> thisSet = currentMap.get(currentEl);

              // The sets are separate objects per nonterminal, so this skips productions ending in
              // their own left-hand side. It also keeps the loop from adding to the set it is
              // iterating, which would throw ConcurrentModificationException.
              if (thisSet != lhsSet)
              {
                Iterator<Vector<RhsElement>> it4 = lhsSet.iterator(); 
                while (it4.hasNext())
                {
                  Vector<RhsElement> newVec = it4.next();
                  @SuppressWarnings("unchecked")
                  Vector<RhsElement> vecToAdd = (Vector<RhsElement>)negationVec.clone(); 
                  vecToAdd.addAll(newVec);
                  // Sorting and removing duplicates makes equal contents compare equal, so the
                  // contains check can tell when the fixpoint is reached.
                  normalizeFollowVec(vecToAdd);
                  if (!thisSet.contains(vecToAdd))
                  {
                    thisSet.add(vecToAdd);
                    changed = true;
                  }
                }
              }
              break;
            }

            if (currentEl.isTerminal())
              break;
          }
        }
      }
    }

    // generate the final form of the 'follow' lists
    it = NonTerminal.instances().iterator();
    // The order of sequences in each array follows HashSet iteration.
    while (it.hasNext())
    {
      NonTerminal nt = it.next();
      HashSet<Vector<RhsElement>> followSet = currentMap.get(nt);
      RhsElement[][] followArray = new RhsElement[followSet.size()][];
      int i = 0;
      Iterator<Vector<RhsElement>> it2 = followSet.iterator();
      while (it2.hasNext())
      {
        Vector<RhsElement> vec = it2.next(); 
        RhsElement[] arr = vec.toArray(new RhsElement[0]);
        followArray[i] = arr;
        i++;
      }

      nt.setFollows(followArray);
    }
  }

  private Symbol getSingletonRhs(Production p)
  {
    Symbol rtnVal = null;

    Iterator<RhsElement> it = p.rhsElements().iterator();
    while (it.hasNext())
    {
      RhsElement el = it.next();
      if (el.isNegation())
        return null;
      if (el.isSymbol())
      {
        if (rtnVal == null)
          rtnVal = (Symbol)el;
        else 
          return null;
      }
    }

    return rtnVal;
  }

  /**
   * Fixpoint over nonterminals. It finds, for each nonterminal, the terminals it can produce as a
   * one-symbol right-hand side, directly or through other nonterminals, after leading negations
   * filter them. It also finds whether every production is a single symbol (singletonOnlies). A
   * nonterminal counts as processed once none of its single-symbol productions waits on an
   * unprocessed nonterminal. Processed nonterminals are skipped in later passes. The loop ends
   * when a pass adds no terminal and marks nothing new; nonterminals stuck in cycles stay
   * unprocessed.
   */
  private void computeSingletonStatus(ErrorMsg errorMsg)
  {
    Hashtable<NonTerminal,HashSet<Terminal>> singletonMap = 
        new Hashtable<NonTerminal,HashSet<Terminal>>(3);
    HashSet<NonTerminal> singletonOnlies = new HashSet<NonTerminal>(3);

    Iterator<NonTerminal> it = NonTerminal.instances().iterator();
    while (it.hasNext())
    {
      NonTerminal nt = it.next();
      singletonMap.put(nt,new HashSet<Terminal>(3));
    }

    // Processed nonterminals have a final terminal set, so other productions can copy it safely.
    HashSet<NonTerminal> processedNTs = new HashSet<NonTerminal>(3);

    boolean changed = true;
      while (changed)
      {
        changed = false;
        it = NonTerminal.instances().iterator();
        while (it.hasNext())
        {
          NonTerminal nt = it.next();
          if (processedNTs.contains(nt))
            continue;

          HashSet<Terminal> currentSet = singletonMap.get(nt);

          boolean foundPossibleNonSingleton = false;
          boolean foundIncompleteProduction = false;

          Iterator<Production> it2 = nt.productions().iterator();
          inner:
            while (it2.hasNext())
            {
              Production prod = it2.next();

              boolean foundSecondSymbol = false;
              boolean bangsOK = true;
              RhsElement firstRhs = null;

              Iterator<RhsElement> it3 = prod.rhsElements().iterator();
              while (it3.hasNext())
              {  
                RhsElement rhs = it3.next();

                if (!rhs.isSymbol())
                {
                  if (rhs.isNegation())
                  {
                    // A negation after the first symbol makes the nonterminal possibly
                    // non-singleton and exits the loop over this nonterminal's remaining
                    // productions.
                    if (firstRhs != null)
                    { // negation after the first symbol
                      foundPossibleNonSingleton = true;
                      break inner;
                    }
                    // A double negation is looked through to its inner element before the check.
                    RhsElement sub = ((Negation)rhs).getSubExp();
                    if (sub.isNegation())
                      sub = ((Negation)sub).getSubExp();
                    if (sub.isNonTerminal())
                    {
                      // Filtering by a negated nonterminal is allowed only once that nonterminal
                      // is processed and singleton-only; otherwise this production's terminals are
                      // not added in this pass.
                      if (!processedNTs.contains(sub) || !singletonOnlies.contains(sub))
                        bangsOK = false;
                    }
                    continue;
                  }
                  continue;
                }

                if (firstRhs == null)
                  firstRhs = rhs;
                else
                {
                  foundSecondSymbol = true; 
                  break;
                }
              }

              // A production with no symbol at all (empty or negations only) is not a singleton
              // and adds no terminals.
              if (firstRhs == null)
              {
                foundPossibleNonSingleton = true;
                continue;
              }

              if (foundSecondSymbol)
              {
                foundPossibleNonSingleton = true;
              }

              else if (firstRhs.isNonTerminal() && !singletonOnlies.contains(firstRhs))
              {
                foundPossibleNonSingleton = true;
              }

              // A single-symbol production that still waits on a negated or first nonterminal
              // keeps this nonterminal unprocessed, so it is revisited in a later pass.
              if (!foundSecondSymbol && (!bangsOK || firstRhs.isNonTerminal() && !processedNTs.contains(firstRhs)))
              {
                foundIncompleteProduction = true;
              }

              // The candidate terminals come from the symbol itself, or from a copy of the
              // nonterminal's current set, which may still be partial if that nonterminal is
              // unprocessed.
              if (bangsOK && !foundSecondSymbol)
              {
                HashSet<Terminal> tempSet = new HashSet<Terminal>(3);
                if (firstRhs.isTerminal())
                {
                  tempSet.add((Terminal)firstRhs);
                }
                else 
                {
                  tempSet.addAll(singletonMap.get(firstRhs));

                }
                // Leading negations filter the candidates: a negated terminal is removed; a
                // negated nonterminal removes its whole set; a double-negated nonterminal
                // intersects with its set; a double-negated terminal narrows the set to that
                // terminal if it is present and leaves it as is otherwise. Example: with X = {a,
                // b, c}, a negation of b in front of X gives {a, c}.
                Iterator<RhsElement> it4 = prod.rhsElements().iterator();
                while (it4.hasNext())
                {
                  RhsElement rhs = it4.next();
                  if (rhs.isSymbol())
                    break;
                  if (rhs.isNegation())
                  {
                    RhsElement sub = ((Negation)rhs).getSubExp();
                    if (sub.isNegation())
                    {
                      sub = ((Negation)sub).getSubExp();
                      if (sub.isTerminal())
                      {
                        if (tempSet.contains(sub))
                        {
                          tempSet.clear();
                          tempSet.add((Terminal)sub);
                        }
                      }
                      else if (sub.isNonTerminal())
                      {
                        tempSet.retainAll(singletonMap.get(sub));
                      }
                    }
                    else if (sub.isTerminal())
                      tempSet.remove(sub);
                    else
                      tempSet.removeAll(singletonMap.get(sub));
                  }
                }

                // Growth of the set is the only change here that keeps the fixpoint running.
                int count = currentSet.size();
                currentSet.addAll(tempSet);
                if (count != currentSet.size())
                  changed = true;
              }
            }
          // Each of these flags is set at most once per nonterminal, so the loop cannot run
          // forever on them.
          if (!foundIncompleteProduction)
          {
            processedNTs.add(nt);
            changed = true;
          }

          if (!foundPossibleNonSingleton && !singletonOnlies.contains(nt))
          {
            singletonOnlies.add(nt);
            changed = true;
          }
        }
      }

    // Nonterminals left unprocessed still store whatever terminals they gathered.
    it = NonTerminal.instances().iterator();
    while (it.hasNext())
    {
      NonTerminal nt = it.next();
      nt.setSingletonState(singletonMap.get(nt),singletonOnlies.contains(nt));
    }
  }

  /**
   * Sorts by the elements' natural order, then removes adjacent duplicates from the end so indexes
   * still to be checked do not shift. Example: c, a, c becomes a, c when a sorts before c.
   */
  private void normalizeFollowVec(Vector<RhsElement> vec)
  {
    Collections.sort(vec);
    for (int i = vec.size()-1; i > 0; i--)
    {
      RhsElement el1 = vec.elementAt(i);
      RhsElement el2 = vec.elementAt(i-1);
      if (el1.equals(el2)) 
        vec.removeElementAt(i);
    }
  }

  /**
   * True for an empty vector; negations and nonterminals both make it false.
   */
  static boolean containsOnlyTerminals(Vector<RhsElement> vec)
  {
    Iterator<RhsElement> it = vec.iterator();
    while (it.hasNext())
    {
      RhsElement s = it.next();
      if (!s.isTerminal())
        return false;
    }
    return true;
  }

  /**
   * Returns dst with the element at pos replaced by all of src, cut off right after the
   * maxSymbols-th symbol. Non-symbol elements such as negations are copied without being counted.
   * Example: dst = !x, A, b with pos 1, src = !y, c, d and maxSymbols 1 gives !x, !y, c. If dst
   * already has maxSymbols symbols before pos, src is never inserted.
   */
  private static Vector<RhsElement> replacedWithElementsAndTruncate(
      Vector<RhsElement> dst,Vector<RhsElement> src,int pos,int maxSymbols)
  {
    Vector<RhsElement> rtnVal = new Vector<RhsElement>();

    int numSymbols = 0;

    for (int i = 0; i < pos; i++)
    {
      RhsElement el = dst.elementAt(i);
      rtnVal.add(el);
      if (el.isSymbol())
      {
        numSymbols++;
        if (numSymbols >= maxSymbols)
          return rtnVal;
      }
    }

    Iterator<RhsElement> it = src.iterator();
    while (it.hasNext())
    {
      RhsElement el = it.next();
      rtnVal.add(el);

      if (el.isSymbol())
      {
        numSymbols++;
        if (numSymbols >= maxSymbols)
          return rtnVal;
      }
    }

    for (int i = pos+1; i < dst.size(); i++)
    {
      RhsElement el = dst.elementAt(i);
      rtnVal.add(el);

      if (el.isSymbol())
      {
        numSymbols++;
        if (numSymbols >= maxSymbols)
          return rtnVal;
      }
    }

    return rtnVal;
  }

  /**
   * Writes the state's item text, every action and any conflict report to ps2. It then writes the
   * state's table row to ps as a braced list of comma-terminated entries and returns how many
   * entries it wrote. A state keyed by negations becomes a test row. Any other state becomes
   * either a dense row with one entry per basic symbol or a sparse list of symbol-action pairs
   * plus a default reduction, whichever is projected to be smaller.
   */
  public static int printItemSet(
      PrintStream ps,
      PrintStream ps2,
      ItemSet is,
      ErrorMsg errorMsg,
      int count)
  {
    ps2.print(is.toString(true));

    Hashtable<RhsElement,VectorSimple<TableAction>> map = is.getActionMap();
    RhsElement[] elements = map.keySet().toArray(new RhsElement[0]);
    for (int i = 0; i < elements.length; i++)
    {
      RhsElement key = elements[i];
      VectorSimple<TableAction> actions = map.get(key);
      int vecSize = actions.size();

      if (vecSize == 0)
      { 
        continue;
      }

      String trailer = "";

      // A first action that is not a reduction is a shift; with more actions on the same key, this
      // is counted as a conflict.
      TableAction firstAction = actions.get(0);
      if (firstAction.asReductionAction() == null)
      {
        if (vecSize > 1)  // check for conflict
        { 
          registerConflict(errorMsg);

          ItemSet nextState = (ItemSet)firstAction;

          // Finds an item in this state whose next item is a kernel item of the shift target. The
          // conflict path is printed only if one exists; otherwise a note is printed, but the
          // conflict is still counted.
          Item someItem = nextState.getKernel().iterator().next();
          Item beginItem = null;

          ItemSet setToPrint = Main.printFullItems() ? is.asFull() : is;

          Iterator<Item> it = setToPrint.getAllItems().iterator();
          while (it.hasNext())
          {
            Item it2 = it.next();
            Item nextTry = it2.next();
            if (nextTry != null && nextTry.equals(someItem))
            {  
              beginItem = it2;
              break;
            }
          }

          if (beginItem == null)
          {
            ps2.println("    **********Could not find predecessor for: "+someItem);
          }
          else 
          {
            ps2.println("*************** conflict **********");
            printConflictPath(ps2,is,key);
            ps2.println("*************************************");
          }
        }
      }
      else if (ItemSet.numDistinctReductions(actions) > 1)
      {
        // Several reductions with distinct productions on one key are counted as a conflict.
        registerConflict(errorMsg);
        ps2.println("*************** conflict **********");
        printConflictPath(ps2,is,key);
        ps2.println("*************************************");
      }

      // Lists each reduction production once. Every non-reduction action maps to the null key, so
      // only the first shift on this key is printed.
      HashSet<Production> prodsAlreadySeen = new HashSet<Production>(3);
      for (int i1 = 0; i1 < actions.size(); i1++)
      {
        TableAction el = actions.get(i1);
        ReductionAction red = el.asReductionAction();
        Production prod = (red == null ? null : red.getProduction());
        if (!prodsAlreadySeen.contains(prod))
        {
          ps2.println("        "+key+" => "+el.actionString(key.isNegation())+trailer);
          prodsAlreadySeen.add(prod);
        }
      }
    }
    ps.println("{"+Main.ifVerbose(" // state "+is.getStateNum()));

    // Only the first key from the table's enumeration is checked, so the row format relies on a
    // state's keys being either all negations or none.
    boolean haveNegation = !map.isEmpty() && map.keys().nextElement().isNegation();
    int rtnVal;
    if (haveNegation)
    {
      ItemSet testAction = null;
      ItemSet posAction = null;
      ItemSet negAction = null;
      Symbol testSymbol = null;
      Iterator<RhsElement> it = map.keySet().iterator();
      while (it.hasNext())
      {
        RhsElement key = it.next();
        RhsElement keyWithoutNeg = null;
        try
        {
          keyWithoutNeg = ((Negation)key).getSubExp();
        }
        catch (Exception x) 
        { System.out.println("Exception");
        }
        ItemSet action = (ItemSet)map.get(key).get(0);
        // A double negation gives the match move; a negation of end-of-file or of the
        // nt-termination symbol gives the test move; any other negation gives the no-match move,
        // and its inner symbol becomes the test symbol.
        if (keyWithoutNeg.isNegation())
        {
          posAction = action;
        }
        else if (keyWithoutNeg.equals(Terminal.eofSymbol()) || keyWithoutNeg.equals(Terminal.ntTerminationSymbol()))
        {
          testAction = action;
        }
        else
        {
          negAction = action;
          testSymbol = (Symbol)keyWithoutNeg;
        }
      }

      // A test row always starts with the match and no-match states, so the count starts at 2.
      rtnVal = 0;
      ps.println("0x80000000|"+posAction.getStateNum()+","+Main.ifVerbose(" // match move"));
      ps.println("0x80000000|"+negAction.getStateNum()+","+Main.ifVerbose(" // no-match move"));

      rtnVal = rtnVal + 2;
      // With no test move, the test terminal's base element ids follow in sorted order, one entry
      // each. Example: 4 base elements make a 6-entry row; with a test move the row has 3 entries.
      if (testAction == null)
      { // T-move: list the sorted base elements of the test symbol
        ((Terminal)testSymbol).sortBaseElements();
        ps.println("// T-test match for "+testSymbol.getName()+":");
        Iterator<RhsElement> it2 = ((Terminal)testSymbol).baseElements().iterator();
        while (it2.hasNext())
        {
          RhsElement baseTerm = it2.next();
          ps.println(((Terminal)baseTerm).getUniqueId()+",");
          rtnVal++;
        }
      }
      else 
      { // testAction is the move on eof or the nt-termination symbol
        ps.println("0x80000000|"+testAction.getStateNum()+","+Main.ifVerbose(" // NT-test-match state for "+testSymbol.getName()));
        rtnVal++;
      }
    }
    else
    {
      // Counts, per key, the production of its first action when it is a reduction whose follow
      // symbol is not the nt-termination symbol; the most frequent one can become the default.
      Bag<Production> prodBag = new Bag<Production>(); 
      Iterator<VectorSimple<TableAction>> vecIt = map.values().iterator();
      while (vecIt.hasNext())
      {
        VectorSimple<TableAction> vec = vecIt.next();
        if (vec.isEmpty())
          continue;
        ReductionAction red = vec.get(0).asReductionAction();
        if (red == null || red.getFollowSymbol().equals(Terminal.ntTerminationSymbol()))
        {
          ;
        }
        else prodBag.add(red.getProduction());
      }
      // On a tie the first production met in uniqueIterate order is kept, because only a strictly
      // larger count replaces it.
      Production maxProd = null;
      int maxCount = 0;
      Iterator<Production> prodIt = prodBag.uniqueIterate().iterator();
      while (prodIt.hasNext())
      {
        Production prod = prodIt.next(); 
        int thisCount = prodBag.countFor(prod); 
        if (thisCount > maxCount)
        {
          maxCount = thisCount;
          maxProd = prod;
        }
      }

      // Size of the sparse form: two entries per key not covered by the default, plus one for the
      // default. Example: 7 keys with a default covering 2 gives 11; with 10 basic symbols, 11 >=
      // 10 selects the dense form.
      int projectedArraySize = (map.size()-maxCount)*2;
      if (maxProd != null)
        projectedArraySize++;
      if (projectedArraySize >= Symbol.numBasicSymbols())    
      {
        rtnVal = 0;
        Iterator<Symbol> it = Symbol.allBasicInOrder().iterator();
        while(it.hasNext())
        {
          Symbol sym = it.next();
          // Dense row: -1 for no action, MIN_REDUCTION plus the production id for a reduction,
          // otherwise the target state number. Only the first action of a key is written.
          VectorSimple<TableAction> actionVec = map.get(sym);
          if (actionVec == null || actionVec.size() == 0)
          {
            ps.println("-1, // "+sym);
            rtnVal++;
          }
          else 
          {
            TableAction action = actionVec.get(0);
            ReductionAction redAction = action.asReductionAction();
            if (redAction != null)
            {
              Production prod = redAction.getProduction();
              int uId = prod.getUniqueId();
              ps.println("MIN_REDUCTION+"+uId+","+Main.ifVerbose(" // "+sym));
              rtnVal++;
            }
            else 
            {
              ps.println(((ItemSet)action).getStateNum()+","+Main.ifVerbose(" // "+sym));
              rtnVal++;
            }
          }
        }
      }
      else 
      {
        rtnVal = 0;
        // The accept production is never made the default, so its reductions are listed with
        // explicit symbols.
        if (maxProd != null && isAcceptProduction(maxProd))
          maxProd = null;
        Iterator<Symbol> it = Symbol.allBasicInOrder().iterator();
        while(it.hasNext())
        {
          Symbol sym = it.next();
          VectorSimple<TableAction> actionVec = map.get(sym);
          if (actionVec == null || actionVec.size() == 0)
          {
            ;  // skip it per normal
          }
          else 
          {
            TableAction action = actionVec.get(0);
            ReductionAction redAction = action.asReductionAction();
            // Reductions covered by the default are left out; those whose follow is the
            // nt-termination symbol are still written, since they were never counted toward the
            // default.
            if (maxProd != null && redAction != null && !redAction.getFollowSymbol().equals(
                Terminal.ntTerminationSymbol()) && redAction.getProduction().equals(maxProd))
            {
              ; // skip it, because we can just make it the default action
            }
            else 
            {
              ps.print(sym.getUniqueId()+",");
              rtnVal++;
              if (redAction != null)
              {
                Production prod = redAction.getProduction();
                int uId = prod.getUniqueId();
                ps.println("MIN_REDUCTION+"+uId+","+Main.ifVerbose(" // "+sym));
                rtnVal++;
              }
              else 
              {
                ps.println(((ItemSet)action).getStateNum()+","+Main.ifVerbose(" // "+sym));
                rtnVal++;
              }
            }
          }
        }
        // The default reduction is the last entry, after all symbol-action pairs.
        if (maxProd != null)
        {
          int uId = maxProd.getUniqueId();
          ps.println("MIN_REDUCTION+"+uId+","+Main.ifVerbose(" // (default reduction)"));
          rtnVal++;
        }
      }
    }

    ps.println("  }");
    return rtnVal;
  }

  private static void printUniqueReductionActions(
      PrintStream ps,
      VectorSimple<TableAction> actions,
      ItemSet is)
  {
    HashSet<Production> alreadyDone = new HashSet<Production>();
    Item itm;
    for (int i = 0; i < actions.size(); i++)
    {
      ReductionAction ra = actions.get(i).asReductionAction();
      if (ra != null)
      {
        Production prod = ra.getProduction();
        if (!alreadyDone.contains(prod))
        {
          alreadyDone.add(prod);
          itm = findReductionItem(is,ra);
          printConflictItem(ps,ra,itm,is);
        }
      }
    }
  }

  private static void printConflictItem(PrintStream ps,TableAction ta,Item it,ItemSet is)
  {
    Vector<Item> pathBackToStateZero = pathBackToZero(it,is);

    Symbol[][] symList = createSymbolTrail(pathBackToStateZero);

    ReductionAction ra = ta.asReductionAction();
    if (ra == null)
    { 
      ps.println("**** - parser needs to [shift "+symList[1][0]+"] on program:");
    }
    else
    {
      ps.println("**** - parser needs to ["+ta+"] on program:");
    }
    ps.print("****     ");
    for (int i = 0; i < symList[0].length; i++)
    {
      ps.print(" "+symList[0][i]);
    }
    ps.print(" <*>");
    for (int i = 0; i < symList[1].length; i++)
    {
      ps.print(" "+symList[1][i]);
    }
    ps.println();
  }

  private static Symbol[][] createSymbolTrail(Vector<Item> itemVec)
  {
    Vector<Symbol> precedingSymbolVec = new Vector<Symbol>();
    Vector<Symbol> followingSymbolVec = new Vector<Symbol>();

    for (int i = itemVec.size()-1; i >= 0; i--)
    {
      if (i > 0 && !itemVec.get(i-1).isFirst())
        continue;

      Item it = itemVec.get(i);
      for (int j = 0; j < it.getPos(); j++)
      {
        Symbol sym = it.symbolAt(j).getSymbol();
        if (sym != null) // skip elements without a symbol
          precedingSymbolVec.add(sym);
      }

      for (int j = it.getProduction().rhsLength()-1; j > it.getPos(); j--)
      {
        Symbol sym = it.symbolAt(j).getSymbol();
        if (sym != null) // skip elements without a symbol
          followingSymbolVec.add(sym);
      }
    }

    Item lowestItem = itemVec.get(0);
    if (!lowestItem.isLast())
      followingSymbolVec.add((Symbol)lowestItem.currentElement());

    Symbol[][] rtnVal = new Symbol[2][];
    rtnVal[0] = precedingSymbolVec.toArray(new Symbol[0]);
    rtnVal[1] = new Symbol[followingSymbolVec.size()];
    for (int i = 0; i < rtnVal[1].length; i++)
    {
      rtnVal[1][i] = followingSymbolVec.get(rtnVal[1].length-1-i);
    }

    return rtnVal;
  }

  private static Vector<Item> pathBackToZero(Item it,ItemSet is)
  {
    System.out.println("pathBackToZero: "+it+" ... ");
    System.out.println(is);

    Vector<Item> rtnVal = new Vector<Item>();

    Hashtable<ItemSet,ItemSet> reverseShiftMap = ItemSet.reverseShiftMap();

    ItemSet currentItemSet = is;
    Item beginItem = it;

    while (true)
    {
      System.out.println("Mapping in new state:");
      System.out.println(currentItemSet.asFull());
      Item lastItemSeen = null;
      Item currentItem = beginItem;
      Hashtable<Item,Item> reverseItemMap = currentItemSet.reverseItemMap(); 
      while (currentItem != null)
      {
        System.out.println("adding item: "+currentItem);
        rtnVal.add(currentItem);
        lastItemSeen = currentItem;
        currentItem = reverseItemMap.get(currentItem);
      }

      currentItemSet = reverseShiftMap.get(currentItemSet);
      if (currentItemSet == null)
        return rtnVal;

      beginItem = null;
      Set<Item> fullItemSet = currentItemSet.asFull().getAllItems();
      Iterator<Item> it2 = fullItemSet.iterator();
      while (it2.hasNext())
      {
        Item it3 = it2.next();
        if (it3.followsViaBang(lastItemSeen))
        {
          beginItem = it3;
          break;
        }
        Item nextOne = it3.next();
        if (lastItemSeen == null)
        {  
          System.err.println("NNNNNNNNNNNUUUUUUUULLLLLLLLLLLLLLLLLL");
        }
        else if (nextOne != null && nextOne.equals(lastItemSeen))
        {
          beginItem = it3;
          break;
        }
      }
    }
  }

  /**
   * Searches only the kernel, for a completed item of the reduction's production whose first
   * follow symbol is the reduction's follow symbol; returns null if there is none.
   */
  public static Item findReductionItem(ItemSet is,ReductionAction ra)
  {
    Iterator<Item> it = is.getKernel().iterator();
    while (it.hasNext())
    {
      Item it2 = it.next();
      if (it2.isLast() && it2.getProduction().equals(ra.getProduction()) &&
          it2.getFollowSeq()[0].equals(ra.getFollowSymbol()))
        return it2;
    }
    return null;
  }

  /**
   * Compares the production's left-hand side with Program.topName().
   */
  private static boolean isAcceptProduction(Production prod)
  {
    return prod.getLhs().equals(Program.topName());
  }

  /**
   * Method to print a path from starting state to conflict 
   */
  private static void printConflictPath(PrintStream ps,ItemSet is,RhsElement sym)
  {
    if (!sym.isSymbol())
      ps.println("internal parser-generator error: conflict on non-symbol "+sym);

    // Follows reverseShiftMap back from the conflict state until it reaches state 0 or a state
    // with no recorded predecessor. At each step it notes every symbol of the predecessor whose
    // actions include the current state, so one step can contribute more than one symbol.
    ItemSet state0 = ItemSet.getState0();

    Vector<ItemSet> stateList = new Vector<ItemSet>();
    Vector<Symbol> symbolList = new Vector<Symbol>();
    Hashtable<ItemSet,ItemSet> reverseShiftMap = ItemSet.reverseShiftMap();

    HashSet<ItemSet> alreadySeen = new HashSet<ItemSet>();
    alreadySeen.add(is);

    ItemSet currentState = is;

    while (true)
    {
      stateList.add(currentState);
      if (currentState == state0)
        break;
      ItemSet newState = reverseShiftMap.get(currentState);
      if (newState == null)
        break;
      Hashtable<RhsElement,VectorSimple<TableAction>> map = newState.getActionMap();
      Iterator<RhsElement> it2 = map.keySet().iterator();
      while (it2.hasNext())
      {
        RhsElement rhe = it2.next();
        if (rhe.isSymbol() && map.get(rhe).contains(currentState))
          symbolList.add((Symbol)rhe);
      }
      currentState = newState;
    }

    // Stopping anywhere other than state 0 is reported as a negation-test fragment.
    if (currentState == state0)
      ps.print("initial program fragment leading to conflict: ");
    else 
      ps.print("negation-test fragment leading to conflict: ");

    // Both lists were collected backward from the conflict, so they are printed in reverse to read
    // from the start.
    for (int i = symbolList.size()-1; i >= 0; i--)
    {
      ps.print(symbolList.get(i)+" ");
    }
    ps.println();
    ps.print("    ... list of states along fragment: ");
    for (int i = stateList.size()-1; i >= 0; i--)
    {
      ps.print(""+stateList.get(i).getStateNum()+" ");
    }
    ps.println();

    if (!sym.isSymbol())
      ps.println("internal parser-generator error: conflict on non-symbol "+sym);

    ps.println("conflicting actions:");

    VectorSimple<TableAction> actions = is.getActionMap().get(sym);
    HashSet<Production> prodsSeen = new HashSet<Production>();

    // Shifts are all listed, while each reduction production is listed only once.
    for (int i = 0; i < actions.size(); i++)
    {
      TableAction action = actions.get(i);
      ReductionAction ra = actions.get(i).asReductionAction();
      if (ra == null)
      {
        ps.println("  - shift on symbol "+sym+" to state "+((ItemSet)action).getStateNum());
      }
      else
      {
        Production p = ra.getProduction();
        if (prodsSeen.contains(p))
          continue;
        prodsSeen.add(p);
        ps.println("  - reduce on symbol "+sym+" using production "+p.getUniqueId()+": "+p.toStringWithoutActions());
      }
    }
  }
}
