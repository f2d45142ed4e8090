// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi;

import java.util.List;

/** A dotted name such as {@code a.b.C}: its last name and the name of its parent. */
public interface JSQualifiedName {
  String getName();

  JSQualifiedName getParent();

  /** The whole dotted name. */
  String getQualifiedName();

  /** The names from the outermost one on. */
  List<String> toComponents();
}
