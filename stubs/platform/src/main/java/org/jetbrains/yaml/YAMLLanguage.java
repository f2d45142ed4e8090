// Stand-in of the host's API, written from this project's callers.
package org.jetbrains.yaml;

import com.intellij.lang.Language;

/** The YAML language of the host's YAML plug-in (id "yaml"). */
public final class YAMLLanguage extends Language {
  public static final YAMLLanguage INSTANCE = new YAMLLanguage();

  private YAMLLanguage() {
    super("yaml");
  }
}
