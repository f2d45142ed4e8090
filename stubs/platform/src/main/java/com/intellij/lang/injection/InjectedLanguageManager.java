// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.injection;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

/** Knows the files made for languages injected into other files' strings. */
@Service(Service.Level.PROJECT)
public final class InjectedLanguageManager {
  public static InjectedLanguageManager getInstance(Project project) {
    return project.getService(InjectedLanguageManager.class);
  }

  /** Whether the file is the text of an injection; the stand-in host parses no injected languages, so it makes no such files. */
  public boolean isInjectedFragment(PsiFile file) {
    return false;
  }
}
