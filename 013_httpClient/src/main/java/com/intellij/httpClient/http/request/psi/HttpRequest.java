package com.intellij.httpClient.http.request.psi;

import com.intellij.psi.NavigatablePsiElement;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/** A request: its request line, header fields, body and the response files that it refers to. */
public interface HttpRequest extends NavigatablePsiElement {
  /** The method of the request line; GET where the line names only the URL. */
  String getHttpMethod();

  /**
   * As written, without substitution; empty when the line names only a method.
   */
  String getHttpUrl();

  List<HttpHeaderField> getHeaderFieldList();

  /** The lines after the header fields, without the saved-response lines and the blank lines around them; null for none. */
  @Nullable String getRequestBody();

  List<HttpDifferenceFile> getDifferenceFileList();
}
