package com.intellij.docker.dockerFile.parser.psi;

import com.intellij.psi.PsiElement;

/** One Dockerfile instruction. */
public interface DockerPsiCommand extends PsiElement {
}
