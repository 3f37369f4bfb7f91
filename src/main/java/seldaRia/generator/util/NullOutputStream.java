package seldaRia.generator.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Discards every byte; write never actually throws.
 */
public class NullOutputStream
    extends OutputStream {

  /** Zero-argument constructor
   */
  public NullOutputStream() {

    super();
  }

  /** Return; do nothing
   * @param b ignored
   * @throws java.io.IOException never
   */
  @Override
  public void write(int b) throws IOException  {
  }

}
