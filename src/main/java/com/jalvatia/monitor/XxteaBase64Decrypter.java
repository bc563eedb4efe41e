/*
 * Decodes a Base64 byte string, then XXTEA-decrypts it and returns the plaintext up to its first
 * zero byte. decrypt calls decodedLength twice: first without a buffer to size the arrays, then
 * with one to decode. decryptBlocks copies the decoded bytes, picks the caller's key or a copy of
 * the default, and calls xxteaTransform with a negative word count to select decoding. Words are
 * little-endian and held in longs kept to 32 bits.
 */
package com.jalvatia.monitor;

public class XxteaBase64Decrypter {
  // Default XXTEA key, used when decrypt() is called without a key
  private long[] xxteaKey = { 0L, 0L, 0L, 0L };
  private String base64Alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

  /**
   * Characters outside the alphabet, including = padding and a zero byte, map to 0 and add no
   * bits. isBase64Char later decides how many output bytes count.
   */
  private byte base64Index(byte c) {
    byte value;
    int index = base64Alphabet.indexOf(c);
    if (index != -1) {
      value = (byte) index;
    } else {
      value = 0;
    }
    return value;
  }

  private int decodedLength(byte[] base64Str, byte[] dest) {
    int length;
    if (base64Str != null && dest != null && base64Str.length > 0) {
      length = base64Decode(dest, base64Str, base64Str.length);
    } else if (base64Str != null && base64Str.length != 0) {
      // Without a buffer this is only an estimate: each started group of 4 characters may yield 3
      // bytes, so 10 characters give (2 + 1) * 3 = 9.
      length = ((base64Str.length / 4) + (((base64Str.length % 4) != 0) ? 1 : 0)) * 3;
    } else {
      length = 0;
    }
    return length;
  }

  private int base64Decode(byte[] out, byte[] in, int inSize) {
    int outPos = 0;
    int inPos = 0;
    byte s0;
    byte s1;
    byte s2;
    byte s3;

    out[outPos] = 0;

    if (in[inPos] == 0) {
      return 0;
    }

    do {
      s0 = base64Index(in[inPos++]);
      s1 = base64Index(in[inPos++]);
      s2 = base64Index(in[inPos++]);
      s3 = base64Index(in[inPos++]);
      out[outPos++] = (byte) ((s0 << 2) | (s1 >> 4));
      out[outPos++] = (byte) ((s1 << 4) | (s2 >> 2));
      out[outPos++] = (byte) ((s2 << 6) | s3);
      // Padding cuts the last group short. For QQ== the third character fails the second check, so
      // 3 - 2 = 1 byte is returned. For QUI= the fourth character fails the last check, keeping 3
      // - 1 = 2 bytes.
      if (isBase64Char(in[inPos - 3]) == false) {
        return outPos - 2;
      }
      if (isBase64Char(in[inPos - 2]) == false) {
        return outPos - 2;
      }
      if (isBase64Char(in[inPos - 1]) == false) {
        return outPos - 1;
      }
      while (inPos < in.length && in[inPos] != 0 && (in[inPos] == '\r' || in[inPos] == '\n')) {
        inPos++;
      }
      // The loop ends only when inSize reaches exactly zero, so input is consumed in whole groups
      // of 4 characters; skipped line breaks are not counted.
      inSize -= 4;
    } while (inSize != 0);

    return outPos;
  }

  /**
   * XXTEA mixing step computed on 64-bit longs. Results can exceed 32 bits or go negative, which
   * the decoding branch masks back with 0xFFFFFFFF.
   */
  private long MX(long sum, long y, long z, int p, long[] k, int e) {
    return ((z >> 5 ^ y << 2) + (y >> 3 ^ z << 4)) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
  }

  private long readWord(byte[] dest, int index) {
    long value;

    value = (long) (dest[index * 4 + 3] & 0xFF) << 24 | ((dest[index * 4 + 2] & 0xFF) << 16)
        | ((dest[index * 4 + 1] & 0xFF) << 8) | (dest[index * 4 + 0] & 0xFF);

    return value;
  }

  private void xxteaTransform(byte[] dest, int numLongs, long[] k) {
    int index;
    // The sign of numLongs selects the direction and its magnitude is the word count. With 0, 1 or
    // -1 neither branch runs, and the bytes are written back unchanged.
    long[] destArray = new long[Math.abs(numLongs)];

    for (index = 0; index < destArray.length; index++) {
      destArray[index] = readWord(dest, index) & 0xFFFFFFFFL;
    }
    int n = numLongs;

    if (n > 1) { /* Coding Part */
      int q;
      long sum;
      long y, z;
      int p, e;
      // The round count falls as blocks grow: n = 4 gives 6 + 13 = 19 rounds.
      q = 6 + 52 / n;
      sum = 0;
      z = destArray[n - 1];
      do {
        sum += 2654435769L;
        e = (int) ((sum >> 2) & 3);
        for (p = 0; p < n - 1; p++) {
          y = destArray[p + 1];
          z = destArray[p] += MX(sum, y, z, p, k, e);
        }
        y = destArray[0];
        z = destArray[n - 1] += MX(sum, y, z, p, k, e);
      } while (--q != 0);
    } else if (n < -1) { /* Decoding Part */
      int count;
      int q;
      long sum;
      long y, z;
      long mx;
      int p, e;

      count = -n;
      q = 6 + 52 / count;
      // Decoding starts from the sum left after q rounds, reduced to 32 bits, and steps it down
      // once per round, adding 2^32 when it drops below zero.
      sum = ((q * 2654435769L) & 0xFFFFFFFFL);
      y = destArray[0];
      do {
        e = (int) ((sum >> 2) & 3);
        for (p = count - 1; p > 0; p--) {
          z = destArray[p - 1];
          if (z < 0x00) {
            z &= 0xFFFFFFFFL;
          }
          mx = MX(sum, y, z, p, k, e);
          if (mx < 0x00) {
            mx &= 0xFFFFFFFFL;
          }
          destArray[p] -= mx;
          if (destArray[p] < 0x00) {
            destArray[p] &= 0xFFFFFFFFL;
          }
          y = destArray[p];
        }
        z = destArray[count - 1];
        mx = MX(sum, y, z, p, k, e);
        if (mx < 0x00) {
          mx &= 0xFFFFFFFFL;
        }
        destArray[0] -= mx;
        if (destArray[0] < 0x00) {
          destArray[0] &= 0xFFFFFFFFL;
        }
        y = destArray[0];
        sum -= 2654435769L;
        if (sum < 0x00) {
          sum += 0x100000000L;
        }
      } while (--q != 0);
    }
    for (index = 0; index < destArray.length; index++) {
      writeWord(dest, destArray[index], index);
    }
  }

  private void writeWord(byte[] dest, long value, int index) {
    dest[index * 4 + 3] = (byte) (value >> 24);
    dest[index * 4 + 2] = (byte) ((value >> 16) & 0xFF);
    dest[index * 4 + 1] = (byte) ((value >> 8) & 0xFF);
    dest[index * 4 + 0] = (byte) (value & 0xFF);
  }

  private boolean decryptBlocks(byte[] src, byte[] dest, int destLength, long[] key) {
    int index;
    long[] bd_xxteaKey;
    // Only whole 8-byte pairs of words are decrypted. A destLength of 12 gives 2 words, and its
    // last 4 bytes are copied but left undecrypted.
    int numLongs = destLength / 8 * 2;

    if (destLength % 4 != 0) {
      return false;
    }

    if (src == null || dest == null || destLength <= 0) {
      return false;
    }

    System.arraycopy(src, 0, dest, 0, destLength);

    if (key == null) {
      bd_xxteaKey = new long[xxteaKey.length];
      for (index = 0; index < xxteaKey.length; index++) {
        bd_xxteaKey[index] = xxteaKey[index];
      }
    } else {
      bd_xxteaKey = key;
    }
    xxteaTransform(dest, -numLongs, bd_xxteaKey);
    return true;
  }

  private boolean isBase64Char(byte b) {
    if (b == 0) {
      return false;
    }
    if (base64Alphabet.indexOf(b) != -1) {
      return true;
    } else {
      return false;
    }
  }

  public String decrypt(byte[] base64, long[] key) {
    int decodedLength;
    int index;
    byte[] cipher;
    byte[] dest;

    decodedLength = decodedLength(base64, null);
    cipher = new byte[decodedLength + 4];
    for (index = 0; index < cipher.length; index++) {
      cipher[index] = 0;
    }

    dest = new byte[decodedLength + 4];
    for (index = 0; index < dest.length; index++) {
      dest[index] = 0;
    }

    int cipherLength = decodedLength(base64, cipher);

    if ((cipherLength != 0) && decryptBlocks(cipher, dest, cipherLength, key)) {
      // The text ends at the first zero byte and is built with the platform default charset. Null
      // is returned for empty input or when decryptBlocks rejects the length.
      for (index = 0; index < dest.length; index++) {
        if (dest[index] == 0) {
          break;
        }
      }
      return new String(dest, 0, index);
    } else {
      return null;
    }
  }
}
