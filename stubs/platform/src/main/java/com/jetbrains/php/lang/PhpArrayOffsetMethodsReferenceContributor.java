// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang;

import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.lang.psi.elements.PhpClass;

/** References from array offsets of objects to the ArrayAccess methods of their classes. */
public final class PhpArrayOffsetMethodsReferenceContributor {
  private PhpArrayOffsetMethodsReferenceContributor() {
  }

  /** Whether the class, or a class or interface above it, is {@code \ArrayAccess}. */
  public static boolean isImplementsArrayAccess(PhpClass aClass) {
    return !PhpClassHierarchyUtils.processSupers(aClass, true, true, superClass -> !"\\ArrayAccess".equalsIgnoreCase(superClass.getFQN()));
  }
}
