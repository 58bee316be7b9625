package SelviLia;

import java.util.ArrayList;

/**
 * A list of text lines; getText gives them joined, one line each.
 */
public class TextList extends ArrayList<String> {

  /**
   * No newline after the last line; an empty list gives "".
   */
  public String getText() {
    return String.join("\n", this);
  }
}
