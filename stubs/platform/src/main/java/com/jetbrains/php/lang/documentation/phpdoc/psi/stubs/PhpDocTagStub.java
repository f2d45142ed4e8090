// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.documentation.phpdoc.psi.stubs;

import com.intellij.psi.stubs.StubElement;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;

public interface PhpDocTagStub extends StubElement<PhpDocTag> {
  /** The tag's name with its "@". */
  String getName();
}
