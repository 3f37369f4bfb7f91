/*
 * Extends the position-only info with real value stacks, a main stack and a push-back stack,
 * overriding the parent's no-op value methods so values are actually stored, popped, peeked and
 * moved between the two.
 */
package seldaRia.runtime;

import java.util.Stack;

public class SemanticInfoFull extends SemanticInfoPartial {

	Stack<Object> stack;
	Stack<Object> pushBackStack;
	
	public SemanticInfoFull () {
		stack = new Stack<Object>();
		pushBackStack = new Stack<Object>();
	}

	public boolean isFull() {return true;};
	public Stack<Object> getStack() {return stack;}
	public Stack<Object> getPushBackStack() {return pushBackStack;}
	public void push(Object o) {stack.push(o);}
	public void pushPb(Object o) {pushBackStack.push(o);}
	public Object pop() {return stack.pop();}
	public Object popPb() {return pushBackStack.pop();}
	public Object peek() {return stack.peek();}
	public Object peekPb() {return pushBackStack.peek();}
	public int stackSize() {return stack.size();}
	public int pushBackSize() {return pushBackStack.size();}
	public void pop(int n) {for (int i = 0; i < n; ++i) pop();}
	public void popPb(int n) {for (int i = 0; i < n; ++i) popPb();}
	/**
	 * Each transfer reverses the block, so moving n entries to the push-back stack and then n back
	 * restores the original order; moving more than the source holds throws EmptyStackException.
	 */
	public void moveToStack(int n) {
		for (int i = 0; i < n; ++i) stack.push(pushBackStack.pop());
	}
	public void moveToPushBackStack(int n) {
		for (int i = 0; i < n; ++i) pushBackStack.push(stack.pop());
	}
}
