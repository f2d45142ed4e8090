package com.jetbrains.php.lang.psi;

import com.intellij.mock.MockPsiFile;
import com.intellij.openapi.project.Project;
import com.intellij.psi.stubs.StubElement;
import com.jetbrains.php.codeInsight.PhpScope;
import com.jetbrains.php.codeInsight.PhpScopeImpl;
import com.jetbrains.php.lang.PhpLanguage;

/** A PHP file made from its tree. */
public class PhpFileImpl extends MockPsiFile implements PhpFile {
  private PhpScope myScope;

  public PhpFileImpl(String name, Project project) {
    super(name, PhpLanguage.INSTANCE, project);
  }

  /** The file's stub tree; a file made from its tree has none. */
  public StubElement<?> getGreenStub() {
    return null;
  }

  /**
   * Made on the first call and reused after that. Synchronized so that threads asking at once
   * share one scope rather than building two.
   */
  @Override
  public synchronized PhpScope getScope() {
    if (myScope == null) myScope = new PhpScopeImpl(this);
    return myScope;
  }
}
