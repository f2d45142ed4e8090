/*
 * An ARG instruction whose declaration can be absent, so callers must handle null.
 */
package com.intellij.plugins.docker.dockerFile.parser.psi;

import com.intellij.docker.dockerFile.parser.psi.DockerPsiCommand;
import org.jetbrains.annotations.Nullable;

public interface DockerFileArgCommand extends DockerPsiCommand {
  @Nullable
  DockerFileArgDeclaration getArgDeclaration();
}
