/*
 * Runs the MiniJava pretty-printer on small programs held in temp files and compares its output,
 * capturing System.out and System.err around each run. The stmt helper wraps a statement in a
 * method of class A and strips the fixed class and method text around it. The tests thus show how
 * statements and expressions are rewritten: loops and unary operators turn into simpler forms, and
 * each binary expression is fully parenthesized.
 */
package main;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

/** The MiniJava front end: source in, the program printed back as MiniJava text. */
public class Main3Test {

  /** Runs Main3 -pp on the text; returns what it printed on System.out, then System.err. */
  static String[] prettyPrint(String text) throws Exception {
    File f = File.createTempFile("prog", ".java");
    Files.writeString(f.toPath(), text);
    PrintStream oldOut = System.out, oldErr = System.err;
    ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    System.setErr(new PrintStream(err, true));
    try {
      Main3.main(new String[] {"-pp", f.getPath()});
    } finally {
      System.setOut(oldOut);
      System.setErr(oldErr);
    }
    // The temp path is replaced by F so expected error messages do not depend on the generated
    // file name.
    return new String[] {out.toString(), err.toString().replace(f.getPath(), "F")};
  }

  /** The statement (or expression statement "x = E;") inside a method, printed back. */
  private static String stmt(String body) throws Exception {
    String[] res = prettyPrint("class A { public void m() { " + body + " } }");
    assertEquals("", res[1]);
    // Everything printed before the statement: the added superclass, the method header and four
    // spaces of body indentation.
    String prefix = "class A extends Object {\n  public void m() {\n    ";
    assertEquals(prefix, res[0].substring(0, prefix.length()));
    // Cuts off the closing method and class braces, then removes the method-body indent from each
    // following line.
    return res[0].substring(prefix.length(), res[0].length() - "\n  }\n}\n".length()).replace("\n    ", "\n");
  }

  @Test
  public void programIsPrintedBack() throws Exception {
    String[] res = prettyPrint("// a program\nclass Main {\n  public void main() { Foo f = new Foo(); f.run(1); }\n}\n"
                               + "class Foo extends Bar {\n  int n;\n  public int run(int k) { n = k; return n + 1; }\n}\n");
    assertEquals("", res[1]);
    assertEquals("class Main extends Object {\n  public void main() {\n    Foo f = new Foo();\n    f.run(1);\n  }\n}\n"
                 + "class Foo extends Bar {\n  int n;\n  public int run(int k) {\n    n = k;\n    return (n + 1);\n  }\n}\n",
                 res[0]);
  }

  @Test
  public void declarations() throws Exception {
    String[] res = prettyPrint("class B extends A { int[][] a; boolean b; C c;\n"
                               + " public B(int x, C y) { super(x); a = y; }\n"
                               + " public C[] get() { return c; } public void set(boolean v) { } }");
    assertEquals("", res[1]);
    // The constructor prints as a void method, and its super call is dropped.
    assertEquals("class B extends A {\n  int[][] a;\n  boolean b;\n  C c;\n  public void B(int x, C y) {\n    a = y;\n  }\n"
                 + "  public C[] get() {\n    return c;\n  }\n  public void set(boolean v) {\n  \n  }\n}\n", res[0]);
  }

  @Test
  public void statements() throws Exception {
    // An if without else gets an empty block as its else branch.
    assertEquals("if (a) b = 1; else {\n\n}", stmt("if (a) b = 1;"));
    assertEquals("if (a) {\n  b = 1;\n} else c = 2;", stmt("if (a) { b = 1; } else c = 2;"));
    // a-- becomes an assignment of a minus one.
    assertEquals("while (a) a = (a - 1);", stmt("while (a) a--;"));
    // A do-while becomes while (true) holding the body, then a break when the negated condition
    // holds; ++a becomes a plus one.
    assertEquals("while (true) {\n  {\n    a = (a + 1);\n  }\n  if ((!a)) break; else {\n  \n  }\n}",
                 stmt("do { ++a; } while (a);"));
    // A for loop becomes a block holding the initializer and a while loop whose body is the
    // statement followed by the update.
    assertEquals("{\n  int i = 0;\n  while ((i < n)) {\n    x = i;\n    i = (i - 1);\n  }\n}",
                 stmt("for (int i = 0; i < n; --i) x = i;"));
    // The unqualified call go() is printed with this as its receiver.
    assertEquals("switch (k) {\n  case 1:\n  break;\n  default:\n  this.go();\n}",
                 stmt("switch (k) { case 1: break; default: go(); }"));
    assertEquals("x.y = a[2];\nsuper.m(x, y);\nb[i] = new C();", stmt("x.y = a[2]; super.m(x, y); b[i] = new C();"));
  }

  @Test
  public void expressionsKeepTheirPrecedence() throws Exception {
    // The brackets show precedence: && binds tighter than || and * tighter than +, while != prints
    // as a negated ==.
    assertEquals("x = ((a || (b && c)) || (!((d + (e * f)) == g)));", stmt("x = a || b && c || d + e * f != g;"));
    // <= and >= print as the negated > and <.
    assertEquals("x = (((!(a > b)) && (!(c < d))) && ((!(e > f)) == (g instanceof H)));",
                 stmt("x = a <= b && c >= d && (e <= f) == g instanceof H;"));
    // Unary minus becomes 0 minus the operand, and unary plus becomes 0 plus it.
    assertEquals("x = ((((0 - a) / b) % c) - (0 + (!d)));", stmt("x = -a / b % c - +!d;"));
    assertEquals("x = ((((int)y) + ((Foo)z)) + (w * v));", stmt("x = (int) y + (Foo) z + (w) * v;"));
    assertEquals("x = new int[n][][].length;", stmt("x = new int[n][][].length;"));
    assertEquals("x = this.a.f(b).c[d];", stmt("x = this.a.f(b).c[d];"));
  }

  @Test
  public void literalsAndComments() throws Exception {
    // Hex 0x1F gives 31, 0xab gives 171 and the char 'A' gives 65; both kinds of comment vanish.
    assertEquals("x = ((((((0 + 42) + 31) + 171) + 65) + \"\") + \"a b\");",
                 stmt("x = 0 + 42 /* c\n */ + 0x1F + 0xab // d\n + 'A' + \"\" + \"a b\";"));
    assertEquals("x = ((true == false) == null);", stmt("x = true == false == null;"));
  }

  @Test
  public void syntaxErrorsAreReportedAtLineAndChar() throws Exception {
    assertEquals("F:2:9: Syntax error\n", prettyPrint("class A {\n  int y = 3;\n}\n")[1]);
    // The keyword int is rejected as a class name at column 7.
    assertEquals("F:1:7: Syntax error\n", prettyPrint("class int { }")[1]);
    // Empty input fails at the very first position.
    assertEquals("F:1:1: Syntax error\n", prettyPrint("")[1]);
    // Only calls stand as expression statements.
    assertEquals("F:1:30: Syntax error\n", prettyPrint("class A { public void m() { x; } }")[1]);
  }
}
