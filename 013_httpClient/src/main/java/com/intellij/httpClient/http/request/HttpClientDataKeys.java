/*
 * Data keys shared between the notification panel and its actions. DataKey.create keys by name, so
 * each string id must differ from every other key's id. The HyperlinkLabel keys let an action
 * reach the link it came from, which can serve as the popup anchor of
 * HttpRequestActionUtils.notifyAboutFail.
 */
package com.intellij.httpClient.http.request;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.ui.HyperlinkLabel;

/** Data the notification panel and the env-file actions hand to each other. */
public final class HttpClientDataKeys {
  private HttpClientDataKeys() {
  }

  /**
   * The suggested name of a variable for a new environment file, as a plain string.
   */
  public static final DataKey<String> ENV_VARIABLE_DEFAULT_NAME = DataKey.create("HttpClient.EnvVariableDefaultName");
  public static final DataKey<HyperlinkLabel> CREATE_ENV_FILE_HYPERLINK_LABEL = DataKey.create("HttpClient.CreateEnvFileHyperlinkLabel");
  public static final DataKey<HyperlinkLabel> EXAMPLES_TOOLBAR_HYPERLINK_LABEL = DataKey.create("HttpClient.ExamplesHyperlinkLabel");
  public static final DataKey<HyperlinkLabel> ADD_REQUEST_TOOLBAR_HYPERLINK_LABEL = DataKey.create("HttpClient.AddRequestHyperlinkLabel");
  public static final DataKey<HyperlinkLabel> RUN_ALL_TOOLBAR_HYPERLINK_LABEL = DataKey.create("HttpClient.RunAllHyperlinkLabel");
  public static final DataKey<HyperlinkLabel> CONVERT_FROM_HYPERLINK_LABEL = DataKey.create("HttpClient.ConvertFromHyperlinkLabel");
}
