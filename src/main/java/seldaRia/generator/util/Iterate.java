package seldaRia.generator.util;

import java.util.Enumeration;
import java.util.Iterator;

/** Wrap an Iterator or Enumeration with an Iterable
 *    that will remember the Iterator/Enumeration it is given and
 *    return it each time iterator() is called.
 * 
 */
public class Iterate<E> implements Iterable<E> {
  /**
   * iterator() returns this same object every time, so a second for-each over one Iterate sees no
   * elements.
   */
  private Iterator<E> iter;
  public Iterate(Iterator<E> iter) {this.iter = iter; }
  public Iterate(Enumeration<E> e) {this(new EnumToIter<E>(e)); }
  @Override
  public Iterator<E> iterator() { return iter; }
}
