/*
 * Gives a Vector of String its own package-private named subclass.
 */
package seldaRia.generator.parse;

import java.util.Vector;

class VectorString extends Vector<String> {}
