// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.codeStyle;

import com.intellij.openapi.components.Service;

/** The code style settings every language has, with their usual defaults. */
@Service(Service.Level.PROJECT)
public class CommonCodeStyleSettings {
  public int BLANK_LINES_AROUND_METHOD = 1;
  public int BLANK_LINES_AROUND_FIELD = 0;
  public int KEEP_BLANK_LINES_IN_CODE = 2;
}
