/*
 * Runs the grammar generator in its own JVM on grammars written to temp folders, then compiles and
 * uses the parsers it writes. One test parses with the calc grammar and checks the values its
 * actions build. Another checks a grammar whose lookahead tests must be resolved without
 * conflicts. The last two check that a bad grammar gives exit code 1, a message on stderr and no
 * parse-table class.
 */
package seldaRia.generator.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class GeneratorTest {

  @Test
  public void generatedParserBuildsTheActionsValues() throws Exception {
    Map<String,Object> result = GeneratedGrammar.parseCalc("let ab = 1 + 20;\nprint 7;");
    assertEquals(true, result.get("accepted"));
    // print@17 is the print statement's position: offset 17, right after "let ab = 1 + 20;" and
    // its newline.
    assertEquals(Arrays.asList("ab", "print@17"), result.get("names"));
    // The let value 1 + 20 is summed by plus to 21.
    assertEquals(Arrays.asList(21, 7), result.get("values"));
  }

  @Test
  public void lookaheadTestsNarrowTheFirstsAndSingletons() throws Exception {
    // "1xb" needs both negations in B's firsts, "2b" the singletons of &K L, and "3" the
    // singletons of Q, found only after M is done.
    GeneratedGrammar g = GeneratedGrammar.generate("look/Look.java", "package look;\npublic class Look {\n"
        + "  //: Top ::= \"1\" A B\n  //: Top ::= \"1\" D E\n  //: Top ::= \"2\" !S \"b\"\n"
        + "  //: Top ::= \"3\" A !Q \"b\" \"y\"\n  //: Top ::= \"3\" D \"b\"\n"
        + "  //: A ::= \"x\"\n  //: D ::= \"x\"\n  //: B ::= !\"a\" !\"b\" C\n  //: C ::= [ \"a\"..\"c\" ]\n"
        + "  //: E ::= \"b\"\n  //: S ::= &K L\n  //: K ::= \"a\"\n  //: L ::= \"a\"\n  //: L ::= \"b\"\n"
        + "  //: Q ::= M\n  //: Q ::= \"c\" !\"d\"\n  //: M ::= P\n  //: P ::= \"b\"\n}\n");
    assertEquals(0, g.exitCode);
    // The generator reports its conflict count on stderr; periods are removed before comparing.
    assertEquals("0 conflicts", g.stderr.replace(".", "").trim());
    ClassLoader loader = g.compile("look");
    // Each input must be accepted, so parse must return a non-null result.
    for (String input : new String[] {"1xb", "1xc", "2b", "3xb"})
      assertNotNull(input, GeneratedGrammar.parse(loader, GeneratedGrammar.newActionObject(loader, "look.Look"), input));
  }

  private static final String HEADER = "package bad;\npublic class Bad {\n";

  @Test
  public void undefinedNonTerminalIsReportedAndNoClassWritten() throws Exception {
    GeneratedGrammar g = GeneratedGrammar.generate("bad/Bad.java", HEADER
        + "  //: Top ::= Thing Missing => pass\n  //: Thing ::= \"a\" => pass\n}\n");
    assertEquals(1, g.exitCode);
    assertTrue(g.stderr, g.stderr.contains("No productions defined for symbol Missing"));
    // No parse-table source is left in the grammar folder when generation fails.
    assertFalse(new File(g.dir, "bad/BadParseTable.java").exists());
  }

  @Test
  public void inconsistentActionTypesAreReportedAndNoClassWritten() throws Exception {
    GeneratedGrammar g = GeneratedGrammar.generate("bad/Bad.java", HEADER
        + "  //: Top ::= Thing =>\n  public void top(String s) { }\n"
        + "  //: Thing ::= \"a\" => pass\n  //: Thing ::= \"b\" \"c\" => pass\n}\n");
    assertEquals(1, g.exitCode);
    assertTrue(g.stderr, g.stderr.contains("Inconsistent result types for non-terminal 'Thing'"));
    // Both errors are reported in the same run.
    assertTrue(g.stderr, g.stderr.contains("parameter-pass mismatch for production 'Top ::= Thing'"));
    assertFalse(new File(g.dir, "bad/BadParseTable.java").exists());
  }
}
