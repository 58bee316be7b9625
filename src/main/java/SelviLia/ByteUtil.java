package SelviLia;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Byte and text helpers.
 */
public class ByteUtil {

  // GUID bytes in text order: the first three groups are stored little-endian.
  private static final int[] GUID_ORDER = {3, 2, 1, 0, 5, 4, 7, 6, 8, 9, 10, 11, 12, 13, 14, 15};

  public static byte[] toBytes(String text) {
    return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
  }

  public static String toText(byte[] bytes) {
    return new String(bytes, StandardCharsets.UTF_8);
  }

  public static boolean isNullOrEmpty(String s) {
    return StringUtil.isNullOrEmpty(s);
  }

  /** Formats 16 GUID bytes as xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx. */
  public static String formatGuid(byte[] b) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < 16; i++) {
      // Dashes go before bytes 4, 6, 8 and 10, giving groups of 8, 4, 4, 4 and 12 hex digits.
      if (i == 4 || i == 6 || i == 8 || i == 10) {
        sb.append('-');
      }
      // GUID_ORDER reverses the first three groups: stored bytes 01 02 03 04 print as 04030201.
      sb.append(String.format("%02x", b[GUID_ORDER[i]] & 0xff));
    }
    return sb.toString();
  }

  /** Parses the text formatGuid gives back to its 16 bytes. */
  public static byte[] parseGuid(String s) {
    // Dashes anywhere are dropped; at least 32 hex digits must remain, or substring throws, and
    // extra digits are ignored.
    String hex = s.replace("-", "");
    byte[] b = new byte[16];
    for (int i = 0; i < 16; i++) {
      b[GUID_ORDER[i]] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    }
    return b;
  }

  /** Reads len bytes at off as an unsigned little-endian number. */
  public static long readUInt(byte[] b, int off, int len) {
    long v = 0;
    // Works from the last byte down, so bytes 34 12 give 0x1234; up to 8 bytes fit a long.
    for (int i = len - 1; i >= 0; i--) {
      v = v << 8 | b[off + i] & 0xff;
    }
    return v;
  }

  /** Writes v into len bytes at off, little-endian. */
  public static void writeUInt(long v, byte[] b, int off, int len) {
    for (int i = 0; i < len; i++) {
      // Bytes beyond len are dropped: 0x1234 written into one byte gives 34.
      b[off + i] = (byte) (v >>> 8 * i);
    }
  }

  /** Splits s at each sep; trim trims the parts, skipEmpty leaves out empty ones. */
  public static String[] split(String s, String sep, boolean trim, boolean skipEmpty) {
    List<String> parts = new ArrayList<>();
    // quote makes sep literal and the -1 limit keeps trailing empty parts, so "a,,b," gives a, "",
    // b, "" unless skipEmpty.
    for (String p : s.split(Pattern.quote(sep), -1)) {
      p = trim ? p.trim() : p;
      if (!skipEmpty || !p.isEmpty()) {
        parts.add(p);
      }
    }
    return parts.toArray(new String[0]);
  }
}
