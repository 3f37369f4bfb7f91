package seldaRia.generator.termnial;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** Helper class that prints the character, key code
 *      and key location of each typed key.
 */
class MyKeyListener extends KeyAdapter {

  /**
   * For keyTyped events AWT reports VK_UNDEFINED as the key code and KEY_LOCATION_UNKNOWN as the
   * location, so only the char value varies.
   */
  @Override
  public void keyTyped(KeyEvent e) {
    java.lang.System.out.println("key: " + (int)e.getKeyChar() + "," + e.getKeyCode() + "," + e.getKeyLocation());
  }
}
