/*
 * Integer codes for each token kind, running from 0 through 24 with no gaps: EOF is 0 and error is
 * 1. The fields are package-private, so only code in this package, such as Main1's name table, can
 * read them.
 */
package seldaRia.generator.parse;

public class Sym {
  static final int gDOT = 12;
  static final int gEQGREATER = 8;
  static final int gCOMMA = 24;
  static final int gOR = 21;
  static final int gIDCOLONCOLONEQ = 23;
  static final int gGREATER = 7;
  static final int gMINUS = 3;
  static final int gBANG = 20;
  static final int gID = 18;
  static final int gAND = 22;
  static final int gRPAR = 5;
  static final int gRBRACK = 16;
  static final int gXID = 19;
  static final int gDOTDOT = 13;
  static final int gLPAR = 4;
  static final int JAVATOK = 2;
  static final int gLESS = 6;
  static final int gRBRACE = 15;
  static final int EOF = 0;
  static final int gLBRACK = 17;
  static final int error = 1;
  static final int gLBRACE = 14;
  static final int gSTRINGLIT = 10;
  static final int gPOUND = 9;
  static final int gINTLIT = 11;
}
