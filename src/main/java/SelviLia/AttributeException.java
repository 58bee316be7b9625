package SelviLia;

/**
 * A value a directory attribute does not accept.
 */
public class AttributeException extends ServiceException {

  /**
   * The code and message go to ServiceException as given.
   */
  public AttributeException(int code, String message) {
    super(code, message);
  }
}
