package com.intellij.docker.registry;

import com.intellij.docker.agent.DockerAgentRepositoryConfig;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The agent's view of a repository model: "registry/repository:tag", without the registry for
 * Docker Hub and with "latest" when no tag is set.
 */
public class DockerAgentRepositoryConfigImpl implements DockerAgentRepositoryConfig {
  private final DockerRepositoryModel myModel;

  public DockerAgentRepositoryConfigImpl(@NotNull DockerRepositoryModel model) {
    myModel = model;
  }

  @Override
  public String getQualifiedTag() {
    String registry = StringUtil.trim(myModel.getRegistryAddress());
    String tag = StringUtil.isEmptyOrSpaces(myModel.getTag()) ? "latest" : myModel.getTag().trim();
    // Registry " my.reg:5000 ", repository "app" and tag null give "my.reg:5000/app:latest". The
    // repository is used as given, untrimmed.
    return (StringUtil.isEmptyOrSpaces(registry) ? "" : registry + "/") + myModel.getRepository() + ":" + tag;
  }
}
