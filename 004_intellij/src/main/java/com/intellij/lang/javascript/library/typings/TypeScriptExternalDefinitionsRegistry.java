// Stand-in of the host's API, written from this project's callers. It lives in this part because it answers in this
// part's TypeScriptConfigService.IntPredicate.
package com.intellij.lang.javascript.library.typings;

import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService;
import com.intellij.openapi.vfs.VirtualFile;

/** The type definitions the host downloads for JavaScript packages that ship none (the stand-in host downloads none). */
public final class TypeScriptExternalDefinitionsRegistry {
  /**
   * Callers reach getTypingsScope through this one instance.
   */
  public static final Companion Companion = new Companion();

  public static final class Companion {
    private Companion() {
    }

    /** The files a downloaded typings file sees; null for a file that is no downloaded typings file. */
    public TypeScriptConfigService.IntPredicate getTypingsScope(VirtualFile file) {
      // Every file answers null, so no file is treated as a downloaded typings file.
      return null;
    }
  }
}
