/*
 * Encrypts known text with a local XXTEA routine, Base64-encodes it and checks that
 * XxteaBase64Decrypter.decrypt gives the text back. The key is given once as signed ints for the
 * encrypter and once as the same values in longs for the decrypter. A second case passes a null
 * key to exercise the decrypter's default-key path.
 */
package com.jalvatia.monitor;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;

public class XxteaBase64DecrypterTest {

  /** Plain XXTEA encryption of little-endian words, written here to make the test's data. */
  private static byte[] encrypt(byte[] plain, int[] k) {
    // Each 4 bytes become one little-endian word, so plain must be a multiple of 4 bytes;
    // cipherText pads to multiples of 8.
    int[] v = new int[plain.length / 4];
    ByteBuffer.wrap(plain).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(v);
    int n = v.length;
    // For the 32-byte URL, n is 8 words, giving 6 + 52/8 = 12 rounds.
    int rounds = 6 + 52 / n;
    int sum = 0;
    int z = v[n - 1];
    do {
      sum += 0x9E3779B9;
      int e = (sum >>> 2) & 3;
      for (int p = 0; p < n; p++) {
        int y = v[(p + 1) % n];
        z = v[p] += (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
      }
    } while (--rounds != 0);
    ByteBuffer out = ByteBuffer.allocate(plain.length).order(ByteOrder.LITTLE_ENDIAN);
    out.asIntBuffer().put(v);
    return out.array();
  }

  private static byte[] cipherText(String text, int[] key) {
    // Pads with zeros to the next multiple of 8 and always adds at least one zero. For example,
    // "default key" has 11 bytes, padded to 16; the 28-byte URL is padded to 32.
    byte[] plain = Arrays.copyOf(text.getBytes(), (text.length() / 8 + 1) * 8);
    return Base64.getEncoder().encode(encrypt(plain, key));
  }

  @Test
  public void decryptsWithGivenAndDefaultKey() {
    XxteaBase64Decrypter decrypter = new XxteaBase64Decrypter();
    int[] key = { 0x01234567, 0x89ABCDEF, 0xFEDCBA98, 0x76543210 };
    // The same four key values, written as non-negative longs because the decrypter takes long[].
    long[] longKey = { 0x01234567L, 0x89ABCDEFL, 0xFEDCBA98L, 0x76543210L };
    assertEquals("http://stat.monitor.example/", decrypter.decrypt(cipherText("http://stat.monitor.example/", key), longKey));
    assertEquals("default key", decrypter.decrypt(cipherText("default key", new int[4]), null));
  }
}
