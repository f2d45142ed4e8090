// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.stubs;

public interface PhpLanguageTypeMapOwnerStub {
  PhpLanguageTypeMap getLanguageTypeMap();
}
