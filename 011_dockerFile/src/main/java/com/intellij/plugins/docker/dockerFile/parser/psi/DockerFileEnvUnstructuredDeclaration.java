/*
 * Declaration of the old ENV form, whose declared name is declared non-null.
 */
package com.intellij.plugins.docker.dockerFile.parser.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public interface DockerFileEnvUnstructuredDeclaration extends PsiElement {
  @NotNull
  PsiElement getDeclaredName();
}
