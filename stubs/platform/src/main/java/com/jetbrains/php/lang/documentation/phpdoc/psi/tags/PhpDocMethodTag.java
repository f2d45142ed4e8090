// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.documentation.phpdoc.psi.tags;

/** A {@code @method} tag. */
public interface PhpDocMethodTag extends PhpDocTag {
}
