/*
 * One segment of a plain-form path argument; each variable reference getter returns null when that
 * form is absent.
 */
package com.intellij.plugins.docker.dockerFile.parser.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface DockerFilePathSegment extends PsiElement {
  @Nullable
  DockerFileVariableRefFull getVariableRefFull();

  @Nullable
  DockerFileVariableRefSimple getVariableRefSimple();
}
