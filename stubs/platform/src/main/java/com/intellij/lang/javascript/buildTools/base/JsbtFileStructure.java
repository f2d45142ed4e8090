// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.buildTools.base;

import com.intellij.openapi.vfs.VirtualFile;

/** The tasks of one build file (a Gruntfile, a gulpfile). */
public abstract class JsbtFileStructure {
  private final VirtualFile myBuildfile;

  protected JsbtFileStructure(VirtualFile buildfile) {
    myBuildfile = buildfile;
  }

  public VirtualFile getBuildfile() {
    return myBuildfile;
  }
}
