package com.jetbrains.php.refactoring.introduce;

/** What an introduce refactoring was told: the name, and whether every occurrence is replaced. */
public interface PhpIntroduceBaseSettings {
  String getName();

  /**
   * The dialogs shown give false whenever only one occurrence exists, since the option is hidden
   * then.
   */
  boolean isReplaceAllOccurrences();
}
