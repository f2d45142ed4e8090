package com.intellij.plugins.docker.dockerFile.parser.psi;

import com.intellij.docker.dockerFile.parser.psi.DockerPsiCommand;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * ADD or COPY: options first, then arguments in either JSON form or plain form, the last argument
 * being the destination.
 */
public interface DockerFileAddOrCopyCommand extends DockerPsiCommand {
  @NotNull
  List<DockerFileRegularOption> getRegularOptionList();

  /** The arguments in JSON array form, if written so. */
  @Nullable
  DockerFileParametersInJsonForm getParametersInJsonForm();

  /** The arguments in plain form: sources, then the destination. */
  @NotNull
  List<DockerFileFileOrUrl> getFileOrUrlList();
}
