// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.ecmascript6.types;

import java.util.Collection;
import java.util.Objects;

public final class JSTypeHashCodeUtil {
  private JSTypeHashCodeUtil() {
  }

  /** A hash of the elements that does not depend on their order. */
  public static int getHashCode(Collection<?> elements) {
    int hash = 0;
    for (Object element : elements) hash += Objects.hashCode(element);
    return hash;
  }
}
