// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.stubs;

/** An element that exists only from one language level to another; each bound may be missing. */
public interface PhpAvailableInLanguageLevelRangeElement {
  String getAvailableInLanguageLevelFrom();

  String getAvailableInLanguageLevelTo();
}
