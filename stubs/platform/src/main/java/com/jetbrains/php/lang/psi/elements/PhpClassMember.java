// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

public interface PhpClassMember extends PhpNamedElement, PhpElementWithModifier {
  PhpClass getContainingClass();

  default PhpModifier.Access getAccess() {
    return getModifier().getAccess();
  }

  default boolean isStatic() {
    return getModifier().isStatic();
  }

  default boolean isAbstract() {
    return getModifier().isAbstract();
  }

  default boolean isFinal() {
    return getModifier().isFinal();
  }
}
