package com.intellij.lang.apacheConfig.documentation;

import org.jetbrains.annotations.Nullable;

/**
 * Links to the Apache HTTP server's online manual.
 */
public final class DocumentationUtil {
  private static final String MODULES_URL = "https://httpd.apache.org/docs/current/mod/";

  private DocumentationUtil() {
  }

  /**
   * The manual page of a module, anchored at the directive: each module has its page, each directive its lower-case
   * anchor. Null without a module name.
   */
  @Nullable
  public static String getURL(String moduleName, String directiveName) {
    if (moduleName == null || moduleName.isEmpty()) return null;
    String url = MODULES_URL + moduleName + ".html";
    // The anchor is lower-case. Module "mod_rewrite" with "RewriteRule" gives
    // .../mod_rewrite.html#rewriterule; a null directive gives the page alone.
    return directiveName == null ? url : url + "#" + directiveName.toLowerCase();
  }
}
