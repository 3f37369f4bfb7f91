/*
 * Gives a Vector of RhsElement nodes its own package-private named subclass.
 */
package seldaRia.generator.parse;

import java.util.Vector;

import seldaRia.generator.ast.RhsElement;

class VectorRhsElement extends Vector<RhsElement> {}
