package SelviLia;

/**
 * The base of the directory attribute classes.
 */
public class DirectoryEntry implements Cloneable {

  /** The value an attribute made from a name alone gets. */
  public static final String DEFAULT_VALUE = "";
}
