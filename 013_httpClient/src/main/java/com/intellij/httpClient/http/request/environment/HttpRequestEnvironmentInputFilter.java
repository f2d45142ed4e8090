/*
 * Index input filter that accepts a file only when its name exactly equals one of the listed
 * public or private environment file names.
 */
package com.intellij.httpClient.http.request.environment;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.indexing.FileBasedIndex;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/** Admits the environment files of the HTTP client, public and private, by their names. */
public class HttpRequestEnvironmentInputFilter implements FileBasedIndex.InputFilter {
  public static final String[] ENV_FILE_NAMES = {"http-client.env.json", "rest-client.env.json"};
  public static final String[] ENV_PRIVATE_FILE_NAMES = {"http-client.private.env.json", "rest-client.private.env.json"};

  @Override
  public boolean acceptInput(@NotNull VirtualFile file) {
    // The whole name is compared, case-sensitively; the file's path plays no part.
    return Arrays.asList(ENV_FILE_NAMES).contains(file.getName()) || Arrays.asList(ENV_PRIVATE_FILE_NAMES).contains(file.getName());
  }
}
