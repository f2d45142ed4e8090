// Stand-in of the host's API, written from this project's callers.
package com.intellij.platform;

import javax.swing.Icon;

public interface ProjectTemplate {
  String getName();

  String getDescription();

  Icon getIcon();
}
