/*
 * Tests the grammar front end against a grammar file in the test resources and against small
 * inline grammars. One test captures the token dump that Main1 prints. The others build a Parse
 * over a ParserGenLex that share one ErrorMsg, then check the Program produced or the messages
 * sent to System.err. Each helper restores the stream it redirects in a finally block.
 */
package seldaRia.generator.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import seldaRia.generator.ast.Program;
import seldaRia.generator.ast.SemSpecCall;
import seldaRia.generator.errorMsg.ErrorMsg;

/** The grammar front end: the token dump (Main1) and the grammar-spec parser. */
public class ParseTest {
  private static final String GRAMMAR = "src/test/resources/gram/Gram.java";

  private static String captureOut(Runnable r) {
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try {
      r.run();
    } finally {
      System.setOut(old);
    }
    return out.toString();
  }

  @Test
  public void main1PrintsEveryTokenEndingWithEof() {
    String out = captureOut(() -> Main1.main(new String[] {GRAMMAR}));
    // Each dump line gives the token name, its number and line:char, plus the token's text in
    // angle brackets when it has one.
    assertTrue(out, out.startsWith("JAVATOK (2) at 1:1 <package>\n"));
    // A name followed by ::= is one token, and * and the backquote stay part of a name.
    assertTrue(out, out.contains("gIDCOLONCOLONEQ (23) at 6:7 <Top>\ngPOUND (9) at 6:15\n"
                                 + "gXID (19) at 6:17 <Item*>\ngXID (19) at 6:23 <`end>\ngEQGREATER (8) at 6:28\n"));
    // In a character class, string literals give their contents with escapes resolved, and 95
    // stays an integer literal.
    assertTrue(out, out.contains("gSTRINGLIT (10) at 8:35 <9>\ngINTLIT (11) at 8:39 <95>\n"
                                 + "gSTRINGLIT (10) at 8:42 <-\t>\ngRBRACK (16) at 8:48\n"));
    assertTrue(out, out.contains("gAND (22) at 9:16\n"));
    assertTrue(out, out.endsWith("JAVATOK (2) at 15:1 <}>\nEOF (0) at 16:1\n"));
  }

  private static Program parse(String text, ErrorMsg em) throws Exception {
    InputStream in = new ByteArrayInputStream(text.getBytes());
    // The lexer and the parser receive the same ErrorMsg.
    Parse parser = new Parse(new ParserGenLex(in, em), em);
    parser.parse();
    return parser.getProgram();
  }

  @Test
  public void grammarFileGivesItsProductionsAndActions() throws Exception {
    ErrorMsg em = new ErrorMsg(GRAMMAR);
    Program p = parse(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(GRAMMAR))), em);
    assertEquals(false, em.anyErrors);
    assertEquals("Gram", p.getActionClassName());
    assertEquals(Arrays.asList("package", "gram", ";", "import", "java", ".", "util", ".", "List", ";"),
                 Arrays.asList(p.getPackageAndImports()));
    Vector<String> prods = new Vector<String>();
    for (int i = 0; i < p.numProductions(); i++) prods.add(p.getProduction(i).toString());
    // Productions print with their actions: =text, =pass, =void where no action is given, or a
    // method name for a call. The string "end" is split into three chars, Pair's two-line rule is
    // one production, and # gets its own =pos production.
    assertEquals(Arrays.asList(
        "Top ::= # Item* `end top",
        "Item ::= !`end Word+ [\\9\\450-9_] =text",
        "Word ::= !!Letter Letter =pass",
        "Letter ::= [a-z] =pass",
        "`end ::= 'e' 'n' 'd' =void",
        "Pair ::= Word Word two",
        "# ::= =pos"), prods);
    SemSpecCall top = (SemSpecCall)p.getProduction(0).getRhsAt(3);
    // The signature comes from the types written in the rule's comment.
    assertEquals("void top(int,List<String>)", top.asJavaSignature());
    // getProdName gives the production without its action.
    assertEquals("Top ::= # Item* `end", top.getProdName());
    SemSpecCall two = (SemSpecCall)p.getProduction(5).getRhsAt(2);
    // This signature comes from the Java method that follows the rule.
    assertEquals("String two(char,char)", two.asJavaSignature());
  }

  @Test
  public void classNameMayBeTheLastTokenBeforeTheRules() throws Exception {
    ErrorMsg em = new ErrorMsg("g.java");
    // The opening brace comes after the rule comment, so the class name is the last token before
    // the rules.
    Program p = parse("public class G\n  //: A ::= \"a\" => pass\n{\n}\n", em);
    assertEquals(false, em.anyErrors);
    assertEquals("G", p.getActionClassName());
  }

  /** Parses the grammar text, with what is reported on System.err going to err. */
  private static Program parse(String text, ByteArrayOutputStream err) throws Exception {
    PrintStream old = System.err;
    System.setErr(new PrintStream(err, true));
    try {
      return parse(text, new ErrorMsg("g.java"));
    } finally {
      System.setErr(old);
    }
  }

  @Test
  public void syntaxErrorIsReportedAtItsLineAndChar() throws Exception {
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    assertNull(parse("package p;\nclass G {\n  //: A ::= [ \"a\" => pass\n}\n", err));
    assertEquals("g.java:3:19: Syntax error\n", err.toString());
    // reset clears the first message, so the second check sees only its own output.
    err.reset();
    parse("class G {\n  //: A ::= \"a\" =>\n  public void a(char c {\n  }\n}\n", err);
    assertEquals("g.java:2:19: malformed method header\n", err.toString());
  }
}
