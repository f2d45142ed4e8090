// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.run;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.OpenFileHyperlinkInfo;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PhpExecutionUtil {
  private static final Pattern FILE_AND_LINE = Pattern.compile(" in (\\S+) on line (\\d+)");

  private PhpExecutionUtil() {
  }

  /** Filters that link PHP's messages ("... in /path/file.php on line 3") to the local file and line. */
  public static Filter[] getConsoleMessageFilters(Project project, PhpPathMapper pathMapper) {
    return new Filter[]{(line, entireLength) -> {
      Matcher matcher = FILE_AND_LINE.matcher(line);
      if (!matcher.find()) return null;
      String localPath = pathMapper.getLocalPath(matcher.group(1));
      VirtualFile file = localPath == null ? null : LocalFileSystem.getInstance().findFileByPath(localPath);
      if (file == null) return null;
      int lineStart = entireLength - line.length();
      return new Filter.Result(List.of(new Filter.ResultItem(lineStart + matcher.start(1), lineStart + matcher.end(2),
        new OpenFileHyperlinkInfo(project, file, Integer.parseInt(matcher.group(2)) - 1, 0))));
    }};
  }
}
