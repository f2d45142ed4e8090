package com.intellij.httpClient.http.request;

import com.intellij.httpClient.execution.RestClientRequest;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Writes a request as the text of a request file entry, ending with the "###" separator. */
public final class HttpRequestPsiConverter {
  private HttpRequestPsiConverter() {
  }

  public static @NotNull String toPsiHttpRequest(@NotNull RestClientRequest request, @Nullable String responseFileName) {
    StringBuilder text = new StringBuilder(request.httpMethod).append(' ').append(request.url).append('\n');
    for (Pair<String, String> header : request.headers) text.append(header.first).append(": ").append(header.second).append('\n');
    if (StringUtil.isNotEmpty(request.textToSend)) text.append('\n').append(request.textToSend).append('\n');
    if (StringUtil.isNotEmpty(responseFileName)) text.append('\n').append("<> ").append(responseFileName).append('\n');
    return text.append('\n').append("###").append('\n').append('\n').toString();
  }
}
