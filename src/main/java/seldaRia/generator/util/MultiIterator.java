package seldaRia.generator.util;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

/** A "Facade" that wraps multiple iterators.
 * The multiple iterators are iterated one after the other in the order
 * they were added.
 * <code>remove</code> removes the last element returned by <code>next</code>.
 * 
 */
public class MultiIterator<E> implements Iterator<E> {
  /**
   * Invariant: idx points at the first sub-iterator with elements left, or equals subs.size() once
   * all are exhausted.
   */
  private Vector<Iterator<E>> subs;
  private int idx;
  private Iterator<E> iteratorForRemove;
  
  public MultiIterator() {
    subs = new Vector<Iterator<E>>();
    idx = 0;
    iteratorForRemove = null;
  }
  
  /**
   * A null singleton yields an iterator with no elements.
   */
  public MultiIterator(E singleton) {
    this();
    if ( singleton != null ) {
      Vector<E> temp = new Vector<E>();
      temp.add(singleton);
      add(temp.iterator());
    }
  }
  
  public void add(Iterator<E> it) {
    this.subs.add(it);
    // skip the added iterator if it is the current one and already empty
    if ( this.idx == subs.size() - 1 && !it.hasNext() )
      this.idx++;
  }
  
  @Override
  public boolean hasNext() {
    // Relies on the invariant on idx, so only one sub-iterator needs checking.
    if ( idx >= subs.size() )
      return false;
    else
      return subs.get(idx).hasNext();
  }
  
  @Override
  public E next() {
    if ( this.hasNext() ) {
      Iterator<E> sub = subs.get(idx);
      E rtnVal = sub.next();
      // Recorded before idx advances, so remove reaches the iterator that produced the element
      // even after moving on.
      this.iteratorForRemove = sub;
      if ( !sub.hasNext() ) {
        idx++;
        // skip empty iterators so that idx points to one with elements left
        while ( idx < subs.size() && !subs.get(idx).hasNext() )
          idx++;
      }
      return rtnVal;
    } else {
      throw new NoSuchElementException();
    }
  }
  
  @Override
  public void remove() {
    
    // this algorithm only allows a remove preceded by next()
    if ( this.iteratorForRemove == null )
      throw new IllegalStateException();
    // Repeated removes after a single next are passed on, and the sub-iterator decides whether to
    // throw.
    iteratorForRemove.remove();
  }
  
}
