package com.jetbrains.php.refactoring;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;

import java.util.List;

/** Turns {@code namespace A;} declarations into braced ones, {@code namespace A { ... }}, for all namespaces of a file. */
public final class PhpNamespaceBraceConverter {
  private PhpNamespaceBraceConverter() {
  }

  public static void braceAllInFile(Project project, PsiFile file) {
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    // A file without a document cannot be edited, so nothing changes.
    if (document == null) return;
    List<PhpNamespace> namespaces = PhpCodeInsightUtil.collectNamespaces(file);
    // From the last namespace back, so that the offsets of those before stay valid.
    for (int i = namespaces.size() - 1; i >= 0; i--) {
      PhpNamespace namespace = namespaces.get(i);
      // Namespaces that already have braces are left as they are.
      if (namespace.isBraced()) continue;
      PsiElement semicolon = PhpPsiUtil.getChildOfType(namespace, PhpTokenTypes.opSEMICOLON);
      if (semicolon == null) continue;
      // The closing brace is inserted first, at the end. This keeps the semicolon's offsets, which
      // lie before it, valid for the replacement.
      document.insertString(namespace.getTextRange().getEndOffset(), "\n}");
      document.replaceString(semicolon.getTextRange().getStartOffset(), semicolon.getTextRange().getEndOffset(), " {");
    }
    // Committing brings the PSI in line with the edited document.
    PsiDocumentManager.getInstance(project).commitDocument(document);
  }
}
