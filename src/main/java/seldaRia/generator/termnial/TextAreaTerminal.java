package seldaRia.generator.termnial;

import javax.swing.JTextArea;

/** A terminal in a Swing text area: written bytes appear as text; it has no input. */
public class TextAreaTerminal extends JTextArea implements Terminal {

  public TextAreaTerminal() {
    super(24, 80);
    setEditable(false);
  }

  @Override
  public int readByte() {
    // There is never input to read, so every read reports end of stream.
    return -1;
  }

  @Override
  public void writeByte(byte b) {
    // The byte is read as unsigned, 0..255, and shown as the character with that code.
    append("" + (char)(b & 0xff));
  }

  @Override
  public void reset() {
    setText("");
  }

  @Override
  public void println(String str) {
    append(str + "\n");
  }

  @Override
  public void closeOnExit() {
  }
}
