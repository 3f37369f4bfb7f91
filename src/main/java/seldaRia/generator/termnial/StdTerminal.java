package seldaRia.generator.termnial;

import java.io.IOException;

/** A very simple terminal.
 *  It simply writes to System.out and reads from System.in.
 *  It doesn't make use of ANSI codes.
 */
public class StdTerminal implements Terminal {

  public StdTerminal() {
  }

  @Override
  public void closeOnExit() {
  }

  /**
   * Returns -1 at end of input, as InputStream.read does.
   */
  @Override
  public int readByte() throws IOException {
    return java.lang.System.in.read();
  }

  @Override
  public void reset() {
  }

  @Override
  public void println(String str) {
    if ( str == null )
      str = "(null)";
    try {
      int len = str.length();
      for ( int i=0; i < len; i++ ) {
        // The cast keeps only the low 8 bits of each char, so a char above 255 prints as a
        // different byte.
        writeByte((byte)str.charAt(i));
      }
      writeByte((byte)'\n');
    } catch ( IOException e ) {
      // write failures are ignored
    }
  }

  @Override
  public void writeByte(byte b) throws IOException {
    java.lang.System.out.write(b);
    java.lang.System.out.flush();
  }
}
