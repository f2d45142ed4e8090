// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Variable;

import java.util.Collection;

/** A catch clause taken (result true) or passed over (false) for the exception thrown. */
public interface PhpCatchConditionInstruction extends PhpConditionInstruction {
  Collection<ClassReference> getExceptionTypes();

  Variable getException();
}
