/*
 * Walks an array from index 0 upward and returns each element in turn. The array is held by
 * reference, and remove always throws UnsupportedOperationException.
 */
package seldaRia.generator.util;

import java.util.Iterator;

public class ArrayIterator<E> implements Iterator<E> {
  int currentIdx=0;
  E[] theArray;
  public ArrayIterator(E[] arr) {
    theArray = arr;
  }

  @Override
  public boolean hasNext() {
    if (currentIdx < theArray.length) return true; else return false;
  }

  @Override
  public E next() {
    currentIdx++;
    return theArray[currentIdx-1];
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }
}
