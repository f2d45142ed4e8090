package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.psi.stubs.StubIndexKey;
import com.jetbrains.php.lang.psi.elements.Method;

/** The stub index of methods by their lower-cased name. */
public final class PhpMethodIndex {
  /**
   * The string is the index id; a different string names a different index.
   */
  public static final StubIndexKey<String, Method> KEY = StubIndexKey.createIndexKey("php.method");

  private PhpMethodIndex() {
  }
}
