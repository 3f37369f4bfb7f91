/*
 * Tests the terminal symbols of the grammar generator and the semantic-action calls. Registered
 * character-set terminals are split into basic terminals that do not overlap, and merging and
 * intersection of character sets are checked, along with equality of action calls. The @Before
 * resets the global symbol registry with an empty program, so registrations from one test do not
 * leak into the next.
 */
package seldaRia.generator.ast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class TerminalTest {
  @Before
  public void emptyRegistry() {
    Symbol.resetAllSymbols(new Program(null, "T", new Production[0]));
  }

  @Test
  public void registeredTerminalsArePartitionedIntoBasicTerminals() {
    Terminal letters = Terminal.create('a', 'z');
    Terminal l = Terminal.create('l');
    Terminal digitsAndX = Terminal.create("0123x");
    letters.registerSymbol();
    l.registerSymbol();
    digitsAndX.registerSymbol();
    // Registering a-z, l and 0123x leaves l and x as basic terminals of their own, the other
    // letters as one and the digits as another.
    assertEquals(Arrays.asList(Terminal.create("abcdefghijkmnopqrstuvwyz"), l, Terminal.create('x'),
                               Terminal.create("0123")), Symbol.allBasicInOrder());
    assertEquals(Arrays.asList(Terminal.create("abcdefghijkmnopqrstuvwyz"), l, Terminal.create('x')),
                 letters.baseElements());
    assertTrue(l.isBasicTerminal());
    assertFalse(letters.isBasicTerminal());
    // Basic symbols come first in allInOrder, so an id is also a dense row's column.
    assertEquals(1, l.getUniqueId());
    // letters gets id 4 because the four basic terminals take ids 0 to 3.
    assertEquals(4, letters.getUniqueId());
    Terminal.eofSymbol().registerSymbol();
    assertEquals(Arrays.asList((RhsElement)Terminal.eofSymbol()), Terminal.eofSymbol().baseElements());
  }

  @Test
  public void mergeAndIntersects() {
    Terminal ab = Terminal.create("ab");
    Terminal bc = Terminal.create('b', 'c');
    // merge returns the union and leaves ab unchanged.
    assertEquals(Terminal.create('a', 'c'), ab.merge(bc));
    assertEquals(Terminal.create("ab"), ab);
    assertTrue(ab.intersects(bc));
    assertFalse(ab.intersects(Terminal.create('c')));
    assertFalse(Terminal.eofSymbol().intersects(Terminal.ntTerminationSymbol()));
    assertNotEquals(Terminal.eofSymbol(), Terminal.ntTerminationSymbol());
    // A range whose start is above its end holds no characters.
    assertTrue(Terminal.create('z', 'a').getChars().isEmpty());
  }

  @Test
  public void semSpecCallsAreEqualByNameAndTypes() {
    Vector<String> parms = new Vector<String>(Arrays.asList("int", "Exp"));
    Vector<String> rtn = new Vector<String>(Arrays.asList("Exp"));
    SemSpecCall call = new SemSpecCall("A ::= x", "make", parms, rtn);
    // Equality ignores the production name and compares the method name, parameter types and
    // return types.
    assertEquals(call, new SemSpecCall("B ::= y", "make", new Vector<String>(parms), new Vector<String>(rtn)));
    assertEquals(call.hashCode(), new SemSpecCall("", "make", parms, rtn).hashCode());
    // Same method name, but different parameter types.
    assertNotEquals(call, new SemSpecCall("", "make", rtn, rtn));
    assertNotEquals(call, new SemSpecCall("", "other", parms, rtn));
    assertEquals("Exp make(int,Exp)", call.asJavaSignature());
  }
}
