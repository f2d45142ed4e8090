// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.vfs;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/** A set of files that may be frozen: once frozen it no longer changes. */
public class CompactVirtualFileSet extends AbstractSet<VirtualFile> {
  private final Set<VirtualFile> myFiles = new LinkedHashSet<>();
  private boolean myFrozen;

  public CompactVirtualFileSet() {
  }

  public CompactVirtualFileSet(Collection<? extends VirtualFile> files) {
    myFiles.addAll(files);
  }

  public void freeze() {
    myFrozen = true;
  }

  @Override
  public boolean add(VirtualFile file) {
    if (myFrozen) throw new UnsupportedOperationException("The set is frozen");
    return myFiles.add(file);
  }

  @Override
  public boolean contains(Object o) {
    return myFiles.contains(o);
  }

  @Override
  public Iterator<VirtualFile> iterator() {
    Iterator<VirtualFile> iterator = myFiles.iterator();
    return new Iterator<>() {
      @Override
      public boolean hasNext() {
        return iterator.hasNext();
      }

      @Override
      public VirtualFile next() {
        return iterator.next();
      }

      @Override
      public void remove() {
        if (myFrozen) throw new UnsupportedOperationException("The set is frozen");
        iterator.remove();
      }
    };
  }

  @Override
  public int size() {
    return myFiles.size();
  }
}
