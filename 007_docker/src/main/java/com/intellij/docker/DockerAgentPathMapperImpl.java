package com.intellij.docker;

import com.intellij.docker.agent.DockerAgentPathMapper;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Paths of a project on a local daemon: the daemon sees the same files, so a path only changes its
 * separators ("/" on the Docker side).
 */
public class DockerAgentPathMapperImpl implements DockerAgentPathMapper {
  private final Project myProject;

  public DockerAgentPathMapperImpl(@NotNull Project project) {
    myProject = project;
  }

  @Override
  public String expandPath(String remotePath) {
    // Null stays null; otherwise only the separators change, e.g. "src/app" becomes "src\app" on
    // Windows.
    return remotePath == null ? null : FileUtil.toSystemDependentName(remotePath);
  }

  @Override
  public String collapsePath(String localPath) {
    // Null stays null; backslashes become "/", the form the Docker side uses.
    return localPath == null ? null : FileUtil.toSystemIndependentName(localPath);
  }
}
