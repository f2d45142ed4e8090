/*
 * Declaration inside ARG; unlike ENV declarations, its declared name is nullable.
 */
package com.intellij.plugins.docker.dockerFile.parser.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface DockerFileArgDeclaration extends PsiElement {
  @Nullable
  PsiElement getDeclaredName();
}
