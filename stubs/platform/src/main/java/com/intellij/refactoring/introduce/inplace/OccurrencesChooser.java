// Stand-in of the host's API, written from this project's callers.
package com.intellij.refactoring.introduce.inplace;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Pass;
import com.intellij.refactoring.RefactoringBundle;

import java.util.List;

/** Asks whether a refactoring replaces only the selected occurrence or all of them, in a popup list. */
public abstract class OccurrencesChooser<T> {
  public enum ReplaceChoice {
    /**
     * This stub offers only these two choices, while the host's enum also has NO_WRITE, which
     * replaces every occurrence except writes.
     */
    NO, ALL;

    public String formatDescription(int occurrencesCount) {
      return this == NO ? RefactoringBundle.message("replace.this.occurrence.only")
                        : RefactoringBundle.message("replace.all.occurrences", occurrencesCount);
    }
  }

  private final Editor myEditor;

  protected OccurrencesChooser(Editor editor) {
    myEditor = editor;
  }

  public static <T> OccurrencesChooser<T> simpleChooser(Editor editor) {
    return new OccurrencesChooser<>(editor) {
    };
  }

  public void showChooser(T selectedOccurrence, List<T> allOccurrences, Pass<? super ReplaceChoice> callback) {
    if (allOccurrences.size() <= 1) {
      callback.pass(ReplaceChoice.ALL);
      return;
    }
    JBPopupFactory.getInstance().createPopupChooserBuilder(List.of(ReplaceChoice.NO, ReplaceChoice.ALL))
      .setTitle(RefactoringBundle.message("multiple.occurrences.found"))
      .setItemChosenCallback(callback::pass)
      .createPopup()
      .showInBestPositionFor(myEditor);
  }
}
