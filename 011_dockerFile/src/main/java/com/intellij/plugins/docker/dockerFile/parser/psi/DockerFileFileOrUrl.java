package com.intellij.plugins.docker.dockerFile.parser.psi;

import com.intellij.psi.PsiElement;

/** One plain-form argument; its children are path segments or a URL. */
public interface DockerFileFileOrUrl extends PsiElement {
}
