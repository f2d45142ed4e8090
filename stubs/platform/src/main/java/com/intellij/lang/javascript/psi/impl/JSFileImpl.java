// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.mock.MockPsiFile;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** A JavaScript or TypeScript file, a hand-built tree over its virtual file; its dialect is that of its name. */
public class JSFileImpl extends MockPsiFile implements JSFile {
  private final VirtualFile myVirtualFile;

  public JSFileImpl(VirtualFile virtualFile, Project project) {
    super(virtualFile.getName(), JavascriptLanguage.INSTANCE, project);
    myVirtualFile = virtualFile;
  }

  @Override
  public VirtualFile getVirtualFile() {
    return myVirtualFile;
  }

  @Override
  public com.intellij.lang.Language getLanguage() {
    return DialectDetector.dialectOfFile(myVirtualFile);
  }
}
