// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.stubs;

import com.jetbrains.php.lang.psi.elements.Field;

public interface PhpFieldStub extends PhpNamedStub<Field>, PhpDeprecationInfoOwnerStub {
  boolean isPrivate();

  boolean isProtected();

  boolean isStatic();

  boolean isConstant();

  String getDefaultValuePresentation();
}
