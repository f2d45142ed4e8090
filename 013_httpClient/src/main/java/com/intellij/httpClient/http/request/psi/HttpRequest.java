package com.intellij.httpClient.http.request.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

/** A request: its request line, header fields, body and the response files that it refers to. */
public interface HttpRequest extends PsiElement {
  List<HttpHeaderField> getHeaderFieldList();

  List<HttpDifferenceFile> getDifferenceFileList();
}
