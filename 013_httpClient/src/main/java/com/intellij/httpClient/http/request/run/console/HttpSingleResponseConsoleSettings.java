/*
 * Holds one application-wide flag, whether response consoles show line numbers, reached through
 * the application service that getInstance returns.
 */
package com.intellij.httpClient.http.request.run.console;

import com.intellij.openapi.application.ApplicationManager;

/** View settings of response consoles, shared by all of them. */
public class HttpSingleResponseConsoleSettings {
  /**
   * False until setAreLineNumbersShown is called.
   */
  private boolean myAreLineNumbersShown;

  public static HttpSingleResponseConsoleSettings getInstance() {
    return ApplicationManager.getApplication().getService(HttpSingleResponseConsoleSettings.class);
  }

  public boolean getAreLineNumbersShown() {
    return myAreLineNumbersShown;
  }

  public void setAreLineNumbersShown(boolean shown) {
    myAreLineNumbersShown = shown;
  }
}
