/*
 * Reads the whole stream on the first call, as ISO-8859-1 so each byte is one character, then
 * scans tokens from the cursor pos. Outside grammar mode, whitespace and comments are skipped and
 * Java text yields JAVATOKs; after //: the rest of the line is scanned by grammarToken until
 * skipChar meets the newline, reports its offset to ErrorMsg and leaves grammar mode.
 */
package seldaRia.generator.parse;

import java.io.IOException;
import java.io.InputStream;

import java_cup.runtime.Symbol;

import seldaRia.generator.errorMsg.ErrorMsg;

/**
 * Lexer for grammar files: Java text gives one JAVATOK per token; the rest of a line after "//:"
 * is grammar text, which gives the g... tokens. Positions are character offsets, and every newline
 * is registered with the ErrorMsg.
 */
public class ParserGenLex implements Lexer {
  private InputStream in;
  private ErrorMsg errorMsg;
  private String text;
  private int pos = 0;
  /** True while reading the grammar text of a //: line. */
  private boolean inGrammar = false;

  public ParserGenLex(InputStream in, ErrorMsg errorMsg) {
    this.in = in;
    this.errorMsg = errorMsg;
  }

  /**
   * Reads past the end as '\0', which none of the scanning tests accept, so lookahead needs no
   * bounds check.
   */
  private char at(int p) {
    return p < text.length() ? text.charAt(p) : '\0';
  }

  private boolean startsWith(String s) {
    return text.startsWith(s, pos);
  }

  private static boolean isIdChar(char ch) {
    return Character.isLetterOrDigit(ch) || ch == '_' || ch == '$';
  }

  /**
   * Newlines skipped here are registered so ErrorMsg can turn later offsets into line:char.
   */
  private void skipChar() {
    if (at(pos) == '\n') {
      errorMsg.newline(pos);
      inGrammar = false;
    }
    pos++;
  }

  public Symbol nextToken() throws IOException {
    if (text == null) text = new String(in.readAllBytes(), "ISO-8859-1");
    for (;;) {
      if (pos >= text.length()) return new Symbol(Sym.EOF, pos, pos);
      char ch = at(pos);
      if (Character.isWhitespace(ch)) skipChar();
      else if (inGrammar) return grammarToken();
      else if (startsWith("//:")) {
        pos += 3;
        inGrammar = true;
      }
      else if (startsWith("//")) {
        while (pos < text.length() && at(pos) != '\n') pos++;
      }
      else if (startsWith("/*")) {
        pos += 2;
        while (pos < text.length() && !startsWith("*/")) skipChar();
        pos += 2;
      }
      else return javaToken();
    }
  }

  /** The end of the literal that starts at pos with the quote character q. */
  private int literalEnd(char q) {
    // A backslash skips the next character, so \" does not end the literal; a newline or the end
    // of text also stops it. The result is one past the closing quote.
    int p = pos + 1;
    while (p < text.length() && at(p) != q && at(p) != '\n') {
      if (at(p) == '\\') p++;
      p++;
    }
    return Math.min(p + 1, text.length());
  }

  private Symbol token(int sym, int start, Object value) {
    return new Symbol(sym, start, pos, value);
  }

  private Symbol javaToken() {
    int start = pos;
    char ch = at(pos);
    if (isIdChar(ch)) {
      while (isIdChar(at(pos)) || (Character.isDigit(ch) && at(pos) == '.')) pos++;
    }
    else if (ch == '"' || ch == '\'') pos = literalEnd(ch);
    else pos++;
    return token(Sym.JAVATOK, start, text.substring(start, pos));
  }

  private Symbol grammarToken() {
    int start = pos;
    char ch = at(pos);
    if (isIdChar(ch) && !Character.isDigit(ch) || ch == '`') {
      pos++;
      if (ch == '`') while (pos < text.length() && !Character.isWhitespace(at(pos))) pos++;
      else {
        while (isIdChar(at(pos))) pos++;
        // One or a doubled *, + or ? joins the name, as in Exp* or Exp++, which then ends in a
        // non-identifier character and so becomes a gXID unless ::= follows.
        if ("*+?".indexOf(at(pos)) >= 0) {
          pos++;
          if (at(pos) == at(pos - 1)) pos++;
        }
      }
      String name = text.substring(start, pos);
      int p = pos;
      while (at(p) == ' ' || at(p) == '\t') p++;
      // Only blanks or tabs may separate the name from ::=, which this token consumes too.
      if (text.startsWith("::=", p)) {
        pos = p + 3;
        return token(Sym.gIDCOLONCOLONEQ, start, name);
      }
      boolean plain = ch != '`' && isIdChar(at(pos - 1));
      return token(plain ? Sym.gID : Sym.gXID, start, name);
    }
    if (Character.isDigit(ch)) {
      while (Character.isDigit(at(pos))) pos++;
      return token(Sym.gINTLIT, start, Integer.valueOf(text.substring(start, pos)));
    }
    if (ch == '"') {
      pos = literalEnd('"');
      return token(Sym.gSTRINGLIT, start, unescape(text.substring(start + 1, pos - 1)));
    }
    if (startsWith("..") || startsWith("=>")) {
      pos += 2;
      return token(ch == '.' ? Sym.gDOTDOT : Sym.gEQGREATER, start, null);
    }
    pos++;
    // Each character's index here picks the token at the same index in syms.
    int idx = "[]!&#()<>,.{}|-".indexOf(ch);
    if (idx >= 0) {
      int[] syms = {Sym.gLBRACK, Sym.gRBRACK, Sym.gBANG, Sym.gAND, Sym.gPOUND, Sym.gLPAR,
                    Sym.gRPAR, Sym.gLESS, Sym.gGREATER, Sym.gCOMMA, Sym.gDOT, Sym.gLBRACE,
                    Sym.gRBRACE, Sym.gOR, Sym.gMINUS};
      return new Symbol(syms[idx], start, pos);
    }
    errorMsg.error(start, "illegal character in grammar: " + ch);
    return nextTokenUnchecked();
  }

  /**
   * By now the text is already read, so the IOException branch is not taken.
   */
  private Symbol nextTokenUnchecked() {
    try {
      return nextToken();
    } catch (IOException x) {
      return new Symbol(Sym.EOF, pos, pos);
    }
  }

  /** Decodes the Java escapes of a string literal's body. */
  private static String unescape(String s) {
    StringBuilder rtnVal = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char ch = s.charAt(i);
      if (ch != '\\' || i + 1 >= s.length()) {
        rtnVal.append(ch);
        continue;
      }
      ch = s.charAt(++i);
      int idx = "ntrbf".indexOf(ch);
      if (idx >= 0) rtnVal.append("\n\t\r\b\f".charAt(idx));
      else if (ch == 'u' && i + 4 < s.length()) {
        rtnVal.append((char)Integer.parseInt(s.substring(i + 1, i + 5), 16));
        i += 4;
      }
      else if (ch >= '0' && ch <= '7') {
        // Up to three octal digits are taken, so \101 gives 'A'.
        int end = i;
        while (end < s.length() && end < i + 3 && s.charAt(end) >= '0' && s.charAt(end) <= '7') end++;
        rtnVal.append((char)Integer.parseInt(s.substring(i, end), 8));
        i = end - 1;
      }
      else rtnVal.append(ch);
    }
    return rtnVal.toString();
  }
}
