// Stand-in of the host's API, written from this project's callers.
package com.intellij.refactoring;

import com.intellij.DynamicBundle;

/** The messages of the host's refactorings (messages/RefactoringBundle.properties). */
public final class RefactoringBundle extends DynamicBundle {
  private static final RefactoringBundle INSTANCE = new RefactoringBundle();

  private RefactoringBundle() {
    super("messages.RefactoringBundle");
  }

  public static String message(String key, Object... params) {
    return INSTANCE.getMessage(key, params);
  }

  /** The message of a refactoring that cannot go on, followed by the reason. */
  public static String getCannotRefactorMessage(String message) {
    return message("cannot.perform.refactoring") + (message == null || message.isEmpty() ? "" : "\n" + message);
  }
}
