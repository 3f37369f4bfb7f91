package seldaRia.generator.util;

import java.util.Enumeration;
import java.util.Iterator;

/** An Enumeration seen as an Iterator; remove is not supported. */
public class EnumToIter<E> implements Iterator<E> {
  /**
   * The enumeration is held, not copied, so advancing it elsewhere also advances this iterator.
   */
  private Enumeration<E> en;
  public EnumToIter(Enumeration<E> en) { this.en = en; }
  @Override
  public boolean hasNext() { return en.hasMoreElements(); }
  @Override
  public E next() { return en.nextElement(); }
}
