// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.roots.libraries;

import java.util.ArrayList;
import java.util.List;

/** The libraries of a module (or of the project); changed through a modifiable model that is committed. */
public interface LibraryTable {
  Library[] getLibraries();

  ModifiableModel getModifiableModel();

  interface ModifiableModel {
    Library[] getLibraries();

    void removeLibrary(Library library);

    void commit();
  }

  /** A table over a list: its modifiable model edits a copy and writes it back on commit. */
  static LibraryTable of(List<Library> libraries) {
    return new LibraryTable() {
      @Override
      public Library[] getLibraries() {
        return libraries.toArray(new Library[0]);
      }

      @Override
      public ModifiableModel getModifiableModel() {
        List<Library> copy = new ArrayList<>(libraries);
        return new ModifiableModel() {
          @Override
          public Library[] getLibraries() {
            return copy.toArray(new Library[0]);
          }

          @Override
          public void removeLibrary(Library library) {
            copy.remove(library);
          }

          @Override
          public void commit() {
            libraries.clear();
            libraries.addAll(copy);
          }
        };
      }
    };
  }
}
