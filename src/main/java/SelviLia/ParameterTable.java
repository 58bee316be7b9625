/*
 * Keeps three TextLists of keys, values and flags plus a dirty flag; reset empties all three lists
 * and clears dirty, and the getters and index lookups delegate straight to the lists.
 */
package SelviLia;

public class ParameterTable implements Cloneable {

  public ParameterTable() {
    keys = new TextList();
    values = new TextList();
    flags = new TextList();
    reset();
  }

  public void reset() {
    dirty = false;
    keys.clear();
    values.clear();
    flags.clear();
  }

  public String getKey() {
    return keys.getText();
  }

  public int indexOfKey(String key) {
    return keys.indexOf(key);
  }

  public String getValue() {
    return values.getText();
  }

  public int indexOfValue(String value) {
    return values.indexOf(value);
  }

  public String getFlag() {
    return flags.getText();
  }

  public int indexOfFlag(String flag) {
    return flags.indexOf(flag);
  }

  public boolean isDirty() {
    return dirty;
  }

  /**
   * Always returns 0, whatever value is passed.
   */
  public int setDirty(boolean value) { 
       dirty = value;
       return 0;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    // The class extends Object, so this is Object.clone: a shallow copy whose three TextList
    // fields point at the same lists as the original.
    return super.clone();
  }

  private TextList keys;
  private TextList values;
  private TextList flags;
  private boolean dirty;
}
