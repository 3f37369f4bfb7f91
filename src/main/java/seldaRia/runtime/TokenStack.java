/*
 * Holds parser input as a stack of unread characters, with nonterminal codes pushed in front of
 * them. The constructor reads the whole stream up front. pop takes a pending nonterminal first;
 * otherwise it moves the next character onto usedChars, which records consumed input. pushContext
 * rewinds to an earlier character position with a fresh nonterminal stack. popContext restores
 * both, so the two calls must pair in last-in, first-out order.
 */
package seldaRia.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

class TokenStack {
	
	// Fields
	
	Stack<Integer> ntCodes;
	/**
	 * The next unread character is on top of chars, and the most recently consumed one is on top
	 * of usedChars, so shifting between them rewinds or replays input.
	 */
	Stack<Character> chars;
	Stack<Character> usedChars;
	/**
	 * Each pushContext pushes a pair, the consumed count and then the saved ntCodes stack, which
	 * popContext pops in reverse.
	 */
	Stack<Object> oldContexts;
	int eofSym;
	int[] charMapTable;	
	ParseTable parseTable;

	// Methods
	
	public void pushContext(int targetCharPosition) {
		int oldPosition = usedChars.size();
		// For example, with 10 characters used and a target of 4, six characters return to chars,
		// so the next peek sees the fifth character.
		while (usedChars.size() > targetCharPosition) {
			chars.push(usedChars.pop());
		}
		oldContexts.push(oldPosition);
		oldContexts.push(ntCodes);
		ntCodes = new Stack<Integer>();
	}
	
	public void popContext() {
		ntCodes = (Stack<Integer>)oldContexts.pop();
		int oldPosition = (Integer)oldContexts.pop();
		// Both loops are needed because the parser may have consumed more or fewer characters
		// inside the context than were used before it.
		while (usedChars.size() < oldPosition) {
			usedChars.push(chars.pop());
		}
		while (usedChars.size() > oldPosition) {
			chars.push(usedChars.pop());
		}
	}
	
	public TokenStack(InputStream is, int[] cMapTable, ParseTable pt) {
		charMapTable = cMapTable;
		eofSym = pt.getEofSym();
		ntCodes = new Stack<Integer>();
		chars = new Stack<Character>();
		usedChars = new Stack<Character>();
		oldContexts = new Stack<Object>();
		parseTable = pt;
		
		int charCount = 0;
		try {
			int val;
			// Bytes are collected first and then reversed into chars so the first byte ends up on
			// top; charCount is the 1-based index of the read that failed.
			while (true) {
				++charCount;
				val = is.read();
				if (val < 0) break;
				usedChars.push((char)val);
			}
			while (!usedChars.isEmpty()) {
				chars.push(usedChars.pop());
			}
		} catch (IOException iox) {
			parseTable.error(charCount, "IO error");
		}
	}
	
	public void pushNT(int intVal) {
		ntCodes.push(intVal);
	}
	
	public int peekInt() {
		if (!ntCodes.isEmpty()) return ntCodes.peek();
		// charMapTable is indexed by the raw character, so it must cover every byte value from 0
		// to 255.
		if (!chars.isEmpty()) return charMapTable[chars.peek()];
		return eofSym;
	}
	
	public char peekChar() {
		// A nonterminal shows as '*' and end of input as '$'.
		if (!ntCodes.isEmpty()) return '*';
		if (!chars.isEmpty()) return chars.peek();
		return '$';
	}
	
	public boolean isEmpty() {
		if (ntCodes.isEmpty() && chars.isEmpty()) return true;
		return false;
	}
	
	/**
	 * At end of input nothing is removed and eofSym is returned.
	 */
	public int pop(char[] forChar) {
		int rtnVal = peekInt();
		char charVal = peekChar();
		if (!ntCodes.isEmpty()) ntCodes.pop();
		else if (!chars.isEmpty()) usedChars.push(chars.pop());
		if (forChar != null && forChar.length > 0) {
			forChar[0] = charVal;
		}
		return rtnVal;
	}
	
	public String toString() {
		String rtnVal = "";
		String trailer = "]";
		int idx;
		for (int i = ntCodes.size() - 1; i >=0; --i) {
			// Entries are listed from the top, and listing stops once the text reaches 70
			// characters; an empty stack prints "[ ]".
			if (rtnVal.length() >= 70) {
				trailer = " ...";
				break;
			}
			idx = ntCodes.get(i);
			rtnVal += " [" + parseTable.symName(idx) + "](" + idx + ")";
		}		
		for (int i = chars.size() - 1; i >=0; --i) {
			if (rtnVal.length() >= 70) {
				trailer = " ...";
				break;
			}
			char ch = chars.get(i);
			String toDisplay;
			if (ch >= 32 && ch <= 126) toDisplay = "" + ch;
			else toDisplay = "" + (int)ch;
			rtnVal += " " + toDisplay + "(" + charMapTable[ch] + ")";
		}
		if (rtnVal.length() == 0) return "[ ]";
		else return "[" + rtnVal.substring(1) + trailer;
	}
	
	public int size() {
		return ntCodes.size() + chars.size();
	}
	
	public int numCharsSeen() {
		return usedChars.size();
	}
}
