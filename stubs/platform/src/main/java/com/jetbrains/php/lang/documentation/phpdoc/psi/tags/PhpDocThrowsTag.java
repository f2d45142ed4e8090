// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.documentation.phpdoc.psi.tags;

/** A {@code @throws} tag: the exception classes its types name. */
public interface PhpDocThrowsTag extends PhpDocTag {
}
