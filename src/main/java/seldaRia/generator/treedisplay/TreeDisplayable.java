package seldaRia.generator.treedisplay;

/**
 * Contract for nodes a tree drawer can show: descendants fetched by index, short and long labels
 * keyed by a tag, and whether the node is a list.
 */
public interface TreeDisplayable {

  /** Produce a descendant of this node.
   *  @param subobjIndex is the number of this descendant
   *  @return the TreeDisplayable representing the indicated descendant
   *  @throws TreeDrawException if the descendant cannot be produced
   */
  public abstract TreeDisplayable getDrawTreeSubobj(int subobjIndex) throws TreeDrawException;

  public abstract TreeDisplayable[] getDrawTreeLinks();

  /** Return the label to place in the drawn node.
   *  Ideally, this should be a single word or perhaps a few characters,
   *      as it will appear in the node in the tree.
   *  @param tag display tag for the node
   */
  public abstract String shortDescription(Object tag);

  /** Return a fairly succinct clear description of the node.
   *  @param tag display tag for the node
   */
  public abstract String longDescription(Object tag);

  /** True if the node in the tree is a list of
   * other nodes, else false.
   */
  public abstract boolean nodeIsList();
  
}
