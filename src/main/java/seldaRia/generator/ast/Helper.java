package seldaRia.generator.ast;

import java.util.Vector;

class Helper <T> {
  // returns a new vector holding the elements of vec in reverse order
  Vector <T> reverseVector(Vector<T> vec)
  { Vector <T> rtnVal = new Vector <T> ();
    // Walks from the last index down to zero; an empty vector gives an empty result.
    for (int i = vec.size() -1; i >= 0; i--) rtnVal.add(vec.get(i));
    return rtnVal;
  }
}
