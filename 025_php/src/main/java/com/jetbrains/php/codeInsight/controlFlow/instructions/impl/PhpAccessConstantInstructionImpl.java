/*
 * An access instruction whose anchor is the constant reference. The constant's name is stored
 * beside it as given to the constructor and returned unchanged.
 */
package com.jetbrains.php.codeInsight.controlFlow.instructions.impl;

import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessConstantInstruction;
import com.jetbrains.php.lang.psi.elements.ConstantReference;

/** A use of a constant by name. */
public class PhpAccessConstantInstructionImpl extends PhpAccessInstructionImpl implements PhpAccessConstantInstruction {
  private final CharSequence myConstantName;

  public PhpAccessConstantInstructionImpl(ConstantReference reference, Access access, CharSequence constantName) {
    super(reference, access);
    myConstantName = constantName;
  }

  @Override
  public CharSequence getConstantName() {
    return myConstantName;
  }
}
