/*
 * Static block routines. readInt and writeInt convert big-endian 4-byte groups, and toInts turns a
 * 16-byte key into four words. encipher and decipher transform the first 8 bytes of an array in
 * place over tea_n rounds. decipher reverses encipher when it is given the same key words, round
 * count and mode.
 */
package SelviLia;

// TEA block routines working on an 8-byte block with a 4-word key
public class TeaCipher extends CipherBase
{
  	private static int readInt(byte []bytes, int position)
  	{
  	  // Each byte is masked after shifting so that sign extension of negative bytes cannot set
  	  // higher bits; for example, bytes 0x01 0x02 0x03 0xFF give 0x010203FF.
  	  int i = ((bytes[position  ]<<24)&0xff000000)|
              ((bytes[position+1]<<16)&0xff0000)  |
              ((bytes[position+2]<<8) &0xff00)    |
              (bytes[position+3]&0xff);
  	  return i;
  	}
  	 
  	private static void writeInt(int i, byte[] bytes, int position)
  	{
    	bytes[position  ] = (byte)(i >>> 24);
    	bytes[position+1] = (byte)(i >>> 16);
    	bytes[position+2] = (byte)(i >>> 8);
    	bytes[position+3] = (byte)i;
  	}

  	/**
  	 * Reads kb[0..15] as four big-endian words, so kb must hold at least 16 bytes and tea_k at
  	 * least 4 slots.
  	 */
  	static void toInts(byte[] kb, int[] tea_k) 
  	{
    	for (int i = 0; i < 4; i++)
    	  tea_k[i] = readInt(kb, i*4);
  	}

  	// Mode 0 groups the round function as (z << 4) ^ ((z >>> 5) + z); any other mode uses ((z << 4) ^ (z >>> 5)) + z
  	static void encipher(byte[] tea_bytes, int[] tea_k, int tea_n, int mode)
  	{
    	int delta = 0x9E3779B9;
    	int tea_sum = 0;
    	int tea_y = readInt(tea_bytes, 0);
    	int tea_z = readInt(tea_bytes, 4);

    	if (mode == 0) 
        {
    	  for (int k = 0; k < tea_n; k++) 
          {
    	    // The first half-round picks a key word with sum & 3 before delta is added, and the
    	    // second picks one with (sum >>> 11) & 3 after; decipher mirrors this order.
    	    tea_y += (tea_z << 4) ^ (tea_z >>> 5) + tea_z ^ (tea_sum + tea_k[tea_sum & 3]);
    	    tea_sum += delta;
    	    tea_z += (tea_y << 4) ^ (tea_y >>> 5) + tea_y ^ (tea_sum + tea_k[tea_sum >>> 11 & 3]);
    	  }
    	} else 
        {
    	  for (int k = 0; k < tea_n; k++) 
          {
    	    tea_y += (tea_z << 4 ^ (tea_z >>> 5)) + tea_z ^ (tea_sum + tea_k[tea_sum & 3]);
            tea_sum += delta;
    	    tea_z += (tea_y << 4 ^ (tea_y >>> 5)) + tea_y ^ (tea_sum + tea_k[tea_sum >>> 11 & 3]);
    	  }
    	}

    	writeInt(tea_y, tea_bytes, 0);
    	writeInt(tea_z, tea_bytes, 4);
  	}

  	static void decipher(byte[] tea_bytes, int[] tea_k, int tea_n, int mode) 
  	{
    	int delta = 0x9E3779B9;
    	int tea_sum;
    	// The starting sum is delta times tea_n in 32-bit arithmetic, which is the value encipher
    	// ends with. For 32 rounds, 0x9E3779B9 * 32 wraps to 0xC6EF3720, so both branches agree.
    	if (tea_n == 32) 
          tea_sum = 0xC6EF3720;
    	else
          tea_sum = delta * tea_n;
    	int tea_y = readInt(tea_bytes, 0);
    	int tea_z = readInt(tea_bytes, 4);

    	if (mode == 0) 
        {
    	  for (int k = 0; k < tea_n; k++) 
          {
    	    // Undoes the z update first and the y update second with the same key-word choices,
    	    // which is why sum is decremented between them.
    	    tea_z -= (tea_y << 4) ^ (tea_y >>> 5) + tea_y ^ (tea_sum + tea_k[tea_sum >>> 11 & 3]);
    	    tea_sum -= delta;
    	    tea_y -= (tea_z << 4) ^ (tea_z >>> 5) + tea_z ^ (tea_sum + tea_k[tea_sum & 3]);
    	  }
    	} else 
        {
    	  for (int k = 0; k < tea_n; k++) 
          {
    	    tea_z -= (tea_y << 4 ^ (tea_y >>> 5)) + tea_y ^ (tea_sum + tea_k[tea_sum >>> 11 & 3]);
    	    tea_sum -= delta;
    	    tea_y -= (tea_z << 4 ^ (tea_z >>> 5)) + tea_z ^ (tea_sum + tea_k[tea_sum & 3]);
    	  }
    	}
    	writeInt(tea_y, tea_bytes, 0);
    	writeInt(tea_z, tea_bytes, 4);
  	}
}
