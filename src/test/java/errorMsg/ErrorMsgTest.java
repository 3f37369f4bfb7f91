/*
 * Checks that ErrorMsg turns character offsets into line:column text from the recorded newline
 * offsets, and that reports go to System.err prefixed with the file name.
 */
package errorMsg;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ErrorMsgTest {
  @Test
  public void positionsAcrossSeveralLines() {
    // "ab\ncd\n\nef": newlines at 2, 5 and 6.
    ErrorMsg em = new ErrorMsg("f.java");
    em.newline(2);
    em.newline(5);
    em.newline(6);
    assertEquals("1:1", em.lineAndChar(0));
    assertEquals("1:3", em.lineAndChar(2));
    assertEquals("2:1", em.lineAndChar(3));
    assertEquals("3:1", em.lineAndChar(6));
    assertEquals("4:2", em.lineAndChar(8));
  }

  @Test
  public void errorsCountAndPrintTheirPosition() {
    ErrorMsg em = new ErrorMsg("f.java");
    PrintStream old = System.err;
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    System.setErr(new PrintStream(err, true));
    try {
      em.warning(0, "w");
      assertEquals(false, em.anyErrors);
      // A negative position prints only the file name; the warning left anyErrors false, and this
      // error sets it.
      em.error(-1, "e");
    } finally {
      System.setErr(old);
    }
    assertEquals(true, em.anyErrors);
    assertEquals("f.java:1:1: warning: w\nf.java: e\n", err.toString());
  }
}
