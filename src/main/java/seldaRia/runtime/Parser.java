/*
 * Drives a generated ParseTable over an input stream through a TokenStack. parse loads the tables
 * into fields and starts run from state 0 with the start symbol as its goal. run loops on its
 * state stack. It settles test rows by peeking or by a nested run, and shifts either characters or
 * pushed-back non-terminals. On a reduction it pops states, runs the production's semantic opcodes
 * through execute and pushes the left-hand side back onto the token stack. Values and positions go
 * to the SemanticInfo passed down, so a test run with a positions-only info runs no semantic
 * actions.
 */
package seldaRia.runtime;

import java.io.InputStream;
import java.util.Stack;

/**
 * Runs a generated parse table over an input stream. Reductions push their non-terminal back onto
 * the input, so shifts are of characters and of non-terminals alike; test rows (from ! and &)
 * look ahead without consuming input, a non-terminal test through a sub-parse.
 */
public class Parser {
	private ParseTable pt;
	private TokenStack ts;
	private int[][] states;
	private int minReduction;
	private int numBasic;
	private int[] symbolSizes;
	private int[] lengths;
	private int[] lhsTable;
	private int[] ntTests;
	private int[][] actions;
	/**
	 * The highest position whose newline was reported; starting at -1 lets a newline at any
	 * position be reported.
	 */
	private int newlinesSeenTo = -1;

	public Parser(ParseTable pt) {
		this.pt = pt;
	}

	/**
	 * Parses the input. Returns the semantic info, whose push-back stack holds the start symbol's
	 * values, or null after a syntax error, which is reported through the parse table.
	 */
	public SemanticInfoFull parse(InputStream is) {
		// Every table field and the token stack are set anew on each call, so each parse starts
		// from fresh tables and input.
		states = pt.getStateTable();
		minReduction = pt.getMinReduction();
		symbolSizes = pt.getSymbolSizeTable();
		lengths = pt.getProductionLength();
		lhsTable = pt.getProductionLhs();
		ntTests = pt.getNtTestTable();
		actions = pt.getActionTable();
		// lookup tells a dense row from a sparse one by comparing its length with this count.
		numBasic = pt.getBasicSymbols().length;
		ts = new TokenStack(is, pt.getCharMap(), pt);
		SemanticInfoFull si = new SemanticInfoFull();
		// This leaves 0, the start of the input, on top of the position stack, so a reduction
		// before anything is shifted still finds a position.
		si.popPos();
		si.pushPos(0);
		// A failed top-level run has already reported its syntax error through the parse table, so
		// only null is returned here.
		return run(0, pt.getStartSym(), si, false) ? si : null;
	}

	private static boolean isHigh(int entry) {
		// -1 means no action. Any other negative entry has its high bit set and marks a test row
		// or a test target; masking with 0x7fffffff gives the state.
		return entry < 0 && entry != -1;
	}

	/** The action of row for symbol sym, or -1 when there is none. */
	private int lookup(int[] row, int sym) {
		// A dense row is indexed directly by the symbol id, and an id outside the row gives no
		// action.
		if (row.length == numBasic) return sym >= 0 && sym < row.length ? row[sym] : -1;
		int ntt = pt.getNtTerminationSym();
		int nttAction = -1;
		// A sparse row holds symbol/action pairs, and an exact match wins. A reduction on the
		// non-terminal-termination symbol is kept as a fallback, and an odd last entry is the
		// default. For example, row {5, 12, 9} with symbol 7 gives 9.
		for (int i = 0; i + 1 < row.length; i += 2) {
			if (row[i] == sym) return row[i+1];
			if (row[i] == ntt && row[i+1] >= minReduction) nttAction = row[i+1];
		}
		if (nttAction >= 0) return nttAction;
		return (row.length & 1) != 0 ? row[row.length-1] : -1;
	}

	private boolean run(int startState, int goal, SemanticInfoPartial si, boolean isTest) {
		Stack<Integer> stateStack = new Stack<Integer>();
		Stack<Integer> ntStarts = new Stack<Integer>();
		stateStack.push(startState);
		for (;;) {
			int state = stateStack.peek();
			int[] row = states[state];
			if (row.length > 0 && isHigh(row[0])) {
				// When the next character is '*' and a non-terminal's start is known, the test
				// context begins at that start; otherwise it begins at the current position.
				int start = !ntStarts.isEmpty() && ts.peekChar() == '*' ? ntStarts.peek() : ts.numCharsSeen();
				ts.pushContext(start);
				boolean match;
				// A three-entry row whose third entry is high tests a non-terminal by a nested run
				// from that state, with goal ntTests[state] and positions only. Because isTest is
				// true, a failure there reports no error.
				if (row.length == 3 && isHigh(row[2])) {
					match = run(row[2] & 0x7fffffff, ntTests[state], new SemanticInfoPartial(), true);
				} else {
					match = false;
					int sym = ts.peekInt();
					// Otherwise the entries from index 2 on are symbols, and the test matches if
					// the next symbol equals any of them.
					for (int i = 2; i < row.length; i++) match |= row[i] == sym;
				}
				// Popping the context restores the input, so a test never consumes anything.
				ts.popContext();
				stateStack.pop();
				// The test state is replaced by its true or false target, with the high bit
				// cleared.
				stateStack.push((match ? row[0] : row[1]) & 0x7fffffff);
				continue;
			}
			int sym = ts.peekInt();
			int action = lookup(row, sym);
			if (action < 0) {
				// Only the outermost run reports errors; a failing nested test just makes that
				// test false.
				if (!isTest) pt.error(ts.numCharsSeen(), "Syntax error");
				return false;
			}
			if (action < minReduction) {
				// A symbol with a size of 0 or more is a pushed-back non-terminal. Its values and
				// its one position move from the push-back stacks to the main stacks, and the
				// start recorded for it is dropped.
				if (sym >= 0 && sym < symbolSizes.length && symbolSizes[sym] >= 0) {
					ts.pop(null);
					si.moveToStack(symbolSizes[sym]);
					si.moveToPosStack(1);
					ntStarts.pop();
				} else {
					// A character is shifted as a value, together with the position just after it.
					char[] ch = new char[1];
					ts.pop(ch);
					int pos = ts.numCharsSeen();
					si.push(ch[0]);
					si.pushPos(pos);
					// Because newlinesSeenTo only grows, each newline position reaches
					// registerNewline at most once, even when the same input is shifted again
					// after a lookahead.
					if (ch[0] == '\n' && pos > newlinesSeenTo) {
						newlinesSeenTo = pos;
						if (pt.getActionObject() instanceof FilePosObject)
							((FilePosObject)pt.getActionObject()).registerNewline(pos);
					}
				}
				stateStack.push(action);
				continue;
			}
			// The reduction number minus minReduction is the production: with 40 states, action 43
			// means production 3.
			int p = action - minReduction;
			// One state is popped per symbol on the production's right-hand side, which exposes
			// the state that will shift the left-hand side.
			for (int i = 0; i < lengths[p]; i++) stateStack.pop();
			// end is the top position before the actions run, and start is the top position after
			// them. start is pushed onto ntStarts for '*' tests, and end goes to the position
			// push-back stack.
			int end = si.peekPos();
			execute(actions[p], si);
			int start = si.peekPos();
			int lhs = lhsTable[p];
			// The run accepts only when its goal is reduced with just the start state left.
			// Otherwise the left-hand side goes back onto the token stack and is shifted on the
			// next pass of the loop.
			if (stateStack.size() == 1 && lhs == goal) return true;
			si.pushPosPb(end);
			ntStarts.push(start);
			ts.pushNT(lhs);
		}
	}

	/** Runs semantic opcodes: (param << 5) | opcode. Only position opcodes matter without values. */
	private void execute(int[] ops, SemanticInfoPartial si) {
		for (int op : ops) {
			// The low 5 bits hold the opcode and the rest the parameter: op 0x45 gives code 5 and
			// n = 2, which means actionCall(2).
			int code = op & 0x1f;
			int n = op >>> 5;
			// A positions-only info skips the value opcodes, 0 through 0xc. Opcode 6 still runs
			// because the null-production sequence it names can hold position opcodes, and 0xd and
			// above always run.
			if (!si.isFull() && code != 6 && code < 0xd) continue;
			switch (code) {
			case 0: si.moveToPushBackStack(n); break;
			case 1: si.pop(n); break;
			case 2: si.moveToStack(n); break;
			case 3: si.popPb(n); break;
			case 4: {
				String str = "";
				// The n top push-back values are joined into one string, with the top value first.
				for (int i = 0; i < n; i++) str += si.popPb();
				si.pushPb(str);
				break;
			}
			case 5: pt.actionCall(n, si); break;
			case 6: execute(pt.getNullProductionActionTable()[n], si); break;
			case 7: si.push(si.peekPos()); break;
			case 8: for (int i = 0; i < n; i++) si.pushPb(null); break;
			case 9: for (int i = 0; i < n; i++) si.pushPb(new WList<Object>()); break;
			case 0xa: {
				// vals[0] is the top value. Pushing from n-1 down to 0 puts vals[0] back on top,
				// so each value keeps its place, now wrapped in a one-element list.
				Object[] vals = popPb(si, n);
				for (int i = n-1; i >= 0; i--) {
					WList<Object> list = new WList<Object>();
					list.add(vals[i]);
					si.pushPb(list);
				}
				break;
			}
			case 0xb:
			case 0xc: {
				// In 0xb the top n entries are lists and the n below them are elements, each
				// appended to its list. In 0xc the elements are on top and each is inserted at the
				// front of its list. Only the lists are pushed back, in their original order.
				Object[] first = popPb(si, n);
				Object[] second = popPb(si, n);
				Object[] lists = code == 0xb ? first : second;
				Object[] elements = code == 0xb ? second : first;
				for (int i = n-1; i >= 0; i--) {
					@SuppressWarnings("unchecked")
					WList<Object> list = (WList<Object>)lists[i];
					if (code == 0xb) list.add(elements[i]); else list.add(0, elements[i]);
					si.pushPb(list);
				}
				break;
			}
			case 0xd: si.moveToPosPushBackStack(n); break;
			case 0xe: si.popPos(n); break;
			case 0xf: si.moveToPosStack(n); break;
			}
		}
	}

	private static Object[] popPb(SemanticInfoPartial si, int n) {
		Object[] rtnVal = new Object[n];
		// Index 0 holds the top of the push-back stack.
		for (int i = 0; i < n; i++) rtnVal[i] = si.popPb();
		return rtnVal;
	}
}
