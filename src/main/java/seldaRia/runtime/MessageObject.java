package seldaRia.runtime;

/** An action object that receives the parser's error and warning messages. */
public interface MessageObject {
	/**
	 * The parser passes the number of characters read when the error was found.
	 */
	public void error(int pos, String msg);
	public void warning(int pos, String msg);
}
