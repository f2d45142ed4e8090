package com.intellij.httpClient.http.request.psi;

import com.intellij.psi.PsiElement;

/** A "&lt;&gt; path" line: the saved response to compare the next response with. */
public interface HttpDifferenceFile extends PsiElement {
  /**
   * The path element of the line; null when the line has none.
   */
  HttpFilePath getFilePath();
}
