package com.intellij.httpClient.http.request.psi;

import com.intellij.psi.PsiElement;

/** A file path written in a request file. */
public interface HttpFilePath extends PsiElement {
  /**
   * The written path with surrounding whitespace trimmed off.
   */
  String getPresentablePath();
}
