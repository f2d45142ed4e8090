package com.intellij.plugins.docker.dockerFile.parser.psi;

import com.intellij.docker.dockerFile.parser.psi.DockerPsiCommand;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An ENV holds either the one old-form declaration or a list of name=value declarations.
 */
public interface DockerFileEnvCommand extends DockerPsiCommand {
  /** The old form {@code ENV name value}. */
  @Nullable
  DockerFileEnvUnstructuredDeclaration getEnvUnstructuredDeclaration();

  /** The form {@code ENV name=value ...}. */
  @NotNull
  List<DockerFileEnvRegularDeclaration> getEnvRegularDeclarationList();
}
