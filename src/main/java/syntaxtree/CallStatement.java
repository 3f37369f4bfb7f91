/*
 * A method call used as a statement, printed with a trailing semicolon.
 */
package syntaxtree;

public class CallStatement extends Statement {
  public Call callExp;

  public CallStatement(int pos, Call callExp) {
    super(pos);
    this.callExp = callExp;
  }

  public String toString() {
    return callExp + ";";
  }
}
