package com.intellij.diagram.actions;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * What a diagram popup does when the user accepts a choice; it runs as a command touching the
 * affected elements.
 */
public interface PopupCallback {
  /**
   * Does the change itself; it runs within the command named by getCommandName.
   */
  void onAccept();

  @Nls String getCommandName();

  PsiElement @NotNull [] getAffectedElements();

  /** Runs the given runnable. */
  class Adapter implements PopupCallback {
    private final Runnable myOnAccept;
    private final @Nls String myCommandName;
    private final PsiElement[] myAffectedElements;

    /**
     * The array is kept as given, not copied; later changes to it show through
     * getAffectedElements.
     */
    public Adapter(@NotNull Runnable onAccept, @Nls String commandName, PsiElement @NotNull [] affectedElements) {
      myOnAccept = onAccept;
      myCommandName = commandName;
      myAffectedElements = affectedElements;
    }

    @Override
    public void onAccept() {
      myOnAccept.run();
    }

    @Override
    public @Nls String getCommandName() {
      return myCommandName;
    }

    @Override
    public PsiElement @NotNull [] getAffectedElements() {
      return myAffectedElements;
    }
  }
}
