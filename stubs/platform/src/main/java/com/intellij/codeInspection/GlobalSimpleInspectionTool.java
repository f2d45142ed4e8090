// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInspection;

import com.intellij.psi.PsiFile;

/** A batch inspection that is told when the run starts and then checks one file after another. */
public abstract class GlobalSimpleInspectionTool extends GlobalInspectionTool {
  public void inspectionStarted(InspectionManager manager, GlobalInspectionContext globalContext,
                                ProblemDescriptionsProcessor problemDescriptionsProcessor) {
  }

  public abstract void checkFile(PsiFile file, InspectionManager manager, ProblemsHolder problemsHolder,
                                 GlobalInspectionContext globalContext, ProblemDescriptionsProcessor problemDescriptionsProcessor);
}
