package errorMsg;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

import seldaRia.generator.termnial.Terminal;
import seldaRia.generator.termnial.TextAreaTerminal;

/**
 * Reports errors and warnings as file:line:char: message on System.err, and turns character
 * positions into line:char through the newlines registered with it.
 */
public class ErrorMsg {
  /** Newest first; each head is the position of a newline, -1 standing before the first line. */
  private LineList linePos = new LineList(-1, null);
  private int lineNum = 1;
  private String filename;
  public boolean anyErrors;
  private Terminal terminal;

  public ErrorMsg(String f) {
    filename = f;
  }

  /** Registers the newline at position pos; the next line starts after it. */
  public void newline(int pos) {
    lineNum++;
    linePos = new LineList(pos, linePos);
  }

  /**
   * Walks back past every newline at or after pos, so the char part counts from 1. With one
   * newline at 5, pos 7 gives "2:2" and pos 3 gives "1:4".
   */
  public String lineAndChar(int pos) {
    LineList p = linePos;
    int num = lineNum;
    while (p != null && p.head >= pos) {
      p = p.tail;
      num--;
    }
    return num + ":" + (pos - (p == null ? -1 : p.head));
  }

  public void error(int pos, String msg) {
    anyErrors = true;
    report(pos, msg);
  }

  public void warning(int pos, String msg) {
    report(pos, "warning: " + msg);
  }

  private void report(int pos, String msg) {
    // A negative position prints the file name alone, with no line:char part.
    System.err.println(filename + ":" + (pos < 0 ? "" : lineAndChar(pos) + ":") + " " + msg);
  }

  /** Opens a window whose text area is the terminal that getTerminal returns. */
  public void doFrame() {
    TextAreaTerminal area = new TextAreaTerminal();
    JFrame frame = new JFrame("Messages: " + filename);
    frame.add(new JScrollPane(area));
    frame.setSize(700, 400);
    frame.setVisible(true);
    // getTerminal returns null until this runs.
    terminal = area;
  }

  public Terminal getTerminal() {
    return terminal;
  }
}
