package com.jetbrains.php.refactoring.introduce.introduceVariable;

import com.jetbrains.php.refactoring.introduce.PhpIntroduceBaseSettings;

public interface PhpIntroduceVariableSettings extends PhpIntroduceBaseSettings {
  /** Whether the variable is put into the string ({@code "...$name..."}) instead of concatenated with it. */
  boolean isEmbedVariable();
}
