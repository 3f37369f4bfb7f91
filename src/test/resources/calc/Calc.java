package calc;

import java.util.List;

import seldaRia.runtime.FilePosObject;
import seldaRia.runtime.MessageObject;

/**
 * Test grammar: statements "let NAME = SUM;" and "print [-] SUM;", each giving a name and a value.
 */
public class Calc implements MessageObject, FilePosObject {
  public String messages = "";
  public String newlines = "";
  public List<String> names;
  public List<Integer> values;

  /**
   * Errors are kept as text, so tests can compare them.
   */
  public void error(int pos, String msg) { messages += pos + ": " + msg + ";"; }
  public void warning(int pos, String msg) { }
  public String filePosString(int pos) { return "" + pos; }
  /**
   * Receives the offset where each new line begins.
   */
  public void registerNewline(int pos) { newlines += pos + ","; }

  //: Top ::= ws Stmt* =>
  public void top(List<String> names, List<Integer> values) { this.names = names; this.values = values; }

  //: Stmt ::= `let Name `= Sum `; => pass
  //: Stmt ::= # `print Sign? Sum `; =>
  public Tuple2<String,Integer> print(int pos, String sign, int value) {
    // A sign that is present negates the value. Sign? gives null when there is none.
    return new Tuple2<String,Integer>("print@" + pos, sign == null ? value : -value);
  }

  //: Sign ::= "-" ws => text
  //: Sum ::= Num => pass
  //: Sum ::= Sum `+ Num =>
  public int plus(int a, int b) { return a + b; }

  //: Num ::= !"0" Digit+ ws =>
  public int num(List<Character> digits) { return Integer.parseInt("" + digits); }

  //: Num ::= "0" ws =>
  public int zero(char c) { return 0; }

  //: Name ::= !Keyword Word ws => pass
  //: Word ::= Letter+ !Letter+ => text
  //: Letter ::= [ "a".."z" ] => pass
  //: Digit ::= [ "0".."9" ] => pass
  //: Keyword ::= "let" ![ "a".."z" "0".."9" ]
  //: Keyword ::= "print" ![ "a".."z" "0".."9" ]
  //: `let ::= &Keyword "let" ws
  //: `print ::= &Keyword "print" ws
  //: `= ::= "=" ws
  //: `+ ::= "+" ws
  //: `; ::= ";" ws
  //: ws ::= Space*
  //: Space ::= [ " \n" ]
}
