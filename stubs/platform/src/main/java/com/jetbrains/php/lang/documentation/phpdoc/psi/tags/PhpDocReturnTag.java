// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.documentation.phpdoc.psi.tags;

/** A {@code @return} tag. */
public interface PhpDocReturnTag extends PhpDocTag {
  /** The types the tag names. */
  default com.jetbrains.php.lang.psi.resolve.types.PhpType getDocType() {
    return getType();
  }
}
