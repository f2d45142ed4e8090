package com.intellij.httpClient.http.request.cookies;

import com.intellij.httpClient.http.request.run.HttpRequestHistoryManager;
import com.intellij.openapi.project.Project;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** The cookie jar of a project: a tab-separated file beside the request history, one cookie a line. */
public class HttpRequestCookiesStorage {
  private static final String COOKIE_FILE_NAME = "http-client.cookies";
  private final Project myProject;

  public HttpRequestCookiesStorage(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull HttpRequestCookiesStorage getInstance(@NotNull Project project) {
    // One instance for each project, taken from the project's services.
    return project.getService(HttpRequestCookiesStorage.class);
  }

  public static @NotNull String getDefaultCookieFilePath(@NotNull Project project) {
    // The file sits in the history manager's default directory.
    return HttpRequestHistoryManager.getDefaultDirectoryPath(project).resolve(COOKIE_FILE_NAME).toString();
  }

  /** Whether the cookie file holds a cookie; lines starting with '#' are comments. */
  public boolean hasCookies() throws CookieStorageInvalidFileException {
    Path path = Path.of(getDefaultCookieFilePath(myProject));
    // A missing file means no cookies, not an error.
    if (!Files.exists(path)) return false;
    try {
      // Read as UTF-8; a file that isn't valid UTF-8 fails like an unreadable one, as
      // CookieStorageInvalidFileException.
      List<String> lines = Files.readAllLines(path);
      // Blank lines and lines starting with '#' don't count; an indented '#' line is not a comment
      // and counts as a cookie.
      return lines.stream().anyMatch(l -> !l.isBlank() && !l.startsWith("#"));
    }
    catch (IOException e) {
      throw new CookieStorageInvalidFileException(e.getMessage(), e);
    }
  }
}
