package seldaRia.runtime;

/**
 * The value and position stacks a parse reduces onto. SemanticInfoPartial keeps positions only;
 * SemanticInfoFull keeps values too.
 */
public abstract class SemanticInfo {

	public SemanticInfo() {}

	/** True when values are kept, so semantic actions can run. */
	public boolean isFull() {return false;}
	/**
	 * Values and positions each have a stack and a push-back twin, the Pb methods. The int forms
	 * act on n entries at once.
	 */
	public abstract void push(Object o);
	public abstract void pushPb(Object o);
	public abstract Object pop();
	public abstract Object popPb();
	public abstract Object peek();
	public abstract Object peekPb();
	public abstract void pushPos(Integer i);
	public abstract void pushPosPb(Integer i);
	public abstract Integer popPos();
	public abstract Integer popPosPb();
	public abstract Integer peekPos();
	public abstract Integer peekPosPb();
	public abstract int stackSize();
	public abstract int pushBackSize();
	public abstract void pop(int n);
	public abstract void popPb(int n);
	public abstract void popPos(int n);
	public abstract void popPosPb(int n);
	public abstract void moveToStack(int n);
	public abstract void moveToPushBackStack(int n);
	public abstract void moveToPosStack(int n);
	public abstract void moveToPosPushBackStack(int n);
}
