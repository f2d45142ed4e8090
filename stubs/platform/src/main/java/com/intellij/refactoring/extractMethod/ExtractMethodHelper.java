// Stand-in of the host's API, written from this project's callers.
package com.intellij.refactoring.extractMethod;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;

import java.util.List;
import java.util.function.Consumer;

public final class ExtractMethodHelper {
  private ExtractMethodHelper() {
  }

  /**
   * Replaces the duplicates of the extracted fragment in the scope with the call. The host asks the user about each; the
   * stand-in host has no dialogs, so every duplicate is replaced.
   */
  public static void processDuplicates(PsiElement callElement, PsiElement generatedMethod, List<PsiElement> scope,
                                       SimpleDuplicatesFinder finder, Editor editor, Consumer<? super Pair<SimpleMatch, PsiElement>> replacer) {
    finder.setReplacement(callElement);
    for (SimpleMatch match : finder.findDuplicates(scope, generatedMethod)) {
      replacer.accept(Pair.create(match, callElement));
    }
  }
}
