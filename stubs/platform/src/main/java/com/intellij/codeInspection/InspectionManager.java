// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

/** Makes the problem descriptors that inspections register. */
public class InspectionManager {
  private static final InspectionManager INSTANCE = new InspectionManager();

  public static InspectionManager getInstance(Project project) {
    return INSTANCE;
  }

  public ProblemDescriptor createProblemDescriptor(PsiElement element, String descriptionTemplate, boolean onTheFly,
                                                   LocalQuickFix[] fixes, ProblemHighlightType highlightType) {
    return new ProblemDescriptorImpl(element, element, descriptionTemplate, fixes, highlightType, false, null, onTheFly);
  }

  public ProblemDescriptor createProblemDescriptor(PsiElement element, String descriptionTemplate, LocalQuickFix fix,
                                                   ProblemHighlightType highlightType, boolean onTheFly) {
    LocalQuickFix[] fixes = fix == null ? LocalQuickFix.EMPTY_ARRAY : new LocalQuickFix[]{fix};
    return createProblemDescriptor(element, descriptionTemplate, onTheFly, fixes, highlightType);
  }

  public ProblemDescriptor createProblemDescriptor(PsiElement startElement, PsiElement endElement, String descriptionTemplate,
                                                   ProblemHighlightType highlightType, boolean onTheFly, LocalQuickFix... fixes) {
    return new ProblemDescriptorImpl(startElement, endElement, descriptionTemplate, fixes, highlightType, false, null, onTheFly);
  }
}
