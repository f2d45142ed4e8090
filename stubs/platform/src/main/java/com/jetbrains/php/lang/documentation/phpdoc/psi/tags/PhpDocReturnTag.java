// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.documentation.phpdoc.psi.tags;

/** A {@code @return} tag. */
public interface PhpDocReturnTag extends PhpDocTag {
}
