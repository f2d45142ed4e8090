// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

/** The Java modifier keywords. */
public interface PsiModifier {
  String PUBLIC = "public";
  String PROTECTED = "protected";
  String PRIVATE = "private";
  String PACKAGE_LOCAL = "packageLocal";
  String STATIC = "static";
  String ABSTRACT = "abstract";
  String FINAL = "final";
  String DEFAULT = "default";
  String TRANSITIVE = "transitive";
}
