/*
 * Abstract contract for writing a byte range at a long position and checksumming a byte range.
 */
package SelviLia;

abstract class BufferAccessor {
	public abstract void writeAt(long position, byte[] buffer, int offset, int length);

	public abstract long checksum(byte[] buffer, int offset, int length);
}
