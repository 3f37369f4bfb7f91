/*
 * Checks that TreeDrawer builds a labeled node for each object in a syntax tree and places it by
 * column and depth.
 */
package seldaRia.generator.treedisplay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import syntaxtree.IdentifierExp;
import syntaxtree.IntegerLiteral;
import syntaxtree.Plus;
import syntaxtree.Times;

public class TreeDrawerTest {
  @Test
  public void walkLaysOutEverySubobjectUnderItsParent() {
    Plus tree = new Plus(0, new IntegerLiteral(0, 1), new Times(2, new IdentifierExp(2, "x"), new IntegerLiteral(4, 2)));
    TreeDrawer.Node root = new TreeDrawer(tree, 14).root;
    assertEquals("Plus", root.label);
    assertEquals(2, root.children.size());
    TreeDrawer.Node one = root.children.get(0), times = root.children.get(1);
    assertEquals("IntegerLiteral 1", one.label);
    assertEquals("Times", times.label);
    assertEquals("IdentifierExp x", times.children.get(0).label);
    assertEquals("IntegerLiteral 2", times.children.get(1).label);
    // Leaves take columns 0, 1, 2; a parent sits over the middle of its children.
    assertEquals(0.0, one.column, 0);
    // Times sits over leaves at columns 1 and 2, so at 1.5; Plus sits over 0 and 1.5, so at 0.75.
    assertEquals(1.5, times.column, 0);
    assertEquals(0.75, root.column, 0);
    // Depth counts from the root at 0, so a leaf under Times is at 2.
    assertEquals(2, times.children.get(1).depth);
  }
}
