// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInspection;

import com.intellij.codeInspection.ex.ProblemDescriptorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

/** Makes the problem descriptors that inspections register. */
public class InspectionManager {
  private static final java.util.Map<Project, InspectionManager> INSTANCES = new java.util.concurrent.ConcurrentHashMap<>();
  private static final InspectionManager NO_PROJECT = new InspectionManager(null);
  private final Project myProject;

  private InspectionManager(Project project) {
    myProject = project;
  }

  public static InspectionManager getInstance(Project project) {
    // A null project gives one shared manager with no project in this stub, while the platform's
    // getInstance reads a project service and has no such case.
    return project == null ? NO_PROJECT : INSTANCES.computeIfAbsent(project, InspectionManager::new);
  }

  public Project getProject() {
    return myProject;
  }

  /** A problem over the range of the element's text (relative to the element). */
  public ProblemDescriptor createProblemDescriptor(PsiElement element, com.intellij.openapi.util.TextRange rangeInElement,
                                                   String descriptionTemplate, ProblemHighlightType highlightType, boolean onTheFly,
                                                   LocalQuickFix... fixes) {
    return new ProblemDescriptorImpl(element, element, descriptionTemplate, fixes, highlightType, false, rangeInElement, onTheFly);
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
