// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi;

import java.util.Objects;

/** Identifies a type by its resolved text. */
public final class JSResolvedTypeId {
  private final String myText;

  public JSResolvedTypeId(String text) {
    myText = text;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof JSResolvedTypeId && Objects.equals(myText, ((JSResolvedTypeId)o).myText);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(myText);
  }

  @Override
  public String toString() {
    return myText;
  }
}
