package com.intellij.uml.java;

import com.intellij.diagram.extras.providers.DiagramDnDProvider;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Takes classes, packages and Java files dropped from the project view as the seeds they stand for. */
final class JavaUmlDnDSupport implements DiagramDnDProvider<PsiElement> {
  @Override
  public boolean isAcceptedForDnD(@Nullable Object o, @NotNull Project project) {
    return JavaUmlElementManager.isAcceptedForDnD(o);
  }

  @Override
  public PsiElement @Nullable [] wrapToModelObject(@NotNull Object o, @NotNull Project project) {
    // Non-PSI objects and elements that cannot be read as a seed give null; otherwise a single
    // seed.
    PsiElement seed = o instanceof PsiElement ? JavaUmlElementManager.tryInterpretAsSeed((PsiElement)o, project) : null;
    return seed == null ? null : new PsiElement[]{seed};
  }
}
