/*
 * Checked exception with no message or cause, created only through its no-argument constructor.
 */
package seldaRia.generator.treedisplay;

public class TreeDrawException extends Exception {

  /**
   * Default constructor.
   */
  public TreeDrawException() {
    super();
  }
}
