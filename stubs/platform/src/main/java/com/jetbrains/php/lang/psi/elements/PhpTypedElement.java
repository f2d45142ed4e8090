// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

public interface PhpTypedElement extends PsiElement {
  /** The element's type; signatures in it are resolved by {@link PhpType#global}. */
  default PhpType getType() {
    // Always empty here; real elements infer their type.
    return PhpType.EMPTY;
  }

  /** The type the code declares for the element. */
  default PhpType getDeclaredType() {
    return PhpType.EMPTY;
  }

  /** The type inferred from the code, declarations aside. */
  default PhpType getInferredType() {
    return getType();
  }

  /** Changes the type the code declares for the element; elements whose declared type can be changed override it. */
  default boolean updateType(PhpType type) {
    return false;
  }

  /** The type with its signatures resolved through the index. */
  default com.jetbrains.php.lang.psi.resolve.types.PhpType getGlobalType() {
    return getType().global(getProject());
  }
}
