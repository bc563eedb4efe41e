/*
 * Holds two helpers: one tells whether the default locale's country is China's, and one inflates a
 * gzip or zlib stream into a byte array.
 */
package com.jalvatia.monitor;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class ArchiveMonitorUtil {

  public static boolean isCountryCodeChina() {
    return Locale.CHINA.getCountry().equals(Locale.getDefault().getCountry());
  }

  /**
   * Inflates a gzip or zlib (HTTP "deflate") coded stream; null when it can't be inflated.
   */
  public static byte[] unZlib(InputStream in) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    try {
      in = new BufferedInputStream(in);
      // The BufferedInputStream gives mark/reset on any stream, so the first two bytes can be
      // peeked and then read again by the inflater.
      in.mark(2);
      // gzip data starts with 0x1f 0x8b, and anything else is taken as zlib. If the first byte
      // doesn't match, the second is never read.
      boolean gzip = in.read() == 0x1f && in.read() == 0x8b;
      in.reset();
      InflaterInputStream zin = gzip ? new GZIPInputStream(in) : new InflaterInputStream(in);
      int count;
      while ((count = zin.read(buffer)) != -1) {
        out.write(buffer, 0, count);
      }
      zin.close();
    } catch (IOException e) {
      // Corrupt or truncated data, or an empty stream, all end here as null.
      return null;
    }
    return out.toByteArray();
  }
}
