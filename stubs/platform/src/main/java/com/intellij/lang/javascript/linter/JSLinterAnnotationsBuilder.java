// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.linter;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.annotation.AnnotationBuilder;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns a linter's result into annotations of a file: each problem at its line and column (the PSI element there, or
 * the whole line), with the message prefix and the standard fixes; a file-level message as a file-level warning.
 */
public class JSLinterAnnotationsBuilder {
  private final PsiFile myFile;
  private final JSLinterAnnotationResult myResult;
  private final AnnotationHolder myHolder;
  private final String myMessagePrefix;
  private final JSLinterStandardFixes myFixes;
  private JSLinterWithInspectionExternalAnnotator.HighlightingGranularity myGranularity =
    JSLinterWithInspectionExternalAnnotator.HighlightingGranularity.line;
  private Icon myDefaultFileLevelErrorIcon;

  /**
   * This stub keeps neither the configurable nor the inspection class, and each problem takes its
   * severity from the linter's error; the host's builder uses the inspection class to find the
   * inspection and its severity in the inspection profile.
   */
  public JSLinterAnnotationsBuilder(PsiFile file, JSLinterAnnotationResult result, AnnotationHolder holder,
                                    JSLinterConfigurable<?> configurable, String messagePrefix,
                                    Class<? extends JSLinterInspection> inspectionClass, JSLinterStandardFixes fixes) {
    myFile = file;
    myResult = result;
    myHolder = holder;
    myMessagePrefix = messagePrefix;
    myFixes = fixes;
  }

  public JSLinterAnnotationsBuilder setHighlightingGranularity(JSLinterWithInspectionExternalAnnotator.HighlightingGranularity granularity) {
    myGranularity = granularity;
    return this;
  }

  public JSLinterAnnotationsBuilder setDefaultFileLevelErrorIcon(Icon icon) {
    myDefaultFileLevelErrorIcon = icon;
    return this;
  }

  public Icon getDefaultFileLevelErrorIcon() {
    return myDefaultFileLevelErrorIcon;
  }

  public void apply() {
    JSLinterFileLevelAnnotation fileLevel = myResult.getFileLevelError();
    if (fileLevel != null) {
      AnnotationBuilder builder = myHolder.newAnnotation(HighlightSeverity.WARNING, myMessagePrefix + fileLevel.getMessage()).fileLevel();
      if (myFixes.getEditSettingsAction() != null) builder.withFix(myFixes.getEditSettingsAction());
      builder.create();
    }
    String text = myResult.getInput() != null ? myResult.getInput().getFileContent() : myFile.getText();
    for (JSLinterError error : myResult.getErrors()) {
      AnnotationBuilder builder = myHolder.newAnnotation(error.getSeverity(), myMessagePrefix + error.getDescription())
        .range(rangeOf(text, error.getLine(), error.getColumn()));
      for (IntentionAction fix : fixes()) builder.withFix(fix);
      builder.create();
    }
  }

  private List<IntentionAction> fixes() {
    List<IntentionAction> result = new ArrayList<>(myFixes.getOtherFixes());
    if (myFixes.getEditSettingsAction() != null) result.add(myFixes.getEditSettingsAction());
    return result;
  }

  private TextRange rangeOf(String text, int line, int column) {
    int lineStart = 0;
    for (int i = 1; i < line && lineStart < text.length(); i++) {
      int next = text.indexOf('\n', lineStart);
      lineStart = next < 0 ? text.length() : next + 1;
    }
    int lineEnd = text.indexOf('\n', lineStart);
    if (lineEnd < 0) lineEnd = text.length();
    int offset = Math.min(lineStart + Math.max(column - 1, 0), lineEnd);
    if (myGranularity == JSLinterWithInspectionExternalAnnotator.HighlightingGranularity.element) {
      PsiElement element = myFile.findElementAt(offset);
      if (element != null && element != myFile && !element.getTextRange().isEmpty()) return element.getTextRange();
      return offset < lineEnd ? TextRange.create(offset, offset + 1) : TextRange.create(lineStart, lineEnd);
    }
    return TextRange.create(lineStart, lineEnd);
  }
}
