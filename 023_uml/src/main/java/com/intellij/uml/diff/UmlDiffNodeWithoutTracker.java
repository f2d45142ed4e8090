package com.intellij.uml.diff;

import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A whole changed file that no changes provider tracks; it keeps both versions for the diff. */
final class UmlDiffNodeWithoutTracker extends UmlDiffNode {
  @Nullable private final PsiFile myBefore;
  @Nullable private final PsiFile myAfter;

  UmlDiffNodeWithoutTracker(@NotNull UmlDiffElement element, @Nullable PsiFile before, @Nullable PsiFile after) {
    super(element);
    // Either version may be null, for a file that exists on only one side of the change.
    myBefore = before;
    myAfter = after;
  }

  @Nullable
  PsiFile getBefore() {
    return myBefore;
  }

  @Nullable
  PsiFile getAfter() {
    return myAfter;
  }
}
