package seldaRia.generator.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
    assertEquals(Arrays.asList("ab", "print@17"), result.get("names"));
    assertEquals(Arrays.asList(21, 7), result.get("values"));
  }

  private static final String HEADER = "package bad;\npublic class Bad {\n";

  @Test
  public void undefinedNonTerminalIsReportedAndNoClassWritten() throws Exception {
    GeneratedGrammar g = GeneratedGrammar.generate("bad/Bad.java", HEADER
        + "  //: Top ::= Thing Missing => pass\n  //: Thing ::= \"a\" => pass\n}\n");
    assertEquals(1, g.exitCode);
    assertTrue(g.stderr, g.stderr.contains("No productions defined for symbol Missing"));
    assertFalse(new File(g.dir, "bad/BadParseTable.java").exists());
  }

  @Test
  public void inconsistentActionTypesAreReportedAndNoClassWritten() throws Exception {
    GeneratedGrammar g = GeneratedGrammar.generate("bad/Bad.java", HEADER
        + "  //: Top ::= Thing =>\n  public void top(String s) { }\n"
        + "  //: Thing ::= \"a\" => pass\n  //: Thing ::= \"b\" \"c\" => pass\n}\n");
    assertEquals(1, g.exitCode);
    assertTrue(g.stderr, g.stderr.contains("Inconsistent result types for non-terminal 'Thing'"));
    assertTrue(g.stderr, g.stderr.contains("parameter-pass mismatch for production 'Top ::= Thing'"));
    assertFalse(new File(g.dir, "bad/BadParseTable.java").exists());
  }
}
