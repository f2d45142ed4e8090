/*
 * Stage declaration of a FROM, whose declared name is declared non-null.
 */
package com.intellij.plugins.docker.dockerFile.parser.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public interface DockerFileFromStageDeclaration extends PsiElement {
  /** The stage name after AS. */
  @NotNull
  PsiElement getDeclaredName();
}
