// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.linter;

import com.intellij.lang.annotation.ExternalAnnotator;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

/**
 * The external annotator of a linter that has an inspection: it runs on files it accepts while the linter is on in the
 * project, with the project's linter settings.
 */
public abstract class JSLinterWithInspectionExternalAnnotator<S, I extends JSLinterInput<S>>
  extends ExternalAnnotator<I, JSLinterAnnotationResult> {
  /** What a problem's highlighting covers. */
  public enum HighlightingGranularity {
    element, line
  }

  private final boolean myOnTheFly;

  protected JSLinterWithInspectionExternalAnnotator(boolean onTheFly) {
    myOnTheFly = onTheFly;
  }

  public boolean isOnTheFly() {
    return myOnTheFly;
  }

  protected abstract JSLinterConfigurable<S> createSettingsConfigurable(Project project);

  protected abstract Class<? extends JSLinterConfiguration<S>> getConfigurationClass();

  protected abstract Class<? extends JSLinterInspection> getInspectionClass();

  protected abstract boolean acceptPsiFile(PsiFile file);

  protected abstract I createInput(PsiFile file, S state);

  @Override
  public I collectInformation(PsiFile file) {
    if (!acceptPsiFile(file)) return null;
    ExtendedLinterState<S> state = JSLinterConfiguration.getInstance(file.getProject(), getConfigurationClass()).getExtendedState();
    return state.isEnabled() ? createInput(file, state.getState()) : null;
  }
}
