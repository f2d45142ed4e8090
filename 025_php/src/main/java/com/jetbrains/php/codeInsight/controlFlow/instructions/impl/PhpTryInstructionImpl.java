package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.lang.psi.elements.Try;

import java.util.List;

/** The start of a try statement; when nothing in its body may throw, its catch clauses hang off it. */
public class PhpTryInstructionImpl extends PhpCatchableInstructionImpl {
  public PhpTryInstructionImpl(Try tryStatement) {
    // Has no catch hosts of its own: passes an empty list, not null.
    super(tryStatement, List.of());
  }
}
