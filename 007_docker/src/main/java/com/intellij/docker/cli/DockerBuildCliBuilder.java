/*
 * Turns the settings collected by its setters into preview lines of a `docker build` command,
 * returned as a list of strings. The setters only record state. `buildPreviewLines` does all the
 * assembly. It first folds the build args into the custom options object as `--build-arg` values.
 * It then emits an optional `DOCKER_BUILDKIT=1` line, the `docker build` prefix and the grouped
 * option lines. A final line holds `-f`, the `-t` tags and the build context.
 */
package com.intellij.docker.cli;

import com.intellij.docker.agent.cli.DockerBuildCliParserBase;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.cli.Option;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerBuildCliBuilder {
  public static final String CANONICAL_FILE_NAME = "Dockerfile";
  public static final @NotNull String UNKNOWN_IMAGE_TAG = "<image_tag>";

  private String myDockerFile;
  private final List<String> myImageTags = new ArrayList<>();
  private NormalizedCommandLine myCustomBuildOptions;
  private final List<String> myBuildArgValues = new LinkedList<>();
  private boolean myEnableBuildKit = false;
  /**
   * Defaults to true, so `-f` normally shows only the Dockerfile's name and not its full path.
   */
  private boolean myShortenDockerFilePath = true;
  private String myContextDirectory;

  public DockerBuildCliBuilder() {
  }

  public DockerBuildCliBuilder setDockerFile(@NotNull String path) {
    myDockerFile = path;
    return this;
  }

  public DockerBuildCliBuilder withShortenDockerFilePath(boolean value) {
    myShortenDockerFilePath = value;
    return this;
  }

  public DockerBuildCliBuilder setContextDirectory(String contextDirectory) {
    myContextDirectory = contextDirectory;
    return this;
  }

  public void setEnableBuildKit(boolean enableBuildKit) {
    myEnableBuildKit = enableBuildKit;
  }

  public void addImageTag(@NotNull String imageTag) {
    if (!StringUtil.isEmptyOrSpaces(imageTag)) {
      myImageTags.add(imageTag);
    }
  }

  /**
   * A blank name is dropped. `("A", "1")` gives `A=1`, while `("A", null)` or `("A", " ")` gives
   * just `A`.
   */
  public void addBuildArg(@NotNull String name, @Nullable String value) {
    if (StringUtil.isEmptyOrSpaces(name)) return;
    myBuildArgValues.add(name + (StringUtil.isEmptyOrSpaces(value) ? "" : "=" + value));
  }

  public DockerBuildCliBuilder setCustomBuildOptions(@NotNull NormalizedCommandLine runOptions) {
    myCustomBuildOptions = runOptions;
    return this;
  }

  public List<String> buildPreviewLines() {
    return buildPreviewLines(true);
  }

  /**
   * When `withPrefix` is false, both the BuildKit variable line and the `docker build` words are
   * left out, leaving only the options and the final line.
   */
  public List<String> buildPreviewLines(boolean withPrefix) {
    String START = "docker build";
    List<String> result = new LinkedList<>();
    if (myEnableBuildKit && withPrefix) {
      result.add("DOCKER_BUILDKIT=1");
    }
    List<String> lastLine = new LinkedList<>();
    // build args are shown as --build-arg options among the custom build options
    if (!myBuildArgValues.isEmpty()) {
      Option buildArgsOption = DockerBuildCliParserBase.buildArgsOption();
      // Creates an empty options object when only build args were given, so they still come out
      // through `groupByOptions` like any other option.
      if (myCustomBuildOptions == null) {
        myCustomBuildOptions = new NormalizedCommandLine();
      }
      for (String nextValue : myBuildArgValues) {
        myCustomBuildOptions.registerOneValue(buildArgsOption, nextValue);
      }
    }
    // If there are options, `docker build` stands on its own line ahead of the option lines.
    // Otherwise it starts the final line.
    if (myCustomBuildOptions != null) {
      if (withPrefix) {
        result.add(START);
      }
      result.addAll(myCustomBuildOptions.groupByOptions());
    } else if (withPrefix) {
      lastLine.add(START);
    }

    // Only a value exactly equal to `Dockerfile` skips `-f`. A path such as `dir/Dockerfile` still
    // gets `-f` (shown as `Dockerfile` when shortened).
    if (myDockerFile != null && !myDockerFile.equals(CANONICAL_FILE_NAME)) {
      lastLine.add("-f");
      lastLine.add(normalizeDockerFilePath(myDockerFile, myShortenDockerFilePath));
    }
    for (String tag : myImageTags) {
      lastLine.add("-t");
      lastLine.add(tag);
    }

    // Without a context directory the current directory `.` is used.
    if (myContextDirectory != null) {
      lastLine.add(myContextDirectory);
    }
    else {
      lastLine.add(".");
    }

    // With tag `app` and no options, file or context, the single line is `docker build -t app .`.
    result.add(StringUtil.join(lastLine, " "));
    return result;
  }

  // when shortening, only the file name after the last slash is kept
  private static String normalizeDockerFilePath(@NotNull String path, boolean shortenDockerFilePath) {
    if (shortenDockerFilePath) {
      // Backslashes become slashes first, so `C:\work\Dockerfile.dev` is shortened to
      // `Dockerfile.dev` on any platform.
      path = FileUtil.toSystemIndependentName(path);
      int lastSlash = path.lastIndexOf("/");
      return lastSlash >= 0 ? path.substring(lastSlash + "/".length()) : path;
    }
    else {
      return path;
    }
  }
}
