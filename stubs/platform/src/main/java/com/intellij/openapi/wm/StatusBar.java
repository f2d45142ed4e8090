// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.wm;

/** The status bar of a project's frame. */
public interface StatusBar {
  void setInfo(String text);

  String getInfo();
}
