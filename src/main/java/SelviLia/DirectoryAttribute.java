/*
 * Holds one directory attribute: a name, a raw byte value, a modification operation code and
 * optional DirectoryOptions. Every constructor chains into the four-argument one, and all the
 * others pass a null domain. getDecodedValue and setEncodedValue convert between the stored bytes
 * and display text, but only when a domain is set. The name must end in "GUID" or "Sid" and the
 * matching option must be enabled. In every other case the bytes pass through unchanged.
 */
package SelviLia;

public class DirectoryAttribute extends DirectoryEntry {

  public DirectoryAttribute() {
    this("", "", 0);
  }

  public DirectoryAttribute(String name) {
    this(name, DEFAULT_VALUE, 0);
  }

  public DirectoryAttribute(String name, String value) {
    this(name, value, 0);
  }

  public DirectoryAttribute(String name, String value, int modOp) {
    this(name, ByteUtil.toBytes(value), modOp);
  }

  public DirectoryAttribute(String name, byte[] value, int modOp) {
    // A null domain turns off conversion, so getDecodedValue and setEncodedValue hand values
    // through unchanged for attributes built this way.
    this(null, name, value, modOp);
  }

  public DirectoryAttribute(DirectoryOptions domain, String name, byte[] value, int modOp) {
    this.domain = domain;
    this.modOp = modOp;
    this.name = name;
    this.value = value;
  }

  public int getModOp() {
    return modOp;
  }

  public String getName() {
    return name;
  }

  public byte[] getValue() {
    return value;
  }

  /**
   * When no conversion applies, the same array held in the field is returned, not a copy.
   */
  public byte[] getDecodedValue() {
    return formatForDisplay(getValue());
  }

  /**
   * Only 0, 1 and 2 are accepted; any other value throws error 202 and leaves the field as it was.
   * The constructors store modOp without this check.
   */
  public void setModOp(int modOp) throws AttributeException {
    if (modOp < 0 || modOp > 2) {
      throw new AttributeException(202, "Invalid ModOp value.");
    }
    else {
      this.modOp = modOp;
      return;
    }
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setValue(byte[] value) {
    this.value = value;
  }

  /**
   * The argument is display text, such as a GUID or "S-…" string, and is turned back into raw
   * bytes before it is stored.
   */
  public void setEncodedValue(byte[] value) {
    setValue(parseFromDisplay(value));
  }

  /**
   * Each early return and any exception give back the input, because result is only reassigned
   * after formatting has finished.
   */
  private byte[] formatForDisplay(byte value[]) {
    byte result[] = value;
    try {
      if (domain == null) {
        return result;
      }
      if (ByteUtil.isNullOrEmpty(name)) {
        return result;
      }
      if (value == null || value.length <= 0) {
        return result;
      }
      // The GUID test runs first, and both suffix tests are case-sensitive.
      if (domain.isGuidConversionEnabled() && name.endsWith("GUID")) {
        result = ByteUtil.toBytes(ByteUtil
            .formatGuid(value));
      }
      else if (domain.isSidConversionEnabled() && name.endsWith("Sid") && value.length >= 28) {
        // Reads byte 0 and byte 1, skips bytes 2 to 7, then reads five unsigned 4-byte values at
        // offsets 8, 12, 16, 20 and 24, ending exactly at 28; that is why at least 28 bytes are
        // required, and bytes past 28 are ignored.
        int sbOffset = 0;
        StringBuilder sb = new StringBuilder();
        sb.append("S");
        sb.append("-");
        sb.append(value[sbOffset++]);
        sb.append("-");
        sb.append(value[sbOffset++]);
        sb.append("-");
        sbOffset += 6;
        sb.append(ByteUtil.readUInt(value, sbOffset, 4));
        sbOffset += 4;
        sb.append("-");
        sb.append(ByteUtil.readUInt(value, sbOffset, 4));
        sbOffset += 4;
        sb.append("-");
        sb.append(ByteUtil.readUInt(value, sbOffset, 4));
        sbOffset += 4;
        sb.append("-");
        sb.append(ByteUtil.readUInt(value, sbOffset, 4));
        sbOffset += 4;
        sb.append("-");
        sb.append(ByteUtil.readUInt(value, sbOffset, 4));
        sbOffset += 4;
        result = ByteUtil.toBytes(sb.toString());
      }
    }
    catch (Exception ex) {}
    return result;
  }

  /**
   * Example: "S-1-5-21-10-20-30-40" splits into 8 parts. It gives byte 0 = 1, bytes 1 and 7 = 5,
   * and the values 21, 10, 20, 30 and 40 at offsets 8 to 24. Bytes 2 to 6 stay zero.
   */
  private byte[] parseFromDisplay(byte value[]) {
    byte result[] = value;
    try {
      if (domain == null) {
        return result;
      }
      if (ByteUtil.isNullOrEmpty(name)) {
        return result;
      }
      if (value == null || value.length <= 0) {
        return result;
      }
      if (domain.isGuidConversionEnabled() && name.endsWith("GUID")) {
        result = ByteUtil.parseGuid(ByteUtil
            .toText(value));
      }
      else if (domain.isSidConversionEnabled() && name.endsWith("Sid")) {
        String parts[] = ByteUtil.split(ByteUtil.toText(value), "-", true, true);
        // With fewer than 8 parts or no leading "S", result still holds the input text, so it is
        // stored unchanged; parts after index 7 are ignored.
        if (parts != null && parts.length >= 8 && parts[0].equals("S")) {
          int bOffset = 0;
          result = new byte[28];
          for (int x = 1; x < 8; x++) {
            if (x == 1) { //sid revision
              // Only the low 8 bits are kept, so 257 becomes 1.
              result[bOffset++] = (byte) (Integer.parseInt(parts[x]) & 0xFF);
            }
            else if (x == 2) { //sid subauth
              result[bOffset++] = (byte) (Integer
                  .parseInt(parts[x]) & 0xFF);
              bOffset += 5;
              result[bOffset++] = (byte) (Integer
                  .parseInt(parts[x]) & 0xFF);
            }
            else {
              // Parsed as long so values up to the unsigned 32-bit range fit the 4-byte field.
              ByteUtil.writeUInt(
                  Long.parseLong(parts[x]), result, bOffset, 4);
              bOffset += 4;
            }
          }

        }
      }
    }
    catch (Exception ex) {
      // Text that does not parse is stored unchanged, as shorter text is.
      result = value;
    }
    return result;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  private DirectoryOptions domain;
  private int modOp;
  private String name;
  private byte value[];
}
