// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.roots;

import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTable;

import java.util.ArrayList;
import java.util.List;

/** A copy of a module's roots to change; commit writes it back to the module, dispose drops it. */
public class ModifiableRootModel {
  private final List<Library> myCommittedLibraries;
  private final List<Library> myLibraries;

  ModifiableRootModel(List<Library> moduleLibraries) {
    myCommittedLibraries = moduleLibraries;
    myLibraries = new ArrayList<>(moduleLibraries);
  }

  public LibraryTable getModuleLibraryTable() {
    return LibraryTable.of(myLibraries);
  }

  public void commit() {
    myCommittedLibraries.clear();
    myCommittedLibraries.addAll(myLibraries);
  }

  public void dispose() {
  }
}
