package com.jetbrains.php.codeInsight.typeInference;

/** A processor told when it stopped a walk over the flow by returning false. */
public interface PhpInstructionExplicitStopListener {
  void handleExplicitTraversalTermination();
}
