// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class SuppressionUtil {
  private SuppressionUtil() {
  }

  /**
   * Whether the file of the place turns the inspection off with a {@code noinspection <id>} comment; the id is the tool's
   * class name without "Inspection".
   */
  public static boolean inspectionResultSuppressed(PsiElement place, LocalInspectionTool tool) {
    PsiFile file = place.getContainingFile();
    String text = file == null ? null : file.getText();
    if (text == null) return false;
    String id = tool.getClass().getSimpleName();
    if (id.endsWith("Inspection")) id = id.substring(0, id.length() - "Inspection".length());
    // Any such comment anywhere in the file counts here, unlike the host.
    return java.util.regex.Pattern.compile("noinspection\\b[^\\n]*\\b" + java.util.regex.Pattern.quote(id) + "\\b").matcher(text).find();
  }
}
