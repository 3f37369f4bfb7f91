package seldaRia.runtime;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import seldaRia.generator.main.GeneratedGrammar;

/** The runtime through the parser generated from the test grammar calc/Calc.java. */
public class ParserTest {

  private static Map<String,Object> parse(String input) throws Exception {
    return GeneratedGrammar.parseCalc(input);
  }

  @Test
  public void terminalTestMatchAndNoMatch() throws Exception {
    // Num ::= !"0" Digit+ | "0": "0" takes the match move, "70" the other.
    assertEquals(Arrays.asList(0, 70), parse("print 0; print 70;").get("values"));
    // The error is at offset 7, the first digit after the leading zero.
    assertEquals("7: Syntax error;", parse("print 012;").get("messages"));
  }

  @Test
  public void nonTerminalTestsRunASubParse() throws Exception {
    // Name ::= !Keyword Word: "letter" is no keyword, "let" is; `let ::= &Keyword "let".
    assertEquals(Arrays.asList("letter"), parse("let letter = 1;").get("names"));
    // A keyword cannot serve as a name.
    assertEquals(false, parse("let let = 1;").get("accepted"));
    // "lets" is not a keyword, because Keyword needs no letter after "let", so `let fails.
    assertEquals(false, parse("lets x = 1;").get("accepted"));
  }

  @Test
  public void listTextNullAndTupleValues() throws Exception {
    Map<String,Object> result = parse("print -4; print 5 + 6;");
    // Sign? gives null when absent; Sign's =text gives "-"; print returns a Tuple2.
    assertEquals(Arrays.asList("print@0", "print@10"), result.get("names"));
    assertEquals(Arrays.asList(-4, 11), result.get("values"));
    // Empty input gives an empty values list, not null.
    assertEquals(Arrays.asList(), parse("").get("values"));
  }

  @Test
  public void syntaxErrorGoesToTheActionObjectAtItsPosition() throws Exception {
    Map<String,Object> result = parse("let a = 1;\nlet 5 = 1;");
    assertEquals(false, result.get("accepted"));
    assertEquals("15: Syntax error;", result.get("messages"));
    // registerNewline gets 11, the start of the next line, not the newline at 10.
    assertEquals("11,", result.get("newlines"));
  }
}
