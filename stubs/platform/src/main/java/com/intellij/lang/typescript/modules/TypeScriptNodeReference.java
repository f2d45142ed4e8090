// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.typescript.modules;

import com.intellij.lang.javascript.frameworks.modules.JSExactFileReference;

/** How TypeScript resolves a package: its typings. */
public final class TypeScriptNodeReference {
  public static final JSExactFileReference.NpmPackageProcessor TS_PROCESSOR = new JSExactFileReference.NpmPackageProcessor() {
    @Override
    public String[] getPackageJsonFields() {
      return new String[]{"types", "typings"};
    }

    @Override
    public String[] getDefaultFileNames() {
      return new String[]{"index.d.ts", "index.ts"};
    }
  };

  private TypeScriptNodeReference() {
  }
}
