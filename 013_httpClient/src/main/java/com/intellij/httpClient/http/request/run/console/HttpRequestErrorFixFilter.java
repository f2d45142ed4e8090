package com.intellij.httpClient.http.request.run.console;

import com.intellij.execution.filters.UrlFilter;

/** Links the URLs named in error output, so the failing address can be opened. */
public class HttpRequestErrorFixFilter extends UrlFilter {
}
