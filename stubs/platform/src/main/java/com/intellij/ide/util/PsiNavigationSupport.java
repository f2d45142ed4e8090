// Stand-in of the host's API, written from this project's callers.
package com.intellij.ide.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;

import java.util.ArrayList;
import java.util.List;

/** Makes navigatables that open a file at an offset; with no editor here, each navigation is recorded. */
public class PsiNavigationSupport {
  private static final PsiNavigationSupport ourInstance = new PsiNavigationSupport();
  private final List<String> myNavigations = new ArrayList<>();

  public static PsiNavigationSupport getInstance() {
    return ourInstance;
  }

  public Navigatable createNavigatable(Project project, VirtualFile vFile, int offset) {
    return requestFocus -> {
      synchronized (myNavigations) {
        myNavigations.add(vFile.getPath() + ":" + offset);
      }
    };
  }

  /** The "path:offset" of each navigation made, in order. */
  public List<String> getNavigations() {
    synchronized (myNavigations) {
      return new ArrayList<>(myNavigations);
    }
  }
}
