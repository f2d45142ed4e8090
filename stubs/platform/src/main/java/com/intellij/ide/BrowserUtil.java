// Stand-in of the host's API, written from this project's callers.
package com.intellij.ide;

import com.intellij.openapi.diagnostic.Logger;

import java.awt.Desktop;
import java.net.URI;

/** Opens URLs in the system's browser, where the machine has one. */
public final class BrowserUtil {
  private static final Logger LOG = Logger.getInstance(BrowserUtil.class);

  private BrowserUtil() {
  }

  public static void browse(String url) {
    try {
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
        Desktop.getDesktop().browse(URI.create(url));
      }
      else {
        LOG.info("No browser to open " + url);
      }
    }
    catch (Exception e) {
      LOG.warn("Cannot open " + url + ": " + e);
    }
  }
}
