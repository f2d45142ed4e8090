// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.service;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class JSLanguageServiceUtil {
  private JSLanguageServiceUtil() {
  }

  /** The path a language service knows the file by: its local path with forward slashes; null for a file not on disk. */
  public static String normalizeNameAndPath(VirtualFile file) {
    if (file == null || !file.isInLocalFileSystem()) return null;
    return file.getPath().replace('\\', '/');
  }

  /** The text with its line breaks as the file on disk has them: CRLF when the file's first line ends so. */
  public static CharSequence convertLineSeparatorsToFileOriginal(Project project, CharSequence text, VirtualFile file) {
    String content;
    try {
      content = new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      return text;
    }
    int lineEnd = content.indexOf('\n');
    boolean crlf = lineEnd > 0 && content.charAt(lineEnd - 1) == '\r';
    return crlf ? text.toString().replace("\r\n", "\n").replace("\n", "\r\n") : text;
  }
}
