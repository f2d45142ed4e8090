package com.intellij.plugins.docker.dockerFile.parser.psi;

import com.intellij.docker.dockerFile.parser.psi.DockerPsiVariableReference;

/** {@code $name} */
public interface DockerFileVariableRefSimple extends DockerPsiVariableReference {
}
