/*
 * Yields one stored element once, even if that element is null. After the first next call hasNext
 * reports false, and remove always throws UnsupportedOperationException.
 */
package seldaRia.generator.util;

import java.util.Iterator;

// An iterator for a single element.
public class SingleElementIterator<E> implements Iterator<E> {
  boolean elementYielded;
  E theElement;
  
  public SingleElementIterator(E el) {
    this.elementYielded = false;
    this.theElement = el;
  }
  
  @Override
  public boolean hasNext() {
    return !elementYielded;
  }
  
  @Override
  public E next() {
    this.elementYielded = true;
    return theElement;
  }
  
  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }
}
