// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.filters;

import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.project.Project;

/** A link that opens its URL in the browser. */
public class OpenUrlHyperlinkInfo implements HyperlinkInfo {
  private final String myUrl;

  public OpenUrlHyperlinkInfo(String url) {
    myUrl = url;
  }

  @Override
  public void navigate(Project project) {
    BrowserUtil.browse(myUrl);
  }
}
