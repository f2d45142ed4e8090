// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.search;

/** Where a search looks. */
public abstract class SearchScope {
}
