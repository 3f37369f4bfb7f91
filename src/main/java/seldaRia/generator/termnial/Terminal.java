/*
 * Byte-level terminal contract: single-byte reads and writes, line printing, reset and exit
 * cleanup.
 */
package seldaRia.generator.termnial;

import java.io.IOException;

public interface Terminal {
  public int readByte() throws IOException;
  public void writeByte(byte b) throws IOException;
  public void reset();
  public void println(String str);
  public void closeOnExit();
}
