package com.intellij.httpClient.http.request.psi;

import com.intellij.psi.PsiElement;

/** One entry of a request file: a request and the "###" line that ends it. */
public interface HttpRequestBlock extends PsiElement {
  /**
   * The first request child; null when the block holds none.
   */
  HttpRequest getRequest();
}
