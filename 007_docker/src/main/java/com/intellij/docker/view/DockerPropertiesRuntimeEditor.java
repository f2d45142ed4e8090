/*
 * Builds the properties tab's lines from the runtime, not from the config, which may be null here.
 * The image ID comes first, then either the container ID and names or, when there is no container,
 * the image's tags.
 */
package com.intellij.docker.view;

import com.intellij.docker.agent.settings.DockerAgentContainerConfig;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.docker.runtimes.DockerApplicationRuntime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The properties of an image or container: ids, names and tags.
 */
public class DockerPropertiesRuntimeEditor extends DockerRuntimeEditorBase {
  private final DockerApplicationRuntime myRuntime;

  public DockerPropertiesRuntimeEditor(@Nullable DockerAgentContainerConfig config,
                                       @NotNull DockerApplicationRuntime runtime,
                                       @Nullable Consumer<DockerAgentContainerConfig> saveCallback) {
    super(DockerBundle.message("DockerPropertiesRuntimeEditor.name"), config, saveCallback);
    myRuntime = runtime;
  }

  @Override
  protected @NotNull List<String> getLines() {
    List<String> lines = new ArrayList<>();
    lines.add("Image ID: " + myRuntime.getImageId());
    // The container ID alone decides the branch, so a container never lists tags and an image
    // never lists names.
    if (myRuntime.getContainerId() != null) {
      lines.add("Container ID: " + myRuntime.getContainerId());
      String[] names = myRuntime.getContainerNames();
      // Missing names print as "Names: " with nothing after it.
      lines.add("Names: " + (names == null ? "" : String.join(", ", Arrays.asList(names))));
    }
    else {
      lines.add("Tags: " + String.join(", ", myRuntime.getImageRepoTags()));
    }
    return lines;
  }
}
