package com.intellij.httpClient.http.request.psi;

import com.intellij.psi.PsiElement;

/** A "Name: value" line of a request. */
public interface HttpHeaderField extends PsiElement {
  /**
   * The name element of the field; null when the field has none.
   */
  HttpHeaderFieldName getHeaderFieldName();
}
