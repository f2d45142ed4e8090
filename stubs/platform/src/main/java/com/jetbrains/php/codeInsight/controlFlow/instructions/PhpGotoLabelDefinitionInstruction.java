// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.codeInsight.controlFlow.instructions;

import com.jetbrains.php.lang.psi.elements.PhpGotoLabel;

/** Where a goto label stands. */
public interface PhpGotoLabelDefinitionInstruction extends PhpInstruction {
  PhpGotoLabel getLabel();
}
