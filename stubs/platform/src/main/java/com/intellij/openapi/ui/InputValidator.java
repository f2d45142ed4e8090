// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.ui;

/** Checks the text of an input dialog. */
public interface InputValidator {
  boolean checkInput(String inputString);

  default boolean canClose(String inputString) {
    return checkInput(inputString);
  }
}
