package com.intellij.httpClient.http.request.psi;

import com.intellij.psi.PsiElement;

/** The name of a header field. */
public interface HttpHeaderFieldName extends PsiElement {
}
