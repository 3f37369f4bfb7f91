/*
 * Captures what Temp.main prints for its sample method headers. It checks the method name, return
 * types and parameter types reported for three of them, including array and qualified types.
 */
package seldaRia.generator.util;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TempTest {
  @Test
  public void printsNameReturnAndParameterTypesOfItsSamples() {
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try {
      Temp.main(new String[0]);
    } finally {
      System.setOut(old);
    }
    String text = out.toString();
    assertTrue(text, text.contains("method name: funny\n  return types: []\n  parameter types: [int, String, Gorp]"));
    assertTrue(text, text.contains("method name: who\n  return types: [Integer, String, int[]]\n  parameter types: []"));
    // Array brackets stay attached to the qualified type name.
    assertTrue(text, text.contains("method name: far\n  return types: [a.b.c[][]]\n  parameter types: [boolean]"));
  }
}
