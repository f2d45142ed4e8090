// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.run;

import com.intellij.execution.ExecutionException;

/** Running an external PHP tool failed; the message is shown to the user. */
public class PhpExternalExecutionException extends ExecutionException {
  public PhpExternalExecutionException(String message) {
    super(message);
  }
}
