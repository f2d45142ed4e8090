package com.jetbrains.php.dql;

import com.intellij.lang.Language;

/**
 * Doctrine Query Language, injected into PHP strings.
 */
public final class DqlLanguage extends Language {
  public static final DqlLanguage INSTANCE = new DqlLanguage();

  /**
   * Private, so that "DQL" is registered once; Language rejects a second registration of the same
   * id.
   */
  private DqlLanguage() {
    super("DQL");
  }
}
