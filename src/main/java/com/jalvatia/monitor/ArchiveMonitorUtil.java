package com.jalvatia.monitor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.InflaterInputStream;

public class ArchiveMonitorUtil {

  public static boolean isCountryCodeChina() {
    return Locale.CHINA.getCountry().equals(Locale.getDefault().getCountry());
  }

  /**
   * Inflates a zlib (HTTP "deflate") coded stream; null when it can't be inflated.
   */
  public static byte[] unZlib(InputStream in) {
    InflaterInputStream zin = new InflaterInputStream(in);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    try {
      int count;
      while ((count = zin.read(buffer)) != -1) {
        out.write(buffer, 0, count);
      }
      zin.close();
    } catch (IOException e) {
      return null;
    }
    return out.toByteArray();
  }
}
