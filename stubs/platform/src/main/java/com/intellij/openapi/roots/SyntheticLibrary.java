// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

/** A library that is not in the project model: roots a plug-in adds for indexing and navigation. */
public abstract class SyntheticLibrary {
  public abstract Collection<VirtualFile> getSourceRoots();

  @Override
  public abstract boolean equals(Object o);

  @Override
  public abstract int hashCode();
}
