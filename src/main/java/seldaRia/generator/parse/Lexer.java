/*
 * Token source contract: each nextToken call returns the next CUP Symbol or throws IOException.
 */
package seldaRia.generator.parse;

import java.io.IOException;

import java_cup.runtime.Symbol;

interface Lexer {
  public Symbol nextToken() throws IOException;
}
