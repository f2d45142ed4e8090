package com.intellij.lang.apacheConfig;

import com.intellij.lang.Language;

/**
 * The language of Apache HTTP server configuration files such as .htaccess.
 */
public final class ApacheConfigLanguage extends Language {
  /**
   * The only instance; the id "ApacheConfig" is registered once, through it.
   */
  public static final ApacheConfigLanguage INSTANCE = new ApacheConfigLanguage();

  private ApacheConfigLanguage() {
    super("ApacheConfig");
  }
}
