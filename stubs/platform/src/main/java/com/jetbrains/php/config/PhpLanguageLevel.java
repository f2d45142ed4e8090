// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.config;

import com.intellij.openapi.project.Project;

/** The PHP version a project's code is written for; later versions come later in the order. */
public enum PhpLanguageLevel {
  PHP530("5.3"), PHP540("5.4"), PHP550("5.5"), PHP560("5.6"), PHP700("7.0"), PHP710("7.1"), PHP720("7.2"), PHP730("7.3"),
  PHP740("7.4"), PHP800("8.0"), PHP810("8.1"), PHP820("8.2");

  public static final PhpLanguageLevel DEFAULT = PHP800;

  private final String myVersion;

  PhpLanguageLevel(String version) {
    myVersion = version;
  }

  /** The level of the project's settings. */
  public static PhpLanguageLevel current(Project project) {
    return project == null ? DEFAULT : PhpProjectConfigurationFacade.getInstance(project).getLanguageLevel();
  }

  /** The level of a version such as "7.4" or "8.0.1"; null for a version that is no level. */
  public static PhpLanguageLevel parse(String version) {
    if (version == null) return null;
    for (PhpLanguageLevel level : values()) {
      if (version.equals(level.myVersion) || version.startsWith(level.myVersion + ".")) return level;
    }
    return null;
  }

  public String getVersionString() {
    return myVersion;
  }

  public String getPresentableName() {
    return myVersion;
  }

  public boolean isAtLeast(PhpLanguageLevel other) {
    return compareTo(other) >= 0;
  }

  public boolean isLessThan(PhpLanguageLevel other) {
    return compareTo(other) < 0;
  }

  public boolean hasFeature(PhpLanguageFeature feature) {
    return isAtLeast(feature.getMinimumLevel());
  }
}
