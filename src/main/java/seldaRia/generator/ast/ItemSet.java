/*
 * Models one state of a shift-reduce parser automaton as a set of items: the kernel added through
 * addItem, the full closure in allItems, and in LALR mode the kernel with lookaheads stripped,
 * which decides equality and hashing. A static table keeps one canonical instance per closed set,
 * and asClosed routes every newly built successor through it, merging lookahead items into the
 * canonical copy in LALR mode. computeAllItems drives expansion: closure, shift actions built from
 * successor sets, reductions keyed by follow symbols, then repeated conflict fixing that adds
 * items for nonterminal follows. Sets must be closed before lookup, and reverseShiftMap needs
 * state 0 numbered and action maps built.
 */
package seldaRia.generator.ast;

import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import seldaRia.generator.errorMsg.ErrorMsg;
import seldaRia.generator.util.Iterate;

/**
 * A set of Item instances.
 * 
 * Only a single instance of each set is kept around (it is added to "allClosedInstances" immediately after it is transformed into its 
 * closed form, before it has been expanded).  Thus, classes elsewhere in the system can maintain  pointers to instances of ItemSet's 
 * in the graph of the shift-reduce automaton being used by the parser, knowing that from any one ItemSet, all other link-ups can be 
 * reached transitively.
 **/
public class ItemSet implements TableAction {


    /**
     * Changes a static flag for every instance; constructors allocate kernelWithoutLookahead only
     * while it is true, and equals/hashCode switch keys on it, so it changes how sets already
     * stored in allClosedInstances are found.
     */
    public void setLalr(boolean b) {
	doLalr = b;
    }

    public int getUniqueId() {
	return uniqueId;
    }

    /**
     * Registers this as the value for its key in the canonical table; the key is chosen by equals,
     * so an equal set already present is replaced as the value.
     */
    public void setClosed() {
	isClosed = true;
	allClosedInstances.put(this, this);
    }

    /**
     * Must run before the kernel is changed, because addItem refuses items on a closed set and the
     * hash may change once items are added.
     */
    public void unClose() {
	isClosed = false;
	allClosedInstances.remove(this);
    }

    public boolean isClosed() {
	return isClosed;
    }

    /**
     * If already closed and no change tracking is wanted, this is returned directly; otherwise an
     * equal canonical set is looked up, this becomes canonical when none exists, and without LALR
     * the existing one is returned as is.
     */
    public ItemSet asClosed(HashSet<ItemSet> returnChangedItemSets) {
	if (isClosed && returnChangedItemSets == null)
	    return this;
	else {
	    ItemSet closedVersion = allClosedInstances.get(this);
	    if (closedVersion == null) {
		setClosed();
		return this;
	    } else if (!doLalr)
		return closedVersion;
	    else {
		// In LALR mode, items of this set missing from the equal canonical set, such as the same
		// core with another lookahead, are added to it; it is unclosed around addItem and recorded
		// in returnChangedItemSets.
		for (Item i : getAllItems()) {
		    if (!closedVersion.getAllItems().contains(i)) {
			closedVersion.unClose();
			closedVersion.addItem(i);
			closedVersion.setClosed();
			if (returnChangedItemSets != null)
			    returnChangedItemSets.add(closedVersion);
		    }
		}
		return closedVersion;
	    }
	}
    }

    /**
     * When true, sets whose kernels agree once lookaheads are stripped by asBareItem count as
     * equal and are merged into one state.
     */
    public static boolean doLalr = true;

    private static int origAltIdCount = 0;

    /**
     * Sequence number drawn on construction and shown as "alt" by toString.
     */
    private int origAltId;

    /**
     * Kernel items in full, lookaheads included; this is the equality key when doLalr is false.
     */
    private HashSet<Item> kernel;

    /**
     * Bare forms of the kernel items, kept in step by addItem; allocated only when doLalr was true
     * at construction.
     */
    private HashSet<Item> kernelWithoutLookahead;
    private HashSet<Item> allItems; // null allowed (in which case just use kernelItems)
    /**
     * Stays -1 until setStateNum assigns it once.
     */
    private int stateNum;
    private int uniqueId;
    private static int uniqueIdCount = 0;
    /**
     * Start of the chain followed by getMinimizedVersion; a set pointing at itself ends the chain.
     */
    private ItemSet minimizedVersion;

    // maps each next element (terminal, nonterminal or negation) to its actions;
    // a shift, if present, is kept first in the vector.
    private Hashtable<RhsElement /* includes Negation, NonTerminal */, VectorSimple<TableAction>> actionMap;

    private boolean isClosed;

    private static Negation[] emptyNegArray = new Negation[0];

    private static int finalizeCount = 0;

    /**
     * Starts as an open, unnumbered set with empty kernel and item list and no actions; every
     * constructor takes a fresh uniqueId and origAltId.
     */
    public ItemSet() {
	kernel = new HashSet<Item>(3);
	if (doLalr)
	    kernelWithoutLookahead = new HashSet<Item>(3);
	actionMap = null;
	allItems = new HashSet<Item>(3);
	stateNum = -1;
	minimizedVersion = this;
	isClosed = false;
	itemIfSingle = null;
	setUniqueId();
	origAltId = ++origAltIdCount;
    }

    private ItemSet(ItemSet orig) {
	allItems = new HashSet<Item>(3);
	actionMap = cloneActionMap(orig.actionMap);
	if (kernel != null) {
	    kernel = cloneItemHashSet(orig.kernel);
	    if (doLalr)
		kernelWithoutLookahead = cloneItemHashSet(kernelWithoutLookahead);
	}
	stateNum = -1;
	minimizedVersion = this;
	// A copy of a closed set stays closed and is put in the canonical table under itself.
	isClosed = orig.isClosed;
	if (isClosed)
	    allClosedInstances.put(this, this);
	itemIfSingle = orig.itemIfSingle;
	setUniqueId();
	origAltId = ++origAltIdCount;
    }

    private ItemSet(HashSet<Item> kernel, HashSet<Item> allItems) {
	this.allItems = cloneItemHashSet(allItems);
	this.kernel = cloneItemHashSet(kernel);
	if (doLalr)
	    kernelWithoutLookahead = cloneItemHashSet(kernelWithoutLookahead);
	actionMap = null;
	stateNum = -1;
	minimizedVersion = this;
	isClosed = false;
	itemIfSingle = null;
	setUniqueId();
	origAltId = ++origAltIdCount;
    }

    /**
     * Besides assigning ids from a counter shared by all instances, prints progress to stderr: a
     * dot every 100 ids and, at each multiple of 1000, the count divided by 100; at id 1000 it
     * prints "." and then "10".
     */
    private void setUniqueId() {
	if ((uniqueIdCount % 100) == 0 && uniqueIdCount > 0)
	    System.err.print(".");
	if ((uniqueIdCount % 1000) == 0 && uniqueIdCount > 0)
	    System.err.println("" + (uniqueIdCount/100));
	uniqueId = uniqueIdCount++;
    }

    public int getStateNum() {
	return stateNum;
    }

    /**
     * Scans the canonical closed sets linearly for the one numbered 0, giving null if none has
     * been numbered 0 yet.
     */
    public static ItemSet getState0() {
	Iterator<ItemSet> iterator = allClosedInstances().iterator();

	while (iterator.hasNext()) {
	    ItemSet is = iterator.next();
	    if (is.getStateNum() == 0)
		return is;
	}
	return null;
    }

    /**
     * A null map stays null; otherwise each key gets the clone of its action vector in a new
     * table.
     */
    private static Hashtable<RhsElement, VectorSimple<TableAction>> cloneActionMap(Hashtable<RhsElement, VectorSimple<TableAction>> orig) {
	if (orig == null)
	    return null;
	Hashtable<RhsElement, VectorSimple<TableAction>> rtnVal = new Hashtable<RhsElement, VectorSimple<TableAction>>(3);
	for (RhsElement key : orig.keySet())
	    rtnVal.put(key, (VectorSimple<TableAction>) orig.get(key).clone());
	return rtnVal;
    }

    /**
     * Negative numbers are ignored and the first assigned number is kept: setStateNum(5) then
     * setStateNum(7) leaves 5.
     */
    public void setStateNum(int n) {
	if (n < 0)
	    return;
	if (stateNum >= 0)
	    return;
	stateNum = n;
    }

    /**
     * Follows minimizedVersion recursively until it reaches a set that points at itself.
     */
    public ItemSet getMinimizedVersion() {
	if (minimizedVersion == this)
	    return this;
	else {
	    ItemSet min = minimizedVersion.getMinimizedVersion();
	    return min;
	}
    }

    /**
     * The new set holds the same Item references, so later adds or removes on either set do not
     * affect the other.
     */
    private static HashSet<Item> cloneItemHashSet(HashSet<Item> h) {
	HashSet<Item> rtnVal = new HashSet<Item>(3);
	if (h == null)
	    System.out.println("break here");
	for (Item i : h) {
	    rtnVal.add(i);
	}
	return rtnVal;
    }

    /**
     * Closed sets reject new items with a message, and dead items are dropped; allItems is updated
     * only while present, and the bare form is added in LALR mode so equality keeps tracking the
     * kernel.
     */
    public void addItem(Item i) {
	if (isClosed) {
	    System.err.println("Attempt to add item to closed set!");
	} else if (!i.isDead()) {
	    kernel.add(i);
	    if (allItems != null)
		allItems.add(i);
	    if (doLalr)
		kernelWithoutLookahead.add(i.asBareItem());
	}
    }

    /**
     * Labels this set as a table action: "move" or "shift" followed by the state number.
     */
    public String actionString(boolean move) {
	String prefix = (move ? "move" : "shift");
	return prefix + ": " + getStateNum();
    }

    /**
     * Brings the item-set from kernel-only to complete.
     */
    public void expandBeyondKernel(ErrorMsg errorMsg, HashSet<ItemSet> changedItemSets) {
	// changedItemSets collects canonical sets that received merged items while successor states
	// were built.
	computeAllItems(errorMsg, changedItemSets);
    }

    /**
     * The single item is cached first because getItemIfSingle can compute it only while allItems
     * exists; afterwards getAllItems falls back to the kernel and getStateMap returns an empty
     * map.
     */
    public void moveToCompactRep() {
	getItemIfSingle();
	allItems = null;
    }

    /**
     * In LALR mode two sets with the same cores but different lookaheads are equal; hashCode uses
     * the same key, which the canonical table relies on.
     */
    public boolean equals(Object other) {
	if (this.getClass() != other.getClass())
	    return false;
	ItemSet otherSet = (ItemSet) other;
	if (doLalr)
	    return kernelWithoutLookahead.equals(otherSet.kernelWithoutLookahead);
	else
	    return kernel.equals(otherSet.kernel);
    }

    public int hashCode() {
	if (doLalr)
	    return kernelWithoutLookahead.hashCode();
	else
	    return kernel.hashCode();
    }

    private String getKernelString(boolean shortened) {
	return computeKernelString(shortened);
    }

    private String getNonKernelString(boolean shortened) {
	return computeNonKernelString(shortened);
    }

    private static final String newline = System.getProperty("line.separator");

    /**
     * Each kernel item becomes one line indented four spaces.
     */
    private String computeKernelString(boolean shortened) {
	String rtnVal = "";
	// items are sorted so the output is stable
	Vector<String> items = new Vector<String>();
	for (Item xi : kernel)
	    items.add(xi.toString(shortened));
	Collections.sort(items);
	for (String str : items) {
	    rtnVal += "    " + str;
	    rtnVal += newline;
	}
	return rtnVal;
    }

    /**
     * Starts with a separator line, then lists the closure items not in the kernel, sorted; a
     * compact set shows only the separator.
     */
    private String computeNonKernelString(boolean shortened) {
	String rtnVal = "    -----------------------" + newline;
	if (allItems != null) {
	    Vector<String> items = new Vector<String>();
	    for (Item xi : allItems)
		if (!kernel.contains(xi))
		    items.add(xi.toString(shortened));
	    Collections.sort(items);
	    for (String str : items) {
		rtnVal += "    " + str;
		rtnVal += newline;
	    }
	    return rtnVal;
	} else
	    return rtnVal;
    }

    public HashSet<Item> getKernel() {
	return kernel;
    }

    /**
     * Returns a copy, so callers such as asClosed can add items to a set while iterating the
     * result; compact sets report their kernel.
     */
    public HashSet<Item> getAllItems() {
	return cloneItemHashSet(allItems == null ? kernel : allItems);
    }

    /**
     * The cached value survives after allItems is dropped, so a compact set still reports the item
     * it held when it was a singleton.
     */
    public Item getItemIfSingle() {
	// Returns null if the itemSet is not a singleton
	if (allItems != null && allItems.size() == 1)
	    itemIfSingle = (Item) allItems.toArray()[0];
	return itemIfSingle;
    }

    public boolean isEmpty() {
	return allItems.isEmpty();
    }

    private Item itemIfSingle;

    /**
     * Counts reduction actions, skipping any that essentiallyEquals an earlier one and ignoring
     * shifts; for [shift, r1, r2, r1'] where r1' essentiallyEquals r1 the result is 2.
     */
    public static int numDistinctReductions(VectorSimple<TableAction> vec) {
	int rtnVal = 0;
	for (int i = 0; i < vec.size(); i++) {
	    ReductionAction currentAction = vec.get(i).asReductionAction();
	    if (currentAction != null) {
		rtnVal++;
		for (int j = 0; j < i; j++) {
		    ReductionAction otherAction = vec.get(j).asReductionAction();
		    if (otherAction != null && currentAction.essentiallyEquals(otherAction)) {
			rtnVal--;
			break;
		    }
		}
	    }
	}
	return rtnVal;
    }

    /**
     * Returns the set unchanged, so computeAllItems leaves minimizedVersion pointing at the set
     * itself.
     */
    private ItemSet minimizeBasedOnCancelation() {
	return this;
    }

    /**
     * Collects the left-hand side of each item with a symbol at or after its position; an item
     * whose remaining elements are only non-symbols such as negations contributes nothing.
     */
    public HashSet<NonTerminal> ntStarters() {
	HashSet<NonTerminal> rtnVal = new HashSet<NonTerminal>(3);
	for (Item it : allItems) {
	    Production p = it.getProduction();
	    for (int i = 0; i < p.rhsLength(); i++) {
		RhsElement el = p.getRhsAt(i);
		if (el.isSymbol() && it.getPos() <= i) {
		    rtnVal.add(it.getProduction().getLhs());
		    break;
		}
	    }
	}
	return rtnVal;
    }

    /**
     * Collects up to maxLen symbols from pos onward as a single lookahead.
     */
    private Vector<Vector<RhsElement>> computeLookaheads(Item item, int pos, int maxLen) {
	Vector<RhsElement> orig = new Vector<RhsElement>();
	int symbolCount = 0;
	for (int i = pos; i < item.rhsLength() && symbolCount < maxLen; i++) {
	    RhsElement s = item.symbolAt(i);
	    if (s.isSymbol()) {
		orig.add(s);
		symbolCount++;
	    }
	}
	Vector<Vector<RhsElement>> rtnVal = new Vector<Vector<RhsElement>>();
	rtnVal.add(orig);
	return rtnVal;
    }

    public String toString() {
	return toString(false);
    }

    /**
     * The non-shortened header adds the unique id, the alt number and the state number.
     */
    public String toString(boolean shortened) {
	String rtnVal = "";
	if (stateNum >= (-1000)) {
	    String extraPart = (shortened) ? "" : (" (id:" + getUniqueId() + ", alt:" + origAltId + ", min:" + getStateNum() + ")");
	    rtnVal += "**** STATE " + stateNum + extraPart + " ****" + newline;
	}
	rtnVal += getKernelString(shortened);
	rtnVal += getNonKernelString(shortened);
	return rtnVal;
    }

    /**
     * Old shift entries are removed first: a vector holding only a non-reduction is dropped, a
     * longer one loses its head; keys are copied to an array because entries are removed while
     * looping.
     */
    public void updateShiftActions(HashSet<ItemSet> changedItemSets) {
	if (actionMap == null)
	    actionMap = new Hashtable<RhsElement, VectorSimple<TableAction>>(3);
	else for (RhsElement el : actionMap.keySet().toArray(new RhsElement[0])) {
		VectorSimple<TableAction> vec = actionMap.get(el);
		if (vec.size() == 1 && vec.get(0).asReductionAction() == null)
		    actionMap.remove(el);
		else if (vec.size() > 1 && vec.get(0).asReductionAction() == null)
		    vec.removeElementAt(0);
	    }
	// Successors are ItemSets, which act as shift actions; each goes to index 0, keeping the rule
	// that a shift comes before reductions.
	Hashtable<RhsElement, ItemSet> shiftMap = getStateMap(true, changedItemSets);
	for (RhsElement el : shiftMap.keySet()) {
	    TableAction action = shiftMap.get(el);
	    VectorSimple<TableAction> actionVec = actionMap.get(el);
	    if (actionVec == null) {
		actionVec = new VectorSimple<TableAction>();
		actionMap.put(el, actionVec);
	    }
	    actionVec.insertElementAt(action, 0);
	}
    }

    /**
     * a hashtable for determining which rule applies to which next-token (terminals and nonterminals)
     */
    private void setReductionActions() {
	if (actionMap == null)
	    actionMap = new Hashtable<RhsElement, VectorSimple<TableAction>>(3);
	else if (!actionMap.isEmpty() && actionMap.keys().nextElement().isNegation())
	    return;
	// Only completed kernel items produce reductions, each keyed by the first symbol of its follow
	// sequence.
	for (Item it : kernel) {
	    if (it.isLast()) {
		RhsElement[] follows = it.getFollowSeq();
		Symbol followSymbol = null;
		for (int i = 0; i < follows.length; i++)
		    if (follows[i].isSymbol()) {
			followSymbol = (Symbol) follows[i];
			break;
		    }
		ReductionAction action = new ReductionAction(it.getProduction(), it, followSymbol);

		RhsElement[] followTerms;
		// With no follow symbol the left-hand side's follows are used and a message printed; a
		// terminal follow is used alone, and a nonterminal follow expands through
		// getSingleTerminalFirstsAndSymbol.
		if (followSymbol == null) {
		    followTerms = it.getProduction().getLhs().getFollows();
		    System.err.println("NULL FOLLOW-SYMBOL!!!!");
		} else if (followSymbol.isTerminal())
		    followTerms = new RhsElement[] { followSymbol };
		else
		    followTerms = ((NonTerminal) followSymbol).getSingleTerminalFirstsAndSymbol();
		// Terminal keys are split into their base elements, while nonterminal keys are stored
		// directly; reductions are appended so a leading shift stays first.
		for (RhsElement term : followTerms)
		    if (term instanceof Terminal) {
			for (RhsElement baseTerm : ((Terminal) term).baseElements()) {
			    VectorSimple<TableAction> currentVector = actionMap.get(baseTerm);
			    if (currentVector == null) {
				currentVector = new VectorSimple<TableAction>();
				actionMap.put(baseTerm, currentVector);
			    }
			    currentVector.add(action);
			}
		    } else {
			NonTerminal nt = (NonTerminal) term;
			VectorSimple<TableAction> currentVector = actionMap.get(nt);
			if (currentVector == null) {
			    currentVector = new VectorSimple<TableAction>();
			    actionMap.put(nt, currentVector);
			}
			currentVector.add(action);
		    }
	    }
	}
    }

    /**
     * The negation chosen for splitting is the unvetted one with the smallest name across all
     * items, so the choice does not depend on hash order.
     */
    public Hashtable<RhsElement, ItemSet> getStateMap(boolean clearIfNegations, HashSet<ItemSet> returnChangedItemSets) {
	// ??? can only handle a single negation at a time.  It needs to compute two sets or more. (One for each negation)
	Hashtable<RhsElement, ItemSet> rtnVal = new Hashtable<RhsElement, ItemSet>(3);
	if (allItems == null)
	    return rtnVal;
	Negation aNegated = null;
	for (Item xi : allItems) {
	    Negation thisNeg = xi.nextUnvettedNegation();
	    if (thisNeg != null) {
		if (aNegated == null)
		    aNegated = thisNeg;
		else if (thisNeg.getName().compareTo(aNegated.getName()) < 0)
		    aNegated = thisNeg;
	    }
	}
	if (aNegated == null) {
	    // builds the successor set for each next element
	    for (Item xi : (HashSet<Item>) allItems.clone()) {
		if (!xi.isLast()) {
		    RhsElement sym = xi.symbolAt(xi.getPos());
		    if (sym.isSymbol()) {
			for (RhsElement el : ((Symbol) sym).baseElements()) {
			    // One successor per base element; an element already built from an earlier item is
			    // skipped.
			    if (!rtnVal.containsKey(el)) {
				ItemSet thisSet = new ItemSet();
				for (Item otherItem : (HashSet<Item>) allItems.clone())
				    if (!otherItem.isLast()) {
					RhsElement otherSym = otherItem.symbolAt(otherItem.getPos());
					// Terminals match by intersects, so the successor for element el also takes
					// items whose next terminal overlaps el; other elements must be equal.
					if (el.isTerminal()) {
					    if (otherSym.isTerminal() && ((Terminal) el).intersects((Terminal) otherSym)) {
						Item nextOne = otherItem.next();
						if (nextOne != null)
						    thisSet.addItem(nextOne);
					    }
					} else if (el.equals(otherItem.symbolAt(otherItem.getPos()))) {
					    Item nextOne = otherItem.next();
					    if (nextOne != null)
						thisSet.addItem(nextOne);
					}
				    }
				ItemSet closedSet = thisSet.asClosed(returnChangedItemSets);
				rtnVal.put(el, closedSet);
			    }
			}
		    }
		}
	    }
	    return rtnVal;
	} else { // split the kernel on the chosen negation

	    // updateShiftActions passes true, so a split state drops its earlier shifts and reductions
	    // and keeps only the negation entries added afterwards.
	    if (clearIfNegations)
		actionMap.clear();
	    RhsElement nonNegated = aNegated.getSymbol();
	    Negation onceNegated = new Negation(nonNegated);
	    Negation doubleNegated = new Negation(onceNegated);

	    ItemSet negSet = new ItemSet();
	    ItemSet posSet = new ItemSet();
	    // Items whose next negation is on the chosen symbol go to one side only, the doubly
	    // negated side when that negation wraps another negation; every other kernel item goes to
	    // both sides.
	    for (Item xi : kernel) {
		Negation xiNextNeg = xi.nextUnvettedNegation();
		if (xiNextNeg != null && xiNextNeg.getSymbol().equals(nonNegated)) {
		    if (xiNextNeg.getSubExp().isNegation())
			posSet.addItem(new Item(xi, doubleNegated));
		    else
			negSet.addItem(new Item(xi, onceNegated));
		} else {
		    negSet.addItem(new Item(xi, onceNegated));
		    posSet.addItem(new Item(xi, doubleNegated));
		}
	    }
	    negSet = negSet.asClosed(returnChangedItemSets);
	    posSet = posSet.asClosed(returnChangedItemSets);
	    rtnVal.put(onceNegated, negSet);
	    rtnVal.put(doubleNegated, posSet);
	    // For a nonterminal, a third set starts each of its productions with the
	    // nonterminal-termination follow and is keyed by a negation of the end-of-file symbol.
	    if (nonNegated.isNonTerminal()) {
		NonTerminal nt = (NonTerminal) nonNegated;
		ItemSet testSet = new ItemSet();
		for (Production prod : nt.productions())
		    testSet.addItem(new Item(prod, new RhsElement[] { Terminal.ntTerminationSymbol() }));
		testSet = testSet.asClosed(returnChangedItemSets);
		rtnVal.put(new Negation(Terminal.eofSymbol()), testSet);
	    }
	    return rtnVal;
	}
    }

    /**
     * Returns the live table, which updateShiftActions, setReductionActions and tryToFixConflicts
     * edit in place.
     */
    public Hashtable<RhsElement, VectorSimple<TableAction>> getActionMap() {
	return actionMap;
    }

    /**
     * Find conflicts in the current set of items, and look for ways to fix them.
     */
    private HashSet<Item> tryToFixConflicts(ErrorMsg errorMsg) {
	HashSet<Item> newItems = new HashSet<Item>(3);
	for (RhsElement el : actionMap.keySet().toArray(new RhsElement[0])) {
	    VectorSimple<TableAction> set = actionMap.get(el);
	    int numDistinctReductions = numDistinctReductions(set);
	    if (!set.isEmpty()) {
		TableAction first = set.get(0);
		ReductionAction firstRed = first.asReductionAction();
		if (numDistinctReductions == 0 || (numDistinctReductions == 1 && firstRed != null))
		    ; // no conflict, or the reductions are essentially equivalent
		else {
		    for (int k = (firstRed == null ? 1 : 0); k < set.size(); k++) {
			ReductionAction red1 = set.get(k).asReductionAction();
			Symbol follow1 = red1.getFollowSymbol();
			// A shift beside a reduction with a terminal follow cannot be split further; returning
			// stops scanning the remaining keys, but items found for earlier keys are still
			// returned and computeAllItems loops only while that set is non-empty.
			if (firstRed == null && follow1.isTerminal())
			    return newItems; /* Problem (outright conflicts between any follow symbols) */
			for (int j = k + 1; j < set.size(); j++) {
			    ReductionAction red2 = set.get(j).asReductionAction();
			    if (!red1.essentiallyEquals(red2)) {
				Symbol follow2 = red2.getFollowSymbol();
				// Two distinct reductions whose follows are equal or whose firsts overlap in
				// either direction cannot be told apart, so the scan gives up.
				if (follow1.equals(follow2) || follow1.allFirstsIntersect(follow2) || follow2.allFirstsIntersect(follow1))
				    return newItems; /* Problem */
			    }
			}
		    }
		    if (firstRed == null) {
			/* Problem (reduction/shift conflict) */
			for (int k = 1; k < set.size(); k++) {
			    Symbol followSym = set.get(k).asReductionAction().getFollowSymbol();
			    // A shift conflicts with a reduction whose follow equals the key or, for
			    // terminals, overlaps it.
			    if (el.equals(followSym) || (el.isTerminal() && followSym.isTerminal() && ((Terminal) el).intersects((Terminal) followSym)))
				return newItems;
			}
		    }
		    // For each reduction whose follow is a nonterminal, add items for that
		    // nonterminal's productions so the conflict can be decided further on,
		    // and record the reduction under the nonterminal itself.
		    for (int k = (firstRed == null ? 1 : 0); k < set.size(); k++) {
			ReductionAction red = set.get(k).asReductionAction();
			Production prod = red.getProduction();
			Symbol myFollow = red.getFollowSymbol();
			Item vettingItem = red.getVettingItem();
			if (!myFollow.isTerminal()) {
			    // Create dummy items for the follows.
			    Vector<RhsElement> negs = new Vector<RhsElement>();
			    for (RhsElement rhsEl : prod.rhsElementsReversed()) {
				if (rhsEl.isSymbol())
				    break;
				else if (rhsEl.isNegation())
				    negs.insertElementAt(rhsEl, 0);
			    }
			    NonTerminal ntFollow = (NonTerminal) myFollow;
			    // Each production of the follow nonterminal is paired with each of its follows as
			    // a one-symbol lookahead and tied to the reduction's vetting item; dead items and
			    // ones already present are skipped.
			    for (Production subProd : ntFollow.productions()) {
				for (Symbol sym : ntFollow.getFollows()) {
				    RhsElement[] newFollow = new RhsElement[] { sym };
				    Item newItem = new Item(subProd, vettingItem, newFollow);
				    if (!newItem.isDead() && !allItems.contains(newItem)) {
					newItems.add(newItem);
				    }
				}
			    }
			    Symbol followForRed = red.getFollowSymbol();
			    // The reduction is also recorded under the nonterminal key once, so it applies
			    // when that nonterminal is next.
			    VectorSimple<TableAction> vecForNt = actionMap.get(followForRed);
			    if (vecForNt == null) {
				vecForNt = new VectorSimple<TableAction>();
				actionMap.put(followForRed, vecForNt);
			    }
			    if (!vecForNt.contains(red))
				vecForNt.add(red);
			} else
			    reportError(errorMsg, "Internal error, should have already been caught: conflict on " + prod + " with symbol " + myFollow);
		    }
		    // The vector under this key keeps only its shift, if it had one, since its reductions
		    // were moved to nonterminal keys.
		    set.clear();
		    if (firstRed == null)
			set.add(first);
		}
	    }
	}
	return newItems;
    }

    /**
     * Messages are dropped when errorMsg is null, as in asFull and reverseItemMap; -1 stands as
     * the position.
     */
    private static void reportError(ErrorMsg errorMsg, String msg) {
	if (errorMsg != null)
	    errorMsg.error(-1, msg);
    }

    // ---------------------------------------------------
    // Canonical instance of each closed ItemSet.
    private static Hashtable<ItemSet, ItemSet> allClosedInstances = new Hashtable<ItemSet, ItemSet>();

    public static Iterate<ItemSet> allClosedInstances() {
	return new Iterate<ItemSet>(allClosedInstances.values().iterator());
    }

    public static int numClosedInstances() {
	return allClosedInstances.size();
    }

    // -----------------------------------------------------------------------------------------------
    // Replaces the element at pos in dst with the elements of src, stopping once maxLen
    // terminals have been collected.
    // -----------------------------------------------------------------------------------------------
    static Vector<RhsElement> replacedWithElementsAndTruncateViaTerms(Vector<RhsElement> dst, RhsElement[] src, int pos, int maxLen) {
	Vector<RhsElement> rtnVal = new Vector<RhsElement>();
	int terminalCount = 0;
	for (int i = 0; i < pos && terminalCount < maxLen; i++) {
	    RhsElement s = dst.elementAt(i);
	    rtnVal.add(s);
	    if (s.isTerminal())
		terminalCount++;
	}
	for (RhsElement s : src)
	    if (terminalCount >= maxLen)
		break;
	    else {
		rtnVal.add(s);
		if (s.isTerminal())
		    terminalCount++;
	    }
	for (int i = pos + 1; i < dst.size() && terminalCount < maxLen; i++) {
	    RhsElement s = dst.elementAt(i);
	    rtnVal.add(s);
	    if (s.isTerminal())
		terminalCount++;
	}
	return rtnVal;
    }

    /**
     * Collapses the set to one item when every kernel item shares the production and position and
     * the first item has no nonterminal from its position to the end; otherwise the set is
     * returned unchanged.
     */
    ItemSet optimize2() {
	boolean verboseOptimize = false;
	if (verboseOptimize)
	    System.out.println("optimizing ... " + this);

	Item firstItem = null;
	Production firstProd = null;
	int firstPos = -1;
	for (Item item : kernel) {
	    Production prod = item.getProduction();
	    int pos = item.getPos();
	    if (firstItem == null) {
		firstItem = item;
		firstProd = prod;
		firstPos = pos;
		for (int i = item.getPos(); i < item.getProduction().rhsLength(); i++)
		    if (item.symbolAt(i).isNonTerminal()) {
			if (verboseOptimize)
			    System.out.println("... found NT: return");
			return this; // no optimization possible
		    }
	    } else {
		if (!firstProd.equals(prod)) {
		    if (verboseOptimize)
			System.out.println("... prod-mismatch: return");
		    return this;
		}
		if (firstPos != pos) {
		    if (verboseOptimize)
			System.out.println("... pos-mismatch: return");
		    return this;
		}
	    }
	}
	int rhsLen = firstProd.rhsLength();
	// When the position lies past the production's rhs, the elements between are kept as
	// lookahead: rhsLen 3, position 5 gives symbolAt(3) and symbolAt(4); a position within the rhs
	// gives an empty lookahead.
	int newLength = Math.max(firstPos, rhsLen);
	RhsElement[] newLookahead = new RhsElement[newLength - rhsLen];
	for (int i = rhsLen; i < newLength; i++)
	    newLookahead[i - rhsLen] = firstItem.symbolAt(i);
	Item newItem = new Item(firstProd, newLookahead, firstPos);
	// kernel, allItems and, in LALR mode, the bare kernel are all replaced so they hold the same
	// single item.
	allItems = new HashSet<Item>(3);
	kernel = new HashSet<Item>(3);
	allItems.add(newItem);
	kernel.add(newItem);
	if (doLalr) {
	    kernelWithoutLookahead = new HashSet<Item>(3);
	    kernelWithoutLookahead.add(newItem.asBareItem());
	}

	if (verboseOptimize)
	    System.out.println("optimized set is" + allItems);
	return this;
    }

    ItemSet optimize3() {
	return this;
    }

    /**
     * Yields a reduction spec only for a single item positioned past the production's rhs, and -1
     * otherwise.
     */
    public int getPostReductionIfUnique() {
	Item it = getItemIfSingle();
	if (it != null && it.getPos() > it.getProduction().rhsLength())
	    return it.convertToReductionSpec(-1);
	else
	    return -1;
    }

    /**
     * Null marks an ItemSet in an action vector as a shift, which updateShiftActions,
     * tryToFixConflicts and reverseShiftMap use to tell shifts from reductions.
     */
    public ReductionAction asReductionAction() {
	return null;
    }

    // -----------------------------------------------------------------------------------------------
    // The following logic performs so-called "finalization" of the items in an item-set.
    // "finalization" essentially consists of walking through the chain of items, determining all
    // legal lookaheads ("follow"-symbols to be pushed in place of a "*"),
    // then populating a map from negation and non-terminals to the next action (basically, 
    // the set of items to jump to from the current location.
    // -----------------------------------------------------------------------------------------------
    /*
     * @Returns an itemSet with the same number and with expanded sets
     */
    public ItemSet asFull() {
	// A set still holding its items is returned itself; a compact set is expanded on a copy that
	// shares its kernel, reporting no errors and tracking no changes.
	if (allItems != null)
	    return this;
	else {
	    ItemSet rtnVal = cloneAsEmpty();
	    rtnVal.computeAllItems(null, null);
	    return rtnVal;
	}
    }

    /*
     * returns a copy sharing the kernel, with no item list and no actions yet
     */
    private ItemSet cloneAsEmpty() {
	// The kernel sets are shared objects, so adding items to either set changes both; the copy
	// keeps the state number and unique id but has no action map.
	ItemSet rtnVal = new ItemSet();
	rtnVal.kernel = kernel;
	if (doLalr)
	    rtnVal.kernelWithoutLookahead = kernelWithoutLookahead;
	rtnVal.allItems = null;
	rtnVal.stateNum = stateNum;
	rtnVal.minimizedVersion = minimizedVersion;
	rtnVal.isClosed = isClosed;
	rtnVal.itemIfSingle = itemIfSingle;
	rtnVal.uniqueId = uniqueId;
	return rtnVal;
    }

    /**
     * Closure, shifts and reductions are built in this order, then each conflict-fixing round
     * closes over the added items and rebuilds shifts; the reverse map covers only the first
     * closure.
     */
    private Hashtable<Item, Item> computeAllItems(ErrorMsg errorMsg, HashSet<ItemSet> changedItemSets) {
	if (allItems == null) {
	    allItems = new HashSet<Item>();
	    allItems.addAll(kernel);
	}
	Hashtable<Item, Item> reverseMap = computeClosure(kernel);
	updateShiftActions(changedItemSets);
	setReductionActions();
	while (true) {
	    HashSet<Item> newItems = tryToFixConflicts(errorMsg);
	    if (newItems.isEmpty())
		break;
	    else { // close over the items added for the follow nonterminals
		// and recompute the shifts.
		computeClosure(newItems);
		updateShiftActions(changedItemSets);
	    }
	}

	minimizedVersion = minimizeBasedOnCancelation();
	return reverseMap;
    }

    /**
     * Expects that computeAllItems has already been called on the set (via "asFull")
     */
    public Hashtable<Item, Item> reverseItemMap() {
	ItemSet clone = cloneAsEmpty();
	return clone.computeAllItems(null, null);
    }

    /**
     * code can invoke "map.get(state)" to get the direct predecessor of the current state.
     * precondition: expand requests have been run on commonReferenced state sets
     **/
    private static Hashtable<ItemSet, ItemSet> reverseShiftMap = null;

    /**
     * Walks breadth-first from state 0 along the leading shift of each action vector, recording
     * the predecessor that first reaches each state; every reachable state needs an action map,
     * and the result is cached for later calls.
     */
    public static Hashtable<ItemSet, ItemSet> reverseShiftMap() {
	if (reverseShiftMap != null)
	    return reverseShiftMap;

	reverseShiftMap = new Hashtable<ItemSet, ItemSet>();

	Set<ItemSet> currentTargets = new HashSet<ItemSet>();
	HashSet<ItemSet> newlyFoundTargets;

	ItemSet state0 = getState0();
	currentTargets.add(state0);
	while (!currentTargets.isEmpty()) {
	    newlyFoundTargets = new HashSet<ItemSet>();
	    for (ItemSet state : currentTargets) {
		Hashtable<RhsElement, VectorSimple<TableAction>> map = state.getActionMap();
		for (VectorSimple<TableAction> vec : map.values())
		    if (vec.size() > 0) {
			TableAction el = vec.get(0);
			if (el.asReductionAction() == null) {
			    ItemSet is2 = (ItemSet) el;
			    // First discovery wins, so a state maps to a predecessor on the shallowest level;
			    // state 0 is not entered at the start and gets a predecessor only if some state
			    // shifts to it.
			    if (!reverseShiftMap.containsKey(is2)) {
				newlyFoundTargets.add(is2);
				reverseShiftMap.put(is2, state);
			    }
			}
		    }
	    }
	    currentTargets = newlyFoundTargets;
	}
	return reverseShiftMap;
    }

    private static final boolean TRY_SAVE_SPACE = true;

    /**
     * Adds the closure of the given items to allItems.
     * 
     * @return a map from each newly added item to the item it was expanded from
     */
    private Hashtable<Item, Item> computeClosure(HashSet<Item> newGroup) {
	Hashtable<Item, Item> rtnVal = new Hashtable<Item, Item>();
	while (!newGroup.isEmpty()) {
	    allItems.addAll(newGroup);
	    HashSet<Item> currentGroup = newGroup;
	    newGroup = new HashSet<Item>(3);
	    for (Item e : currentGroup)
		if (!e.isLast()) {
		    int pos = e.getPos();
		    RhsElement nextSym = e.symbolAt(pos);
		    if (nextSym.isNonTerminal()) {
			NonTerminal ntSym = (NonTerminal) nextSym;
			Vector<Vector<RhsElement>> lookaheadList = computeLookaheads(e, pos + 1, 1);
			Vector<RhsElement> startingNegations = new Vector<RhsElement>();
			for (int i = pos - 1; i >= 0 && !e.symbolAt(i).isSymbol(); i--)
			    if (e.symbolAt(i).isNegation())
				startingNegations.insertElementAt(e.symbolAt(i), 0);
			Vector<RhsElement> endingNegations = new Vector<RhsElement>();
			// Negations right after the nonterminal, before the next symbol, are appended to each
			// production via clonedInsertingAt, so the new items carry them.
			for (int i = pos + 1; i < e.rhsLength() && !e.symbolAt(i).isSymbol(); i++)
			    if (e.symbolAt(i).isNegation())
				endingNegations.add(e.symbolAt(i));

			for (Vector<RhsElement> lookaheadVec : lookaheadList) {
			    RhsElement[] lookahead = lookaheadVec.toArray(new RhsElement[0]);
			    for (Production p : ntSym.productions()) {
				if (!endingNegations.isEmpty())
				    p = p.clonedInsertingAt(p.rhsLength(), endingNegations); // note: you get a cloned production from this!!!!
				Item newItem = new Item(p, e,
						lookahead);
				// Items already in allItems or dead are skipped; when two parents yield the same
				// new item in one round, the later put leaves that parent in the map.
				if (!newItem.isDead() && !allItems.contains(newItem)) {
				    newGroup.add(newItem);
				    rtnVal.put(newItem, e);
				}
			    }
			}
		    }
		}
	}

	return rtnVal;
    }

    /**
     * Builds the bare kernel from scratch, so it works whatever doLalr was when the set was
     * created.
     */
    public HashSet<Item> bareKernelItems() {
	HashSet<Item> rtnVal = new HashSet<Item>();
	for (Item i : kernel) {
	    Item bare = i.asBareItem();
	    rtnVal.add(bare);
	}
	return rtnVal;
    }
}
