/*
 * Command-line token dumper. It opens the file named by the first argument and scans it with
 * ParserGenLex. For each token it prints one line with the token's name, numeric code and
 * position, plus its value when that is non-null, and it stops after EOF. The static block fills
 * symnames, which maps Sym codes to printable names.
 */
package seldaRia.generator.parse;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import java_cup.runtime.Symbol;

import seldaRia.generator.errorMsg.ErrorMsg;

public class Main1 {
  public static void main(String[] argv) {
    if ( argv.length < 1 ) {
      System.err.println("Missing file name");
      System.exit(1);
    }
    String filename = argv[0];

    ErrorMsg errorMsg = new ErrorMsg(filename);
    InputStream inp;
    try {
      inp = new FileInputStream(filename);
    } catch (FileNotFoundException e) {
      // A missing file ends the program by throwing an Error, not with a message and exit code as
      // for a missing argument.
      throw new Error("File not found: " + filename);
    }

    ParserGenLex scanner = new ParserGenLex(inp, errorMsg);

    try {
      Symbol mySym;
      // A do-while is used so that the EOF token itself is printed before the loop ends.
      do {
        mySym = scanner.nextToken();
        System.out.print(tokenName(mySym.sym) + " (" + mySym.sym + ") at " + errorMsg.lineAndChar(mySym.left));
        if ( mySym.value != null )
          System.out.print(" <" + mySym.value + ">"); 
        System.out.println();
      } while ( mySym.sym != Sym.EOF );
    } catch (IOException x) { 
      System.out.println("IO exception encountered"); 
    }
  }

  /**
   * Falls back to "(unknown)" for negative codes, codes of 100 or more, and unassigned slots such
   * as 25 through 99.
   */
  private static String tokenName(int idx) {
    if ( idx >= 0 && idx < symnames.length && symnames[idx] != null )
      return symnames[idx];
    else 
      return "(unknown)";
  }
  /**
   * Sized 100, well above the largest Sym code of 24, so every assignment below fits and the
   * unused slots stay null.
   */
  public static String[] symnames = new String[100];

  static {
    Main1.symnames[Sym.gDOT] = "gDOT";
    Main1.symnames[Sym.gEQGREATER] = "gEQGREATER";
    Main1.symnames[Sym.gCOMMA] = "gCOMMA";
    Main1.symnames[Sym.gOR] = "gOR";
    Main1.symnames[Sym.gIDCOLONCOLONEQ] = "gIDCOLONCOLONEQ";
    Main1.symnames[Sym.gGREATER] = "gGREATER";
    Main1.symnames[Sym.gMINUS] = "gMINUS";
    Main1.symnames[Sym.gBANG] = "gBANG";
    Main1.symnames[Sym.gID] = "gID";
    Main1.symnames[Sym.gAND] = "gAND";
    Main1.symnames[Sym.gRPAR] = "gRPAR";
    Main1.symnames[Sym.gRBRACK] = "gRBRACK";
    Main1.symnames[Sym.gXID] = "gXID";
    Main1.symnames[Sym.gDOTDOT] = "gDOTDOT";
    Main1.symnames[Sym.gLPAR] = "gLPAR";
    Main1.symnames[Sym.JAVATOK] = "JAVATOK";
    Main1.symnames[Sym.gLESS] = "gLESS";
    Main1.symnames[Sym.gRBRACE] = "gRBRACE";
    Main1.symnames[Sym.EOF] = "EOF";
    Main1.symnames[Sym.gLBRACK] = "gLBRACK";
    Main1.symnames[Sym.error] = "error";
    Main1.symnames[Sym.gLBRACE] = "gLBRACE";
    Main1.symnames[Sym.gSTRINGLIT] = "gSTRINGLIT";
    Main1.symnames[Sym.gPOUND] = "gPOUND";
    Main1.symnames[Sym.gINTLIT] = "gINTLIT";
  };

}
