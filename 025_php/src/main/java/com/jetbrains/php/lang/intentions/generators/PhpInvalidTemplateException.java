package com.jetbrains.php.lang.intentions.generators;

/** A code template that does not give the code it should. */
public class PhpInvalidTemplateException extends Exception {
  /**
   * A checked exception, so callers of the generators have to handle a failing template.
   */
  public PhpInvalidTemplateException(String message) {
    super(message);
  }
}
