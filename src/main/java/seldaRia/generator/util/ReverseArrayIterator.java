/*
 * Walks an array backward from its last element to index 0; remove always throws
 * UnsupportedOperationException.
 */
package seldaRia.generator.util;

import java.util.Iterator;

public class ReverseArrayIterator<E> implements Iterator<E> {
  int currentIdx;
  E[] theArray;
  public ReverseArrayIterator(E[] arr) {
    currentIdx = arr.length;
    theArray = arr;
  }
  
  @Override
  public boolean hasNext() {
    if (currentIdx > 0) return true; else return false;
  }
  
  @Override
  public E next() {
    // The index is decremented before the read, so a length-3 array yields indices 2, 1, 0.
    currentIdx--;
    return theArray[currentIdx];
  }
  
  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }
}
