// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.annotation;

/** Takes the annotations an annotator finds in a file. */
public interface AnnotationHolder {
  AnnotationBuilder newAnnotation(HighlightSeverity severity, String message);

  /** An annotation without a message: for highlighting only. */
  default AnnotationBuilder newSilentAnnotation(HighlightSeverity severity) {
    return newAnnotation(severity, null);
  }
}
