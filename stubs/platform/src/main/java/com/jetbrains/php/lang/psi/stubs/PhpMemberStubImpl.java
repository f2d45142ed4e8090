// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

/** The stub of a class member. */
public abstract class PhpMemberStubImpl<T extends PhpNamedElement> extends PhpNamedStubBase<T> {
  protected PhpMemberStubImpl(StubElement parent, IStubElementType elementType, StringRef name, short flags, StringRef deprecatedSinceRef,
                              PhpType type) {
    super(parent, elementType, name, type, flags, deprecatedSinceRef);
  }
}
