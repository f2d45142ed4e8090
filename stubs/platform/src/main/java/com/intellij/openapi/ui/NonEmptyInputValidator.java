// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.ui;

/** Accepts any text that is not blank. */
public class NonEmptyInputValidator implements InputValidator {
  @Override
  public boolean checkInput(String inputString) {
    return inputString != null && !inputString.trim().isEmpty();
  }
}
