/*
 * Declares an empty public class with no fields or methods.
 */
package seldaRia.generator.other;

public class Driver {
}
