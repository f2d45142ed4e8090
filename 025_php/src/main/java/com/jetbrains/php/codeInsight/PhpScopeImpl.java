package com.jetbrains.php.codeInsight;

import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlow;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowBuilder;

/** The scope of a function or file: its control flow, built when first asked for and again after {@link #clear()}. */
public class PhpScopeImpl implements PhpScope {
  private final PhpScopeHolder myHolder;
  /**
   * Volatile, so a flow built on one thread is seen whole by others; null means it must be built.
   */
  private volatile PhpControlFlow myControlFlow;

  public PhpScopeImpl(PhpScopeHolder holder) {
    myHolder = holder;
  }

  @Override
  public PhpControlFlow getControlFlow() {
    // The field is read once, so a clear() on another thread cannot make this method return null.
    PhpControlFlow flow = myControlFlow;
    if (flow == null) {
      flow = new PhpControlFlowBuilder(myHolder).build();
      myControlFlow = flow;
    }
    return flow;
  }

  @Override
  public void clear() {
    // The next getControlFlow builds the flow anew from the holder.
    myControlFlow = null;
  }
}
