/*
 * Drives the Compiler Options window on the event thread. Each test writes a small class to a temp
 * file, opens FrameMain3 on it, sets the pretty-print check box and clicks OK. It then looks up
 * the windows the click opened by title prefix and checks the terminal text or the tree drawer's
 * font. Tests are skipped on a headless system, and tearDown restores the standard streams and
 * disposes every frame.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import seldaRia.generator.termnial.TextAreaTerminal;
import seldaRia.generator.treedisplay.TreeDrawer;

/** The "Compiler Options" window's OK path; needs a display (Xvfb). */
public class FrameMain3Test {
  private PrintStream out, err;
  private File source;

  @Before
  public void setUp() throws Exception {
    // Skips rather than fails when there is no display; out is then still null, so tearDown
    // returns early.
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    out = System.out;
    err = System.err;
    source = File.createTempFile("prog", ".java");
    Files.writeString(source.toPath(), "class A {\n  int x;\n}\n");
  }

  @After
  public void tearDown() throws Exception {
    if (out == null) return;
    System.setOut(out);
    System.setErr(err);
    // Disposed frames are no longer displayable, so findInFrames in a later test does not find
    // windows left from this one.
    SwingUtilities.invokeAndWait(() -> { for (Frame f : Frame.getFrames()) f.dispose(); });
  }

  @SuppressWarnings("unchecked")
  private static <T extends Component> T find(Container c, Class<T> type, String text) {
    for (Component child : c.getComponents()) {
      if (type.isInstance(child) && (text == null || text.equals(((AbstractButton)child).getText()))) return (T)child;
      if (child instanceof Container) {
        T found = find((Container)child, type, text);
        if (found != null) return found;
      }
    }
    return null;
  }

  private static <T extends Component> T findInFrames(String titlePrefix, Class<T> type) {
    for (Frame f : Frame.getFrames()) {
      // Only displayable frames count; the first match in the order Frame.getFrames gives is
      // returned.
      if (f.isDisplayable() && f.getTitle().startsWith(titlePrefix) && find(f, type, null) != null) return find(f, type, null);
    }
    return null;
  }

  private void clickOk(boolean prettyPrint) throws Exception {
    // A one-element array lets the lambda set the frame, since a captured local must be
    // effectively final.
    FrameMain3[] frame = new FrameMain3[1];
    // The window is built, shown and clicked on the event dispatch thread, and invokeAndWait
    // blocks until all of that has run.
    SwingUtilities.invokeAndWait(() -> {
      frame[0] = new FrameMain3(source.getPath(), new String[] {source.getPath()});
      frame[0].setVisible(true);
      find(frame[0], AbstractButton.class, "pretty-print").setSelected(prettyPrint);
      find(frame[0], AbstractButton.class, "OK").doClick();
    });
  }

  @Test
  public void okWithPrettyPrintWritesTheProgramToTheTerminalWindow() throws Exception {
    clickOk(true);
    TextAreaTerminal terminal = findInFrames("Messages: ", TextAreaTerminal.class);
    assertNotNull(terminal);
    // The printed program gains extends Object although the source named no superclass.
    assertEquals("class A extends Object {\n  int x;\n}\n", terminal.getText());
  }

  @Test
  public void okWithoutPrettyPrintShowsTheTreeAtTheFontSize() throws Exception {
    clickOk(false);
    TreeDrawer drawer = findInFrames(source.getPath(), TreeDrawer.class);
    assertNotNull(drawer);
    assertEquals(FrameMain3.DEFAULT_FONT_SIZE, drawer.getFont().getSize());
    assertEquals("", findInFrames("Messages: ", TextAreaTerminal.class).getText());
  }

  @Test
  public void unreadableFileIsReportedInTheTerminalWindow() throws Exception {
    // Deleting the source makes the read fail, which shows up as a message in the terminal window.
    source.delete();
    clickOk(true);
    assertEquals("Source file " + source.getPath() + " cannot be read.\n",
                 findInFrames("Messages: ", TextAreaTerminal.class).getText());
  }
}
