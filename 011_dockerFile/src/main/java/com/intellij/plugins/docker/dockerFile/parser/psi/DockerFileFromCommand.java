/*
 * A FROM instruction, whose stage declaration is null when no stage is named, as in FROM alpine.
 */
package com.intellij.plugins.docker.dockerFile.parser.psi;

import com.intellij.docker.dockerFile.parser.psi.DockerPsiCommand;
import org.jetbrains.annotations.Nullable;

public interface DockerFileFromCommand extends DockerPsiCommand {
  @Nullable
  DockerFileFromStageDeclaration getFromStageDeclaration();
}
