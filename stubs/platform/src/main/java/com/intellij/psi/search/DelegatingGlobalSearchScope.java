// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;

/** A scope that asks another one; subclasses narrow it. */
public class DelegatingGlobalSearchScope extends GlobalSearchScope {
  protected final GlobalSearchScope myBaseScope;

  public DelegatingGlobalSearchScope(GlobalSearchScope baseScope) {
    myBaseScope = baseScope;
  }

  /**
   * Only contains asks the base scope in this stub; getProject gives null here, while the host's
   * delegating scope forwards it too.
   */
  @Override
  public boolean contains(VirtualFile file) {
    return myBaseScope.contains(file);
  }
}
