// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.gist;

import com.intellij.psi.PsiFile;
import com.intellij.util.NullableFunction;
import com.intellij.util.io.DataExternalizer;

/**
 * Makes gists: data computed from a file and kept with it until the file changes. The host stores them on disk with
 * the externalizer; the stand-in keeps them in memory.
 */
public class GistManager {
  private static final GistManager INSTANCE = new GistManager();

  public static GistManager getInstance() {
    return INSTANCE;
  }

  /** A gist of PSI files under the id; a new version number drops the data kept under an older one. */
  public <Data> PsiFileGist<Data> newPsiFileGist(String id, int version, DataExternalizer<Data> externalizer,
                                                 NullableFunction<PsiFile, Data> calculator) {
    // The id, version and externalizer are ignored in this stub, so a new version keeps no fewer
    // data, unlike the platform, which drops data kept under an older version.
    return new PsiFileGist<>(calculator);
  }
}
