package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.javascript.modules.imports.JSImportExportType;

/** The kinds of ES6 imports. */
public final class ES6ImportPsiUtil {
  /**
   * Holds no state; only its nested type is used.
   */
  private ES6ImportPsiUtil() {
  }

  /** How a name is imported: {@code import a} (DEFAULT), {@code import {a}} (SPECIFIER), {@code import * as a} (NAMESPACE). */
  public enum ImportExportType implements JSImportExportType {
    DEFAULT, SPECIFIER, NAMESPACE
  }
}
