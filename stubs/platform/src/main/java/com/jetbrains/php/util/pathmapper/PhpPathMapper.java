// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.util.pathmapper;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.PathMappingSettings;

import java.util.List;

/** Maps local paths to the paths an interpreter sees and back, by the longest matching root. */
public final class PhpPathMapper {
  private final List<PathMappingSettings.PathMapping> myMappings;

  private PhpPathMapper(List<PathMappingSettings.PathMapping> mappings) {
    myMappings = mappings;
  }

  public static PhpPathMapper create(List<PathMappingSettings.PathMapping> mappings) {
    return new PhpPathMapper(List.copyOf(mappings));
  }

  /** The mapper of the project's deployment; the stand-in project deploys nowhere, so paths stay as they are. */
  public static PhpPathMapper create(Project project) {
    return createDefaultMapper();
  }

  public static PhpPathMapper createDefaultMapper() {
    return new PhpPathMapper(List.of());
  }

  public String getLocalPath(String remotePath) {
    return map(remotePath, false);
  }

  public String getRemoteFilePath(String localPath) {
    return map(localPath, true);
  }

  private String map(String path, boolean toRemote) {
    if (path == null) return null;
    String normalized = FileUtil.toSystemIndependentName(path);
    PathMappingSettings.PathMapping best = null;
    for (PathMappingSettings.PathMapping mapping : myMappings) {
      String from = FileUtil.toSystemIndependentName(toRemote ? mapping.getLocalRoot() : mapping.getRemoteRoot());
      if (FileUtil.isAncestor(from, normalized, false) &&
          (best == null || from.length() > (toRemote ? best.getLocalRoot() : best.getRemoteRoot()).length())) {
        best = mapping;
      }
    }
    if (best == null) return myMappings.isEmpty() ? path : null;
    String from = FileUtil.toSystemIndependentName(toRemote ? best.getLocalRoot() : best.getRemoteRoot());
    String to = toRemote ? best.getRemoteRoot() : best.getLocalRoot();
    return to + normalized.substring(from.length());
  }
}
