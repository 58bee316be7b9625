package SelviLia;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Helpers of the providers. Text that stands for raw message bytes is ISO-8859-1, one char a byte.
 */
public class Utils {

	public static boolean isNullOrEmpty(String s) {
		return StringUtil.isNullOrEmpty(s);
	}

	public static String valueOrDefault(String value, String def) {
		return StringUtil.orDefault(value, def);
	}

	public static boolean parseBoolean(String s, boolean def) {
		return StringUtil.toBoolean(s, def);
	}

	public static int toInt(String s) {
		return StringUtil.toInt(s);
	}

	/** The number in s, or def when s is empty or not a number. */
	public static int parseInt(String s, int def) {
		try {
			// toInt trims, so " 5 " gives 5; blank text that is not empty throws inside and gives
			// def.
			return isNullOrEmpty(s) ? def : toInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static String numberToString(long n) {
		return String.valueOf(n);
	}

	public static String errorMessage(Throwable e) {
		return StringUtil.formatException(e);
	}

	/**
	 * ISO-8859-1 maps each byte to one char from 0 to 255, so the text turns back into the same
	 * bytes.
	 */
	public static String bytesToString(byte[] data) {
		return new String(data, StandardCharsets.ISO_8859_1);
	}

	/** The text of data in the named charset. */
	public static String decodeText(byte[] data, String charset) {
		// An unknown charset name throws rather than returning def.
		return new String(data, Charset.forName(charset));
	}

	public static String encodeBase64(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	public static boolean fileExists(String path) {
		return new File(path).exists();
	}

	/** Writes text anew to path, one byte a char, through the context's file service. */
	public static void writeText(ProviderContext context, String text, String path) {
		writeTextFile(context, text, path, false);
	}

	public static void writeTextFile(ProviderContext context, String text, String path, boolean append) {
		// append selects mode "a", otherwise "wf", the mode writeBytes also uses.
		write(context, text.getBytes(StandardCharsets.ISO_8859_1), path, append ? "a" : "wf");
	}

	public static void writeBytes(ProviderContext context, byte[] data, String path) {
		write(context, data, path, "wf");
	}

	private static void write(ProviderContext context, byte[] data, String path, String mode) {
		// try-with-resources closes the stream even when writing fails.
		try (OutputStream out = ((FileService) context.getService("file.service")).openOutputStream(path, mode, true)) {
			out.write(data);
		} catch (RowException | IOException e) {
			// Checked failures go on as the unchecked ProviderException.
			throw new ProviderException(e);
		}
	}
}
