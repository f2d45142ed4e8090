package com.intellij.plugins.docker.dockerFile.parser.psi;

import com.intellij.psi.PsiElement;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The bracketed form, e.g. ["src", "dst"]; as in plain form, the last string is the destination.
 */
public interface DockerFileParametersInJsonForm extends PsiElement {
  /** The quoted strings of the array, each with its quotes, text and variable references as children. */
  @NotNull
  List<PsiElement> getStringLiteralList();
}
