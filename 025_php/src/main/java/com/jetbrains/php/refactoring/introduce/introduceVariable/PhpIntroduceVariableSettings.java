package com.jetbrains.php.refactoring.introduce.introduceVariable;

import com.jetbrains.php.refactoring.introduce.PhpIntroduceBaseSettings;

/**
 * Settings of Introduce Variable. Those made by of() hold fixed values.
 */
public interface PhpIntroduceVariableSettings extends PhpIntroduceBaseSettings {
  /** Whether the variable is put into the string ({@code "...$name..."}) instead of concatenated with it. */
  boolean isEmbedVariable();

  /** The settings of the name and choices given. */
  static PhpIntroduceVariableSettings of(String name, boolean replaceAll, boolean embedVariable) {
    return new PhpIntroduceVariableSettings() {
      @Override
      public boolean isEmbedVariable() {
        return embedVariable;
      }

      @Override
      public String getName() {
        return name;
      }

      @Override
      public boolean isReplaceAllOccurrences() {
        return replaceAll;
      }
    };
  }
}
