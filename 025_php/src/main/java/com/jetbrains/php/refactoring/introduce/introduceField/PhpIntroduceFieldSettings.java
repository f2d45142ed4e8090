package com.jetbrains.php.refactoring.introduce.introduceField;

import com.jetbrains.php.refactoring.introduce.PhpIntroduceBaseSettings;

/** What Introduce Field was told: the name and whether all occurrences are replaced. */
public interface PhpIntroduceFieldSettings extends PhpIntroduceBaseSettings {
}
