package seldaRia.generator.util;

public class StringHelper {
  /** The string as a Java string literal, quotes included, with its special characters escaped. */
  public static String asJavaStringLiteral(String s) {
    StringBuilder rtnVal = new StringBuilder("\"");
    for (int i=0; i < s.length(); i++) {
      char ch = s.charAt(i);
      if (ch == '"' || ch == '\\') rtnVal.append('\\').append(ch);
      else if (ch < 32 || ch > 126) rtnVal.append(String.format("\\u%04x", (int)ch));
      else rtnVal.append(ch);
    }
    return rtnVal.append('"').toString();
  }
}
