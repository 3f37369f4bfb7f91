package seldaRia.generator.util;

import java.util.Hashtable;

/** A collection that might contain duplicate elements.
 * 
 */
public class Bag<T> {
  // Contains unique elements; maps each element to a (positive) count
  // Elements that do not appear have an implicit count of zero.
  Hashtable<T,Integer> table;
  /**
   * Counts every copy, so it equals the sum of all counts in table; numUniqueElements counts
   * distinct keys instead.
   */
  int size;
  
  public Bag() {
    table = new Hashtable<T,Integer>(3);
    size = 0;
  }
  
  public int size() {
    return size;
  }
  
  public int numUniqueElements() {
    return table.size();
  }
  
  public void add(T el) {
    Integer val = table.get(el);
    // The first add of an element starts from an implicit count of zero.
    if (val==null) val = 0;
    table.put(el, val+1);
    size++;
  }
  
  public void remove(T el) {
    Integer val = table.get(el);
    // Removing an element that is absent changes neither the table nor size.
    if (val != null) {
      // The last copy deletes the key, so table never stores a zero count and equal bags have
      // equal tables.
      if (val == 1) table.remove(el); else table.put(el, val-1);
      size--;
    }
  }
  
  public int countFor(T el) {
    Integer val = table.get(el);
    return (val==null) ? 0 : val.intValue();
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof Bag<?>)) return false;
    return this.table.equals(((Bag<?>)other).table);
  }
  
  @Override
  public int hashCode() {
    // Derived only from table, so bags that are equal also hash equally.
    return 763564 + table.hashCode()*1837493;
  }
  
  /**
   * Wraps a single Enumeration, so the returned Iterate can be traversed only once.
   */
  public Iterate<T> uniqueIterate() {
    return new Iterate<T>(table.keys());
  }
  
  @Override
  public String toString() {
    String rtnVal = "[";
    String prefix = "";
    for (T key : table.keySet()) {
      rtnVal += prefix + key.toString() + ":" + table.get(key).toString();
      prefix=",";
    }
    rtnVal += "]";
    return rtnVal;
  }
}
