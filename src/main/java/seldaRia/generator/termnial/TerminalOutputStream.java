package seldaRia.generator.termnial;

import java.io.IOException;
import java.io.OutputStream;

/** A very simple OutputStream that just writes to the Terminal. */
public class TerminalOutputStream extends OutputStream {
  /**
   * Only the low 8 bits of each written int reach the terminal.
   */
  private Terminal term;
  
  public TerminalOutputStream(Terminal t) {
    this.term = t;
  }
  
  /** Echo the given byte value to the terminal.
   *  @param b the integer value
   */
  @Override
  public void write(int b) {
    // IOExceptions are swallowed, so this write never throws.
    try {
      term.writeByte((byte)b);
    }
    catch (IOException ex) {
      // if the terminal fails, we can't help it!
    }
  }
}
