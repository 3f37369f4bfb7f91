package seldaRia.runtime;

/** An action object that is told where lines start and turns positions into text. */
public interface FilePosObject {
	/**
	 * The text for character position pos. The parser counts positions in characters read.
	 */
	public String filePosString(int pos);
	/** pos is the position just after a newline character. */
	public void registerNewline(int pos);
}
