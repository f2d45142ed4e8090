// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

/** A declaration that may carry a doc comment and be deprecated. */
public interface PsiDocCommentOwner extends PsiMember {
  default boolean isDeprecated() {
    // IntelliJ also reads the Deprecated annotation and the deprecated doc tag.
    return hasModifierProperty("deprecated");
  }
}
