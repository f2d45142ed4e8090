// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.stubs;

import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Map;

/** Types that depend on the language level: each version's type, and the type below every listed version. */
public final class PhpLanguageTypeMap {
  private final Map<String, PhpType> myLanguageTypeMap;
  private final PhpType myDefaultType;

  public PhpLanguageTypeMap(Map<String, PhpType> languageTypeMap, PhpType defaultType) {
    myLanguageTypeMap = languageTypeMap;
    myDefaultType = defaultType;
  }

  /** The type of each version, by the version's text ("8.0"). */
  public Map<String, PhpType> getLanguageTypeMap() {
    return myLanguageTypeMap;
  }

  public PhpType getDefaultType() {
    return myDefaultType;
  }
}
