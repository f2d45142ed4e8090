package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.psi.stubs.StubIndexKey;
import com.jetbrains.php.lang.psi.elements.Variable;

/** The stub index of the variables declared at the top of files, by name. */
public final class PhpVariableIndex {
  /**
   * The string is the index id; a different string names a different index.
   */
  public static final StubIndexKey<String, Variable> KEY = StubIndexKey.createIndexKey("php.variable");

  private PhpVariableIndex() {
  }
}
