package seldaRia.generator.errorMsg;

/**
 * The generator's error reporter: the same as the front end's.
 */
public class ErrorMsg extends errorMsg.ErrorMsg {
  public ErrorMsg(String f) {
    super(f);
  }
}
