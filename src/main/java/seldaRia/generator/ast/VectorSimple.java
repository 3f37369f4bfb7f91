package seldaRia.generator.ast;

import java.util.Vector;

/**
 * Adds no members; behaves exactly as a Vector.
 */
public class VectorSimple<T> extends Vector<T> {}
