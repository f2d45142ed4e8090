package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.lang.psi.elements.Finally;

/** The end of a finally block: the flow goes on after the try, or on with the return, throw or outer finally that entered it. */
public class PhpFinallyEndInstructionImpl extends PhpHostInstructionImpl {
  public PhpFinallyEndInstructionImpl(Finally finallyBlock) {
    super(finallyBlock);
  }

  @Override
  public boolean process(com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor processor) {
    // Delegates to the host's process, so processors see the end of a finally block as a host
    // instruction.
    return super.process(processor);
  }
}
