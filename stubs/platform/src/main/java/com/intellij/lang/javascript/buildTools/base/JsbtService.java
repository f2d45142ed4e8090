// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.buildTools.base;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/**
 * The support of one JavaScript build tool. Listing a build file's tasks runs the tool with a helper script that the
 * host ships; the stand-in host has none, so fetching fails with that reason.
 */
public abstract class JsbtService {
  public JsbtFileStructure fetchBuildfileStructure(Project project, VirtualFile buildfile) throws JsbtTaskFetchException {
    throw new JsbtTaskFetchException("Cannot list the tasks of " + buildfile.getPath() + ": the build tool's helper script is not here");
  }
}
