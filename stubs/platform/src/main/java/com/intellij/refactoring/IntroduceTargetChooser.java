// Stand-in of the host's API, written from this project's callers.
package com.intellij.refactoring;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Pass;
import com.intellij.psi.PsiElement;

import java.util.List;
import java.util.function.Function;

/** Lets the user choose which of several nested expressions a refactoring works on, in a popup list. */
public final class IntroduceTargetChooser {
  private IntroduceTargetChooser() {
  }

  /**
   * Unlike the host, this stub ignores the renderer when showing the list items.
   */
  public static <T extends PsiElement> void showChooser(Editor editor, List<T> expressions, Pass<? super T> callback,
                                                        Function<? super T, String> renderer) {
    JBPopupFactory.getInstance().createPopupChooserBuilder(expressions)
      .setTitle(RefactoringBundle.message("introduce.target.chooser.expressions.title"))
      .setItemChosenCallback(callback::pass)
      .createPopup()
      .showInBestPositionFor(editor);
  }
}
