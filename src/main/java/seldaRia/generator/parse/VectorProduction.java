/*
 * Gives a Vector of Production nodes its own package-private named subclass.
 */
package seldaRia.generator.parse;

import java.util.Vector;

import seldaRia.generator.ast.Production;

class VectorProduction extends Vector<Production> {}
