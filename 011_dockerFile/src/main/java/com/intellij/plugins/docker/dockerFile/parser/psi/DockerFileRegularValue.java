/*
 * A plain value element of Dockerfile PSI that adds no methods.
 */
package com.intellij.plugins.docker.dockerFile.parser.psi;

import com.intellij.psi.PsiElement;

public interface DockerFileRegularValue extends PsiElement {
}
