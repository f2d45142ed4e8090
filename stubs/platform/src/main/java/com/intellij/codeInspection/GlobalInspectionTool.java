// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInspection;

/** An inspection run over the whole project at once. */
public abstract class GlobalInspectionTool {
  /** The per-file part of the inspection, for highlighting in the editor; none by default. */
  public LocalInspectionTool getSharedLocalInspectionTool() {
    return null;
  }
}
