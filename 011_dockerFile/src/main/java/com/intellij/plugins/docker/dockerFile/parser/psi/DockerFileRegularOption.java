package com.intellij.plugins.docker.dockerFile.parser.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

/** An option such as {@code --from=stage}. */
public interface DockerFileRegularOption extends PsiElement {
  /**
   * The name between -- and =, e.g. from in --from=build.
   */
  @Nullable
  PsiElement getOptionName();
}
