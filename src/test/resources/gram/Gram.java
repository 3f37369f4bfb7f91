package gram;

import java.util.List;

public class Gram {
  //: Top ::= # Item* `end => void top(int pos, List<String> items)

  //: Item ::= !`end Word+ [ "0".."9" 95 "-\t" ] => text
  //: Word ::= &Letter Letter => pass
  //: Letter ::= [ "a".."z" ] => pass
  //: `end ::= "end"
  //: Pair ::= Word
  //:   Word =>
  public String two(char a, char b) { return "" + a + b; }
}
