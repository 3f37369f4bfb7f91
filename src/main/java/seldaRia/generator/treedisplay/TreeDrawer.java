/*
 * Lays out and paints a tree of TreeDisplayable objects in a Swing panel. The constructor first
 * walks the tree into Node records. Leaves get consecutive columns in visit order, and each parent
 * gets the midpoint of its first and last child's columns. It then measures the labels to find one
 * shared column width and the preferred size. paintComponent draws each label centred on its
 * column, one row per depth, with a line from each parent to each child. showInFrame wraps a
 * drawer in a scroll pane inside a new window.
 */
package seldaRia.generator.treedisplay;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Draws a TreeDisplayable tree: each node is its short description, its children (subobjects 0,
 * 1, ... until TreeDrawException) on the row below; leaves take consecutive columns and a parent
 * sits above the middle of its children.
 */
public class TreeDrawer extends JPanel {
  /** A laid-out node: its label, its column (in leaf widths) and its depth. */
  static class Node {
    String label;
    /**
     * Parents can land on half columns: children at columns 0 and 1 put their parent at 0.5.
     */
    double column;
    int depth;
    Vector<Node> children = new Vector<Node>();
  }

  Node root;
  /**
   * The next free leaf column while walking; once the walk ends it is the number of leaves.
   */
  private int leafCount = 0;
  private int maxDepth = 0;
  /**
   * The widest label plus fontSize of padding, shared by all columns so the columns line up.
   */
  private int columnWidth = 0;
  private int fontSize;

  public TreeDrawer(TreeDisplayable tree, int fontSize) {
    this.fontSize = fontSize;
    setFont(new Font(Font.SANS_SERIF, Font.PLAIN, fontSize));
    root = walk(tree, 0);
    FontMetrics fm = getFontMetrics(getFont());
    measure(root, fm);
    // This leaves one spare column and makes each row 3*fontSize high. For example, 4 leaves with
    // a column width of 60 give a width of 300.
    setPreferredSize(new Dimension((leafCount + 1) * columnWidth, (maxDepth + 2) * 3 * fontSize));
  }

  Node walk(TreeDisplayable tree, int depth) {
    Node node = new Node();
    node.label = tree.shortDescription(null);
    node.depth = depth;
    maxDepth = Math.max(maxDepth, depth);
    // Children are asked for by index until TreeDrawException is thrown; nothing else ends this
    // loop.
    for (int i = 0; ; i++) {
      try {
        node.children.add(walk(tree.getDrawTreeSubobj(i), depth + 1));
      } catch (TreeDrawException x) {
        break;
      }
    }
    // The column is set after the children are walked, so leaves are numbered left to right.
    // Children at columns 2, 3 and 4 place the parent at (2+4)/2 = 3.
    if (node.children.isEmpty()) node.column = leafCount++;
    else node.column = (node.children.firstElement().column + node.children.lastElement().column) / 2;
    return node;
  }

  private void measure(Node node, FontMetrics fm) {
    columnWidth = Math.max(columnWidth, fm.stringWidth(node.label) + fontSize);
    for (Node child : node.children) measure(child, fm);
  }

  private int x(Node node) {
    // The centre of the node's column: column 1.5 with a width of 40 gives x = 80.
    return (int)((node.column + 0.5) * columnWidth);
  }

  private int y(Node node) {
    // This is the text baseline; depth 0 sits at 3*fontSize, so there is room above the root
    // label.
    return (node.depth + 1) * 3 * fontSize;
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    paintNode(g, root, g.getFontMetrics());
  }

  private void paintNode(Graphics g, Node node, FontMetrics fm) {
    // Subtracting half the label width centres the text on x(node).
    g.drawString(node.label, x(node) - fm.stringWidth(node.label) / 2, y(node));
    for (Node child : node.children) {
      // The line runs from just below the parent's text (descent) to just above the child's text
      // (ascent), so it does not cross either label.
      g.drawLine(x(node), y(node) + fm.getDescent(), x(child), y(child) - fm.getAscent());
      paintNode(g, child, fm);
    }
  }

  /** Opens a window showing the tree. */
  public static JFrame showInFrame(TreeDisplayable tree, int fontSize, String title) {
    JFrame frame = new JFrame(title);
    frame.add(new JScrollPane(new TreeDrawer(tree, fontSize)));
    frame.setSize(900, 600);
    frame.setVisible(true);
    return frame;
  }
}
