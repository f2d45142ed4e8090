// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.typescript.resolve;

public abstract class GlobalSearchScopeWithIdFilter extends com.intellij.psi.search.GlobalSearchScope {
}
