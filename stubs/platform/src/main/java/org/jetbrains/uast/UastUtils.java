// Stand-in of the host's API, written from this project's callers.
package org.jetbrains.uast;

public final class UastUtils {
  private UastUtils() {
  }

  /** The nearest parent of the class, not the element itself. */
  public static <T extends UElement> T getParentOfType(UElement element, Class<T> aClass) {
    for (UElement e = element == null ? null : element.getUastParent(); e != null; e = e.getUastParent()) {
      if (aClass.isInstance(e)) return aClass.cast(e);
    }
    return null;
  }

  public static UClass getContainingUClass(UElement element) {
    return getParentOfType(element, UClass.class);
  }
}
