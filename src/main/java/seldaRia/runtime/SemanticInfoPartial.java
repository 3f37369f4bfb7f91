/*
 * Tracks parse positions on a position stack and a position push-back stack, and moves entries
 * between them so positions can be set aside and restored. The value-stack methods here are no-ops
 * that return null or zero. SemanticInfoFull overrides them, letting callers use one interface
 * whether or not values are kept.
 */
package seldaRia.runtime;

import java.util.Stack;

public class SemanticInfoPartial extends SemanticInfo {

	Stack<Integer> posStack;
	Stack<Integer> posPushBackStack;

	public SemanticInfoPartial() {
		super();
		posStack = new Stack<Integer>();
		// The seeded -1 lets peekPos on a fresh object return -1 instead of throwing, so
		// posStackSize starts at 1.
		posStack.push(-1);
		posPushBackStack = new Stack<Integer>();		
	}

	public Stack<Integer> getPosStack() {return posStack;}
	public Stack<Integer> getPosPushBackStack() {return posPushBackStack;}
	/**
	 * Pushes are discarded and pops and peeks return null here, so callers must not rely on
	 * getting back what they pushed unless the object is a SemanticInfoFull.
	 */
	public void push(Object o) {}
	public void pushPb(Object o) {}
	public Object pop() {return null;}
	public Object popPb() {return null;}
	public Object peek() {return null;}
	public Object peekPb() {return null;}
	public void pushPos(Integer i) {posStack.push(i);}
	public void pushPosPb(Integer i) {posPushBackStack.push(i);}
	public Integer popPos() {return posStack.pop();}
	public Integer popPosPb() {return posPushBackStack.pop();}
	public Integer peekPos() {return posStack.peek();}
	public Integer peekPosPb() {return posPushBackStack.peek();}
	public int stackSize() {return 0;}
	public int pushBackSize() {return 0;}
	public int posStackSize() {return posStack.size();}
	public int posPushBackSize() {return posPushBackStack.size();}
	/**
	 * These loops call the overridable single pops, so they discard nothing here but drain the
	 * real stacks in SemanticInfoFull.
	 */
	public void pop(int n) {for (int i = 0; i < n; ++i) pop();}
	public void popPb(int n) {for (int i = 0; i < n; ++i) popPb();}
	public void popPos(int n) {for (int i = 0; i < n; ++i) popPos();}
	public void popPosPb(int n) {for (int i = 0; i < n; ++i) popPosPb();}
	public void moveToStack(int n) {}
	public void moveToPushBackStack(int n) {}
	/**
	 * Pops n positions from the push-back stack onto the position stack, throwing
	 * EmptyStackException if fewer than n are there.
	 */
	public void moveToPosStack(int n) {
		for (int i = 0; i < n; ++i) posStack.push(posPushBackStack.pop());
	}
	public void moveToPosPushBackStack(int n) {
		for (int i = 0; i < n; ++i) posPushBackStack.push(posStack.pop());
	}
}
