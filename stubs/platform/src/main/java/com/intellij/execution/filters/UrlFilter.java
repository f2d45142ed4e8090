// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Links every URL in a console line; a URL ends before a space, a quote or a bracket, and trailing punctuation stays out. */
public class UrlFilter implements Filter {
  private static final Pattern URL_PATTERN = Pattern.compile("\\b(?:https?|ftp|file)://[^\\s\"'<>()\\[\\]]*[^\\s\"'<>()\\[\\].,;:!?]");
  private final Project myProject;

  public UrlFilter() {
    this(null);
  }

  public UrlFilter(Project project) {
    myProject = project;
  }

  @Override
  public Result applyFilter(String line, int entireLength) {
    int lineStart = entireLength - line.length();
    List<ResultItem> items = new ArrayList<>();
    Matcher matcher = URL_PATTERN.matcher(line);
    while (matcher.find()) {
      items.add(new ResultItem(lineStart + matcher.start(), lineStart + matcher.end(), buildHyperlinkInfo(matcher.group())));
    }
    return items.isEmpty() ? null : new Result(items);
  }

  protected HyperlinkInfo buildHyperlinkInfo(String url) {
    return new OpenUrlHyperlinkInfo(url);
  }
}
