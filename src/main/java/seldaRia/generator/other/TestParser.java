/*
 * Declares an empty class that only this package can see.
 */
package seldaRia.generator.other;

class TestParser {
  }
