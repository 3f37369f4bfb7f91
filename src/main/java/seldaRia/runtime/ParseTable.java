package seldaRia.runtime;

/**
 * Base of the generated parse tables. The generated subclass supplies the tables; they are read
 * when a parse runs, not here, because the subclass fields are set after this constructor.
 */
public abstract class ParseTable {

	public abstract Object getActionObject();
	/** One row per state: a test row, a dense row (one entry per basic symbol) or a sparse row. */
	public abstract int[][] getStateTable();
	/** Symbol names; the index is the symbol's id. */
	public abstract String[] getSymbolNames();
	/** The ids of the basic symbols, in the order of the columns of a dense row. */
	public abstract int[] getBasicSymbols();
	/** Triples lo, hi, id: the characters lo..hi belong to the basic terminal id. */
	public abstract int[] getCharRanges();
	public abstract int getEofSym();
	public abstract int getNtTerminationSym();
	public abstract int getStartSym();
	public abstract int[] getProductionLhs();
	public abstract int[] getProductionLength();
	/** For each state whose row tests a non-terminal, that non-terminal's id, else -1. */
	public abstract int[] getNtTestTable();
	public abstract int[] getSymbolSizeTable();
	public abstract int[][] getActionTable();
	public abstract int[][] getNullProductionActionTable();
	public abstract void actionCall(int idx, SemanticInfo si);

	/** The number of states; a reduction by production p is written MIN_REDUCTION+p. */
	public int getMinReduction() {
		// Reduction entries therefore lie above every state number: with 40 states, production 3
		// is written 43.
		return getStateTable().length;
	}

	/** Each character code to the id of the basic terminal that holds it, else -1. */
	public int[] getCharMap() {
		int[] ranges = getCharRanges();
		// The map has at least 256 entries, and more when a range reaches past 255.
		int size = 256;
		for (int i = 0; i < ranges.length; i += 3) size = Math.max(size, ranges[i+1] + 1);
		int[] rtnVal = new int[size];
		java.util.Arrays.fill(rtnVal, -1);
		for (int i = 0; i < ranges.length; i += 3) {
			// Where ranges overlap, a later triple overwrites an earlier one.
			java.util.Arrays.fill(rtnVal, ranges[i], ranges[i+1] + 1, ranges[i+2]);
		}
		return rtnVal;
	}

	public String symName(int id) {
		String[] names = getSymbolNames();
		// An id outside the name table gives "?" rather than an exception.
		return id >= 0 && id < names.length ? names[id] : "?";
	}

	/** Goes to the action object when it is a MessageObject, else to System.err. */
	public void error(int pos, String msg) {
		if (getActionObject() instanceof MessageObject) ((MessageObject)getActionObject()).error(pos, msg);
		else System.err.println(pos + ": " + msg);
	}
}
