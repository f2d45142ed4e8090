package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.util.indexing.DefaultFileTypeSpecificInputFilter;
import com.intellij.util.indexing.FileBasedIndex;
import com.jetbrains.php.lang.PhpFileType;

/** The index of constants by name; the PHP indexes share its filter of the files they read: PHP files. */
public final class PhpConstantNameIndex {
  /**
   * Shared by the PHP indexes so that they all read the same set of files.
   */
  public static final FileBasedIndex.InputFilter PHP_INPUT_FILTER = new DefaultFileTypeSpecificInputFilter(PhpFileType.INSTANCE);

  private PhpConstantNameIndex() {
  }
}
