// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.css.descriptor.value;

/** Describes the values a CSS property or function accepts, and how many times. */
public interface CssValueDescriptor {
  int getMinOccur();

  int getMaxOccur();

  CssValueDescriptor getParent();
}
