/*
 * Computes the MD5 digest of a string and renders it as 32 hex characters. hash resets the
 * chaining state, passes the string's bytes to update, which buffers input and runs processBlock
 * on each full 64-byte block; finish then appends padding and the bit length and writes the four
 * state words into digest. state, count, buffer and digest belong to the instance and are reused
 * by every hash call, so one instance must not hash on two threads at once. hashString uses a
 * fresh instance, lower-cases the result and returns null for null input.
 */
package com.next.netcraft.util;

/**
 * MD5 digest of a string, returned as hex text.
 */
public class MD5 {
  /**
   * Source of padding for finish: one 0x80 byte followed by zeros. finish takes between 1 and 64
   * bytes of it, so the message length reaches 56 mod 64 before the 8 length bytes are appended.
   */
  static final byte[] PADDING = {
      (byte) 128, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0,
  };

  /**
   * Chaining words A, B, C, D. Only the low 32 bits of each are meaningful: higher bits can hold
   * carries or sign extension, and the int casts in the round methods and longsToBytes drop them.
   */
  private long[] state;

  /**
   * Message length in bits, low half first, then high half. count[0] >>> 3 & 0x3F gives the number
   * of bytes already waiting in buffer.
   */
  private long[] count;

  /**
   * Partial block carried between update calls; bytes 0 to index-1 are pending.
   */
  private byte[] buffer;

  /**
   * Uppercase result of the last hash call on this instance.
   */
  public String hexDigest;

  /**
   * Sixteen digest bytes, filled by finish from the four state words.
   */
  private byte[] digest;


  /**
   * Bitwise choice: where a bit of b is 1 it takes the bit from c, otherwise the bit from d.
   */
  private long funcF(long b, long c, long d) {
    return (b & c) | ((~b) & d);
  }

  /**
   * Adds F, the message word x and the constant ac to a, rotates the low 32 bits left by s, then
   * adds b. Casting to int makes the >>> work on 32 bits, so bits shifted out at the top come back
   * in at the bottom. Example: a = 0x80000001 with s = 1 gives 0x00000002 | 0x00000001 = 3.
   */
  private long roundF(long a, long b, long c, long d, long x, long s, long ac) {
    a += funcF(b, c, d) + x + ac;
    a = ((int) a << (int) s) | ((int) a >>> (int) (32 - s));
    return a + b;
  }

  /**
   * Bitwise choice: where a bit of d is 1 it takes the bit from b, otherwise the bit from c.
   */
  private long funcG(long b, long c, long d) {
    return (b & d) | (c & (~d));
  }

  private long roundG(long a, long b, long c, long d, long x, long s, long ac) {
    a += funcG(b, c, d) + x + ac;
    a = ((int) a << (int) s) | ((int) a >>> (int) (32 - s));
    return a + b;
  }

  /**
   * Bitwise parity of the three words.
   */
  private long funcH(long b, long c, long d) {
    return b ^ c ^ d;
  }

  private long roundH(long a, long b, long c, long d, long x, long s, long ac) {
    a += funcH(b, c, d) + x + ac;
    a = ((int) a << (int) s) | ((int) a >>> (int) (32 - s));
    return a + b;
  }

  /**
   * Bitwise c XOR (b OR NOT d).
   */
  private long funcI(long b, long c, long d) {
    return c ^ (b | (~d));
  }

  private long roundI(long a, long b, long c, long d, long x, long s, long ac) {
    a += funcI(b, c, d) + x + ac;
    a = ((int) a << (int) s) | ((int) a >>> (int) (32 - s));
    return a + b;
  }

  /**
   * Maps a signed byte to 0 to 255. For example, (byte) 0xF0, which is -16, becomes 240. Without
   * this, sign extension would set high bits when bytesToLongs ORs the bytes together.
   */
  public static long toUnsigned(byte b) {
    if (b < 0) {
      return b & 0xff;
    }
    return b;
  }

  /**
   * Writes the low 32 bits of each word in little-endian order. For example, 0x67452301 becomes
   * the bytes 01 23 45 67. len counts output bytes and must be a multiple of 4.
   */
  private void longsToBytes(byte[] output, long[] input, int len) {
    for (int i = 0, j = 0; j < len; i++, j += 4) {
      output[j] = (byte) (input[i] & 0xffl);
      output[j + 1] = (byte) ((input[i] >>> 8) & 0xffl);
      output[j + 2] = (byte) ((input[i] >>> 16) & 0xffl);
      output[j + 3] = (byte) ((input[i] >>> 24) & 0xffl);
    }
  }

  /**
   * Inverse of longsToBytes: every four bytes become one word, with the first byte as the least
   * significant.
   */
  private void bytesToLongs(long[] output, byte[] input, int len) {
    for (int i = 0, j = 0; j < len; i++, j += 4) {
      output[i] = MD5.toUnsigned(input[j])
          | (MD5.toUnsigned(input[j + 1]) << 8)
          | (MD5.toUnsigned(input[j + 2]) << 16)
          | (MD5.toUnsigned(input[j + 3]) << 24);
    }
  }

  /**
   * Returns two uppercase hex digits, high nibble first. For example, byte -1 widens to
   * 0xFFFFFFFF, and both nibbles give "F", so the result is "FF".
   */
  public static String toHex(byte x) {
    char[] CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9','A', 'B', 'C', 'D', 'E', 'F'};
    char[] temp = {CHARS[(x >>> 4) & 0x0f], CHARS[x & 0x0f]};
    return new String(temp);
  }

  /**
   * Clears the bit count and loads the standard MD5 starting words. This must run before each new
   * message because the instance is reused.
   */
  private void reset() {
    count[0] = 0l;
    count[1] = 0l;
    state[0] = 0x67452301l;
    state[1] = 0xefcdab89l;
    state[2] = 0x98badcfel;
    state[3] = 0x10325476l;
  }

  /**
   * Compresses one 64-byte block into state. It runs four rounds of 16 steps; each round has its
   * own function, message-word order and set of rotate amounts.
   */
  private void processBlock(byte[] buffer) {
    long a = state[0];
    long b = state[1];
    long c = state[2];
    long d = state[3];
    long[] x = new long[16];
    bytesToLongs(x, buffer, 64);
    // Rotate amounts: four per round, used in turn for each step of that round.
    final long S11 = 7;
    final long S12 = 12;
    final long S13 = 17;
    final long S14 = 22;
    final long S21 = 5;
    final long S22 = 9;
    final long S23 = 14;
    final long S24 = 20;
    final long S31 = 4;
    final long S32 = 11;
    final long S33 = 16;
    final long S34 = 23;
    final long S41 = 6;
    final long S42 = 10;
    final long S43 = 15;
    final long S44 = 21;

    // Each step updates one working word, and the roles shift a, d, c, b, so every word is updated
    // four times per round.
    a = roundF(a, b, c, d, x[0], S11, 0xd76aa478l);
    d = roundF(d, a, b, c, x[1], S12, 0xe8c7b756l);
    c = roundF(c, d, a, b, x[2], S13, 0x242070dbl);
    b = roundF(b, c, d, a, x[3], S14, 0xc1bdceeel);
    a = roundF(a, b, c, d, x[4], S11, 0xf57c0fafl);
    d = roundF(d, a, b, c, x[5], S12, 0x4787c62al);
    c = roundF(c, d, a, b, x[6], S13, 0xa8304613l);
    b = roundF(b, c, d, a, x[7], S14, 0xfd469501l);
    a = roundF(a, b, c, d, x[8], S11, 0x698098d8l);
    d = roundF(d, a, b, c, x[9], S12, 0x8b44f7afl);
    c = roundF(c, d, a, b, x[10], S13, 0xffff5bb1l);
    b = roundF(b, c, d, a, x[11], S14, 0x895cd7bel);
    a = roundF(a, b, c, d, x[12], S11, 0x6b901122l);
    d = roundF(d, a, b, c, x[13], S12, 0xfd987193l);
    c = roundF(c, d, a, b, x[14], S13, 0xa679438el);
    b = roundF(b, c, d, a, x[15], S14, 0x49b40821l);

    a = roundG(a, b, c, d, x[1], S21, 0xf61e2562l);
    d = roundG(d, a, b, c, x[6], S22, 0xc040b340l);
    c = roundG(c, d, a, b, x[11], S23, 0x265e5a51l);
    b = roundG(b, c, d, a, x[0], S24, 0xe9b6c7aal);
    a = roundG(a, b, c, d, x[5], S21, 0xd62f105dl);
    d = roundG(d, a, b, c, x[10], S22, 0x2441453l);
    c = roundG(c, d, a, b, x[15], S23, 0xd8a1e681l);
    b = roundG(b, c, d, a, x[4], S24, 0xe7d3fbc8l);
    a = roundG(a, b, c, d, x[9], S21, 0x21e1cde6l);
    d = roundG(d, a, b, c, x[14], S22, 0xc33707d6l);
    c = roundG(c, d, a, b, x[3], S23, 0xf4d50d87l);
    b = roundG(b, c, d, a, x[8], S24, 0x455a14edl);
    a = roundG(a, b, c, d, x[13], S21, 0xa9e3e905l);
    d = roundG(d, a, b, c, x[2], S22, 0xfcefa3f8l);
    c = roundG(c, d, a, b, x[7], S23, 0x676f02d9l);
    b = roundG(b, c, d, a, x[12], S24, 0x8d2a4c8al);


    a = roundH(a, b, c, d, x[5], S31, 0xfffa3942l);
    d = roundH(d, a, b, c, x[8], S32, 0x8771f681l);
    c = roundH(c, d, a, b, x[11], S33, 0x6d9d6122l);
    b = roundH(b, c, d, a, x[14], S34, 0xfde5380cl);
    a = roundH(a, b, c, d, x[1], S31, 0xa4beea44l);
    d = roundH(d, a, b, c, x[4], S32, 0x4bdecfa9l);
    c = roundH(c, d, a, b, x[7], S33, 0xf6bb4b60l);
    b = roundH(b, c, d, a, x[10], S34, 0xbebfbc70l);
    a = roundH(a, b, c, d, x[13], S31, 0x289b7ec6l);
    d = roundH(d, a, b, c, x[0], S32, 0xeaa127fal);
    c = roundH(c, d, a, b, x[3], S33, 0xd4ef3085l);
    b = roundH(b, c, d, a, x[6], S34, 0x4881d05l);
    a = roundH(a, b, c, d, x[9], S31, 0xd9d4d039l);
    d = roundH(d, a, b, c, x[12], S32, 0xe6db99e5l);
    c = roundH(c, d, a, b, x[15], S33, 0x1fa27cf8l);
    b = roundH(b, c, d, a, x[2], S34, 0xc4ac5665l);

    a = roundI(a, b, c, d, x[0], S41, 0xf4292244l);
    d = roundI(d, a, b, c, x[7], S42, 0x432aff97l);
    c = roundI(c, d, a, b, x[14], S43, 0xab9423a7l);
    b = roundI(b, c, d, a, x[5], S44, 0xfc93a039l);
    a = roundI(a, b, c, d, x[12], S41, 0x655b59c3l);
    d = roundI(d, a, b, c, x[3], S42, 0x8f0ccc92l);
    c = roundI(c, d, a, b, x[10], S43, 0xffeff47dl);
    b = roundI(b, c, d, a, x[1], S44, 0x85845dd1l);
    a = roundI(a, b, c, d, x[8], S41, 0x6fa87e4fl);
    d = roundI(d, a, b, c, x[15], S42, 0xfe2ce6e0l);
    c = roundI(c, d, a, b, x[6], S43, 0xa3014314l);
    b = roundI(b, c, d, a, x[13], S44, 0x4e0811a1l);
    a = roundI(a, b, c, d, x[4], S41, 0xf7537e82l);
    d = roundI(d, a, b, c, x[11], S42, 0xbd3af235l);
    c = roundI(c, d, a, b, x[2], S43, 0x2ad7d2bbl);
    b = roundI(b, c, d, a, x[9], S44, 0xeb86d391l);

    // Adds this block's result to the chaining words, so the next block builds on it.
    state[0] += a;
    state[1] += b;
    state[2] += c;
    state[3] += d;

  }

  private void copyBytes(byte[] output, byte[] input, int outpos, int inpos, int len) {
    int i;

    for (i = 0; i < len; i++) {
      output[outpos + i] = input[inpos + i];
    }
  }

  /**
   * Allocates the fixed-size arrays and resets, so hash can be called right away.
   */
  public MD5() {
    state = new long[4];
    count = new long[2];
    buffer = new byte[64];
    digest = new byte[16];

    reset();
  }

  /**
   * Appends inputLen bytes. Example: 10 bytes already buffered and 100 new: partLen is 54, so
   * buffer is filled and processed. The loop stops because 54 + 63 is not below 100, and the last
   * 46 bytes go to buffer at offset 0, leaving 110 = 64 + 46.
   */
  private void update(byte[] input, int inputLen) {
    int i;
    int index;
    int partLen;
    byte[] block = new byte[64];

    index = (int) (count[0] >>> 3) & 0x3F;

    // Adds the new bit count to the low half and carries into the high half when the addition
    // wraps. inputLen >>> 29 adds the bits of inputLen * 8 that do not fit in 32 bits.
    if ((count[0] += (inputLen << 3)) < (inputLen << 3)) {
      count[1]++;
    }
    count[1] += (inputLen >>> 29);
    partLen = 64 - index;
    if (inputLen >= partLen) {
      copyBytes(buffer, input, index, 0, partLen);
      processBlock(buffer);
      for (i = partLen; i + 63 < inputLen; i += 64) {
        copyBytes(block, input, 0, i, 64);
        processBlock(block);
      }
      index = 0;
    } else {
      i = 0;
    }
    // Stores the tail that does not fill a whole block. If no block was completed, it is appended
    // after the existing index bytes.
    copyBytes(buffer, input, index, i, inputLen - i);
  }

  /**
   * Example: for "abc", index is 3, so padLen is 53; 3 + 53 + 8 = 64 bytes, one block.
   */
  private void finish() {
    byte[] bits = new byte[8];
    int padLen;

    // The length is captured before padding because update(PADDING) increases count.
    longsToBytes(bits, count, 8);
    padLen = (int) ((count[0] >>> 3) & 0x3f);
    padLen = (padLen < 56) ? (56 - padLen) : (120 - padLen);
    update(PADDING, padLen);
    update(bits, 8);
    longsToBytes(digest, state, 16);
  }

  /**
   * Resets first so that a reused instance does not mix in the previous message. The bytes come
   * from the platform default charset.
   */
  public String hash(String source) {
    reset();
    update(source.getBytes(), source.getBytes().length);
    finish();
    hexDigest = "";
    for (int i = 0; i < 16; i++) {
      hexDigest += toHex(digest[i]);
    }
    return hexDigest;
  }

  /**
   * Uses a new instance on each call, so callers share no state.
   */
  public static String hashString (String source) {
    if (source == null) {
      return null;
    } else {
      return new MD5().hash(source).toLowerCase();
    }
  }
}
