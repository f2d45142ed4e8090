// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.linter;

import com.intellij.psi.PsiFile;

/** The external annotator of a linter that runs on a file's text with the project's settings. */
public abstract class JSLinterExternalAnnotator<S> extends JSLinterWithInspectionExternalAnnotator<S, JSLinterInput<S>> {
  protected JSLinterExternalAnnotator(boolean onTheFly) {
    super(onTheFly);
  }

  @Override
  protected JSLinterInput<S> createInput(PsiFile file, S state) {
    return JSLinterInput.create(file, state);
  }

  public abstract JSLinterAnnotationResult annotate(JSLinterInput<S> input);

  @Override
  public JSLinterAnnotationResult doAnnotate(JSLinterInput<S> input) {
    return annotate(input);
  }
}
