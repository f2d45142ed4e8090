// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInspection.ex;

import com.intellij.codeInspection.LocalInspectionEP;
import com.intellij.codeInspection.LocalInspectionTool;

/** A local inspection of a profile, made from its registration. */
public class LocalInspectionToolWrapper extends InspectionToolWrapper<LocalInspectionTool> {
  private final LocalInspectionEP myEP;

  public LocalInspectionToolWrapper(LocalInspectionEP ep) {
    myEP = ep;
  }

  @Override
  public String getShortName() {
    return myEP.shortName;
  }

  @Override
  public LocalInspectionTool getTool() {
    return myEP.instantiateTool();
  }
}
