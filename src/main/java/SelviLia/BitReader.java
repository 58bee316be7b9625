package SelviLia;

public class BitReader{

	private byte[]	buffer;
	private int		readPos	 = 0;
	private int		limit	 = 0;
	private int		bitBuffer	 = 0;
	private int		bitCount	 = 0;

	/**
	 * Gets bits from the input.  The bits are used to update the
	 * buffer and the bit counter, but not removed from the input.
	 * @param count the number of bits to peek.
	 * @return the next count bits, or -1 if the input has too few.
	 */

	public int peekBits(int count){

		// Bytes are loaded two at a time, low byte first, so a refill adds 16 bits to the buffer.
		if (bitCount < count) {
			if (readPos == limit)
				return -1;
			// With one byte left, only 8 bits can be added; if that still falls short, -1 is
			// returned and nothing is consumed.
			if (readPos == limit - 1) {
				if (bitCount + 8 < count)
					return -1;
				bitBuffer |= (buffer[readPos++] & 0xff) << bitCount;
				bitCount += 8;
			} else {
				bitBuffer |= (buffer[readPos++] & 0xff | (buffer[readPos++] & 0xff) << 8) << bitCount;
				bitCount += 16;
			}
		}
		// The mask keeps the low count bits, e.g. count 3 gives a mask of 7.
		return bitBuffer & (1 << count) - 1;
	}

	/**
	 * Removes the next count bits from the input.
	 * The result is undefined, if count &gt; bits read.
	 * @param count the number of bits to skip.
	 */
	public void skipBits(int count){
		// No check against bitCount; callers must peek at least count bits first.
		bitBuffer >>>= count;
		bitCount -= count;
	}

	/**
	 * Gets the next count bits and removes them from the input.
	 * @return the bits, or -1 if there aren't enough bits in the input.
	 */
	public int readBits(int count) throws ProviderException{
		int r = peekBits(count);
		if (r != -1) {
			skipBits(count);
		}
		return r;
	}

	public int readBitsSafe(int count){
		int r = peekBits(count);
		if (r == -1) {
			return r;
		}
		skipBits(count);
		return r;
	}

	public int availableBits(){
		return bitCount;
	}

	/**
	 * @return the bytes available.
	 */
	public int bytesRemaining(){
		// Counts the whole bytes still held in bitBuffer, e.g. 3 input bytes plus 16 buffered bits
		// gives 5.
		return limit - readPos + (bitCount >> 3);
	}

	/**
	 * Skip to the next byte boundary.
	 */
	public void alignToByte(){
		bitBuffer >>>= (bitCount & 7);
		// Clears the low three bits of the count, e.g. 13 becomes 8, matching the shift above.
		bitCount &= 0xfff8;
	}

	public boolean isEmpty(){
		return readPos == limit;
	}

	/**
	 * Reads up to len bytes from the input.
	 * @return the number of bytes copied.
	 */
	public int readBytes(byte[] b, int offset, int len){
		int i = 0;
		// Whole bytes already in bitBuffer are handed out first, so they come out in input order.
		while (bitCount > 0 && len > 0) {
			b[offset++] = (byte) bitBuffer;
			bitBuffer >>>= 8;
			bitCount -= 8;
			len--;
			i++;
		}
		if (len == 0)
			return i;

		int toCopy = limit - readPos;
		if (len > toCopy)
			len = toCopy;
		System.arraycopy(buffer, readPos, b, offset, len);
		readPos += len;

		// After an odd copy one byte is moved into bitBuffer, so that peekBits can go on reading
		// input in pairs.
		if (((readPos - limit) & 1) != 0) 
		{
			bitBuffer = buffer[readPos++] & 0xff;
			bitCount = 8;
		}

		return i + len;
	}

	/**
	 * Gives more input.  Unread bytes of the old input are kept in front
	 * of the new ones.
	 * @param newBuffer the new input.
	 * @param offset the offset in newBuffer where the data starts.
	 * @param totalLen the length of the data.
	 * @exception ProviderException if the range lies outside newBuffer.
	 */
	public void setInput(byte[] newBuffer, int offset, int totalLen) throws ProviderException{
		int end = offset + totalLen;
		// The range is checked against newBuffer before any merge.
		if (offset < 0 || end > newBuffer.length || offset > end) {
			throw new ProviderException(199, "Argument out of range");
		}
		// Old input is not used up: keep its unread bytes in front of the new ones
		if (readPos < limit) {
			// The new array holds the unread old bytes followed by all of the new ones.
			byte[] tmp = new byte[totalLen + limit - readPos];
			System.arraycopy(buffer, readPos, tmp, 0, limit - readPos);
			System.arraycopy(newBuffer, offset, tmp, limit - readPos, totalLen);
			offset = 0;
			totalLen = tmp.length;
			newBuffer = tmp;
			end = totalLen;
		}

		// An odd length puts its first byte into bitBuffer when it fits there, so an even number of
		// bytes is left for two-byte refills; else peekBits reads the last byte alone.
		if ((totalLen & 1) != 0 && bitCount <= 24) 
		{
			bitBuffer |= (newBuffer[offset++] & 0xff) << bitCount;
			bitCount += 8;
		}
		buffer = newBuffer;
		readPos = offset;
		limit = end;
	}

}
