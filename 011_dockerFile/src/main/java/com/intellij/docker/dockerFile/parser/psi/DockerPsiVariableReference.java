package com.intellij.docker.dockerFile.parser.psi;

import com.intellij.psi.PsiElement;

/** A reference to an ENV or ARG variable: {@code $name} or {@code ${name}}. */
public interface DockerPsiVariableReference extends PsiElement {
}
