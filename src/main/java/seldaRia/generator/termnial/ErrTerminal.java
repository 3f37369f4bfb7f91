package seldaRia.generator.termnial;

import java.io.IOException;

/** A very simple terminal.
 *  It simply writes to System.err.
 *  It doesn't make use of ANSI codes.
 */
public class ErrTerminal 
  extends StdTerminal
{
  /**
   * Flushes after each byte, so output appears at once even without a trailing newline.
   */
  @Override
  public void writeByte(byte b) throws IOException {
    java.lang.System.err.write(b);
    java.lang.System.err.flush();
  }
}
