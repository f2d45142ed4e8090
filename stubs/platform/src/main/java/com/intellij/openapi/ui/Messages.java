// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;
import com.intellij.ui.IconManager;

import javax.swing.Icon;

/** Message and input dialogs; the stand-in host has no screen, so a dialog shows nothing and an input dialog is cancelled. */
public final class Messages {
  private Messages() {
  }

  /** The answers of a yes/no dialog. */
  public static final int YES = 0;
  public static final int NO = 1;

  public static Icon getWarningIcon() {
    return IconManager.getInstance().getIcon("general/warningDialog.svg", Messages.class);
  }

  /** A yes/no question; with no screen to ask on, the answer is no. */
  public static int showYesNoDialog(Project project, String message, String title, String yesText, String noText, Icon icon) {
    return NO;
  }

  public static Icon getQuestionIcon() {
    return IconManager.getInstance().getIcon("general/questionDialog.svg", Messages.class);
  }

  public static void showErrorDialog(Project project, String message, String title) {
  }

  public static void showErrorDialog(String message, String title) {
  }

  /** The entered text, or null when the dialog is cancelled. */
  public static String showInputDialog(Project project, String message, String title, Icon icon) {
    return null;
  }

  /** The entered text, or null when the dialog is cancelled. */
  public static String showMultilineInputDialog(Project project, String message, String title, String initialValue, Icon icon,
                                                InputValidator validator) {
    return null;
  }
}
