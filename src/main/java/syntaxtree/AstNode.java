package syntaxtree;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Vector;

import seldaRia.generator.treedisplay.TreeDisplayable;
import seldaRia.generator.treedisplay.TreeDrawException;

/**
 * Base of the syntax-tree nodes: the source position, and the tree display of the node's fields
 * (nodes and lists are its children; names and numbers go into its label). toString gives the
 * node as MiniJava text.
 */
public abstract class AstNode implements TreeDisplayable {
  public int pos;

  protected AstNode(int pos) {
    this.pos = pos;
  }

  private Vector<Field> fields() {
    Vector<Field> rtnVal = new Vector<Field>();
    // Walks from the node's class up to AstNode but not into it, so pos never appears. Each
    // class's fields are put in front, so superclass fields come first in declared order.
    for (Class<?> c = getClass(); c != AstNode.class; c = c.getSuperclass()) {
      int at = 0;
      for (Field f : c.getDeclaredFields()) {
        if (!Modifier.isStatic(f.getModifiers())) rtnVal.insertElementAt(f, at++);
      }
    }
    return rtnVal;
  }

  private Object valueOf(Field f) {
    try {
      // Fields may be private. One that still cannot be read counts as null and is skipped.
      f.setAccessible(true);
      return f.get(this);
    } catch (IllegalAccessException x) {
      return null;
    }
  }

  public TreeDisplayable getDrawTreeSubobj(int n) throws TreeDrawException {
    for (Field f : fields()) {
      Object val = valueOf(f);
      // n counts only fields holding TreeDisplayable values, so a null child field shifts the
      // later indexes.
      if (val instanceof TreeDisplayable && n-- == 0) return (TreeDisplayable)val;
    }
    throw new TreeDrawException();
  }

  public TreeDisplayable[] getDrawTreeLinks() {
    return null;
  }

  public String shortDescription(Object tag) {
    String rtnVal = getClass().getSimpleName();
    for (Field f : fields()) {
      Object val = valueOf(f);
      // int fields come back boxed as Integer, so names and numbers join the label, as in
      // "ClassDecl Foo Object".
      if (val instanceof String || val instanceof Integer) rtnVal += " " + val;
    }
    return rtnVal;
  }

  public String longDescription(Object tag) {
    return shortDescription(tag) + " at " + pos;
  }

  public boolean nodeIsList() {
    return false;
  }

  /** The text with every line indented by two blanks. */
  static String indent(String text) {
    // The replace indents lines after the first. Empty text stays empty instead of becoming two
    // blanks.
    return text.isEmpty() ? "" : "  " + text.replace("\n", "\n  ");
  }
}
