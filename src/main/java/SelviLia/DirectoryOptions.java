package SelviLia;

/**
 * Switches for showing GUID and SID attribute values as text.
 */
public class DirectoryOptions {

  /**
   * Both conversions are off until they are enabled.
   */
  private boolean guidConversion;
  private boolean sidConversion;

  public boolean isGuidConversionEnabled() {
    return guidConversion;
  }

  public void setGuidConversionEnabled(boolean value) {
    guidConversion = value;
  }

  public boolean isSidConversionEnabled() {
    return sidConversion;
  }

  public void setSidConversionEnabled(boolean value) {
    sidConversion = value;
  }
}
