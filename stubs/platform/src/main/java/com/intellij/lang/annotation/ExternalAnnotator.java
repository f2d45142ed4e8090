// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.annotation;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

/**
 * Annotates a file with the help of an outside tool, in three steps: information is collected from the file, the tool
 * runs on it (off the UI thread), and the result is applied to a holder (extension "externalAnnotator").
 */
public abstract class ExternalAnnotator<InitialInfoType, AnnotationResultType> {
  public InitialInfoType collectInformation(PsiFile file) {
    return null;
  }

  public InitialInfoType collectInformation(PsiFile file, Editor editor, boolean hasErrors) {
    // Ignores hasErrors; the platform gives null for files with errors.
    return collectInformation(file);
  }

  public AnnotationResultType doAnnotate(InitialInfoType collectedInfo) {
    return null;
  }

  public void apply(PsiFile file, AnnotationResultType annotationResult, AnnotationHolder holder) {
  }
}
