// Stand-in of the host's API, written from this project's callers.
package com.intellij.javascript.nodejs.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.text.SemVer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** An npm package in a folder: its name and version come from its package.json. */
public class NodePackage {
  private final String mySystemDependentPath;

  public NodePackage(String systemDependentPath) {
    mySystemDependentPath = FileUtil.toSystemDependentName(systemDependentPath);
  }

  public String getSystemDependentPath() {
    return mySystemDependentPath;
  }

  public String getSystemIndependentPath() {
    return FileUtil.toSystemIndependentName(mySystemDependentPath);
  }

  /** Whether the folder holds a package.json. */
  public boolean isValid() {
    return new File(mySystemDependentPath, "package.json").isFile();
  }

  /** The name in package.json; without one, the folder's name (with its scope folder, as in "@scope/name"). */
  public String getName() {
    JsonElement name = readPackageJson().get("name");
    if (name != null && name.isJsonPrimitive()) return name.getAsString();
    File folder = new File(mySystemDependentPath);
    File parent = folder.getParentFile();
    return parent != null && parent.getName().startsWith("@") ? parent.getName() + "/" + folder.getName() : folder.getName();
  }

  public boolean nameMatches(String name) {
    return name.equals(getName());
  }

  /** The version in package.json, or null. */
  public SemVer getVersion() {
    JsonElement version = readPackageJson().get("version");
    return version != null && version.isJsonPrimitive() ? SemVer.parseFromText(version.getAsString()) : null;
  }

  public SemVer getVersion(Project project) {
    return getVersion();
  }

  /** The package.json of the folder, read anew each time; empty when it is missing or unreadable. */
  public JsonObject readPackageJson() {
    try {
      JsonElement root = JsonParser.parseString(Files.readString(new File(mySystemDependentPath, "package.json").toPath(),
                                                                 StandardCharsets.UTF_8));
      return root.isJsonObject() ? root.getAsJsonObject() : new JsonObject();
    }
    catch (IOException | RuntimeException e) {
      return new JsonObject();
    }
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof NodePackage && ((NodePackage)o).getSystemIndependentPath().equals(getSystemIndependentPath());
  }

  @Override
  public int hashCode() {
    return getSystemIndependentPath().hashCode();
  }

  @Override
  public String toString() {
    return mySystemDependentPath;
  }
}
