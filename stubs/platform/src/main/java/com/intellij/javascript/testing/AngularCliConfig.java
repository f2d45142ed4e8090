// Stand-in of the host's API, written from this project's callers.
package com.intellij.javascript.testing;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/** The angular.json of an Angular CLI workspace: its projects and their root folders. */
public final class AngularCliConfig {
  private final File myDir;
  private final JsonObject myProjects;

  private AngularCliConfig(File dir, JsonObject projects) {
    myDir = dir;
    myProjects = projects;
  }

  /** The configuration in the folder or its nearest parent that has an angular.json, or null. */
  public static AngularCliConfig findProjectConfig(File dir) {
    for (File folder = dir; folder != null; folder = folder.getParentFile()) {
      File file = new File(folder, "angular.json");
      if (!file.isFile()) continue;
      try {
        JsonElement root = JsonParser.parseString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        JsonElement projects = root.isJsonObject() ? root.getAsJsonObject().get("projects") : null;
        return new AngularCliConfig(folder, projects != null && projects.isJsonObject() ? projects.getAsJsonObject() : new JsonObject());
      }
      catch (IOException | RuntimeException e) {
        return null;
      }
    }
    return null;
  }

  /** The name of the project whose root holds the file (the deepest one), or null. */
  public String getProjectContainingFile(VirtualFile file) {
    String found = null;
    int foundLength = -1;
    for (Map.Entry<String, JsonElement> project : myProjects.entrySet()) {
      JsonElement root = project.getValue().isJsonObject() ? project.getValue().getAsJsonObject().get("root") : null;
      String rootPath = FileUtil.toSystemIndependentName(new File(myDir, root == null ? "" : root.getAsString()).getPath());
      if (FileUtil.isAncestor(rootPath, file.getPath(), false) && rootPath.length() > foundLength) {
        found = project.getKey();
        foundLength = rootPath.length();
      }
    }
    return found;
  }
}
