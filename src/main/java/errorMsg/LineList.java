package errorMsg;

/**  
 * LineList is a registry of where individual lines in the source file
 * start.  The head of the list indicates the position of the first line
 * of the source file, which tail is the starting position of line 2, which
 * starting position is after the newline which ends line 1, etc.
 *
 *  Position points at characters of the input, and lines are
 *  delimited by newline characters.
 *
 */

class LineList {
  /** the character index of the first character in a line*/
    int head;
    /**  LineList onto which the current head is prepended*/
    LineList tail;

    /**
     * Prepend l at the head of the given t (<code>tail</code>)
     */
    LineList(int l, LineList t) {
        // The new node becomes the head, so the list is built newest first and t is the node for
        // the line before.
        head=l;
        // t may be null, which marks the end of the list.
        tail=t;
    }

}
