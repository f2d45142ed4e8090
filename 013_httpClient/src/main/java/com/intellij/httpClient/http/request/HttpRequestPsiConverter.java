/*
 * Converts between requests to send and request file entries. toPsiHttpRequest writes a
 * RestClientRequest as entry text ending in the ### separator. toRestClientRequest reads a parsed
 * request back into a RestClientRequest, applying the given substitutor to its variables.
 */
package com.intellij.httpClient.http.request;

import com.intellij.httpClient.execution.RestClientRequest;
import com.intellij.httpClient.http.request.psi.HttpHeaderField;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;

import java.util.function.UnaryOperator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Turns a request of a request file into a request to send, and back into the text of a request file entry. */
public final class HttpRequestPsiConverter {
  private HttpRequestPsiConverter() {
  }

  public static @NotNull String toPsiHttpRequest(@NotNull RestClientRequest request, @Nullable String responseFileName) {
    // The request line is the method, one space and the URL, even when the URL is empty.
    StringBuilder text = new StringBuilder(request.httpMethod).append(' ').append(request.url).append('\n');
    for (Pair<String, String> header : request.headers) text.append(header.first).append(": ").append(header.second).append('\n');
    // A body is set off by a blank line; a null or empty body writes nothing.
    if (StringUtil.isNotEmpty(request.textToSend)) text.append('\n').append(request.textToSend).append('\n');
    // A response file name becomes a "<> name" line after another blank line.
    if (StringUtil.isNotEmpty(responseFileName)) text.append('\n').append("<> ").append(responseFileName).append('\n');
    // Example: GET, URL "/a", no headers, body or response file gives "GET /a\n\n###\n\n": one
    // blank line, the separator, then one more blank line before whatever follows.
    return text.append('\n').append("###").append('\n').append('\n').toString();
  }

  /** The request to send; {@code substitutor} fills the variables in its URL, header values and body. */
  public static @NotNull RestClientRequest toRestClientRequest(@NotNull HttpRequest psiRequest, @NotNull UnaryOperator<String> substitutor) {
    RestClientRequest request = new RestClientRequest();
    request.httpMethod = psiRequest.getHttpMethod();
    // The method is used as it stands; only the URL, header values and body go through the
    // substitutor.
    request.url = substitutor.apply(psiRequest.getHttpUrl());
    for (HttpHeaderField field : psiRequest.getHeaderFieldList()) {
      String text = field.getText();
      // The value is everything after the first colon, trimmed, so "Accept :  text/plain " gives
      // "text/plain", and a colon inside the value is kept.
      request.headers.add(Pair.create(field.getHeaderFieldName().getText(), substitutor.apply(text.substring(text.indexOf(':') + 1).trim())));
    }
    String body = psiRequest.getRequestBody();
    // A missing body stays null and is never passed to the substitutor.
    request.textToSend = body == null ? null : substitutor.apply(body);
    return request;
  }
}
