// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.vcs;

import java.util.Objects;

/** Which version control a directory of the project is under: the directory's path and the VCS's name. */
public class VcsDirectoryMapping {
  private final String myDirectory;
  private final String myVcs;

  public VcsDirectoryMapping(String directory, String vcs) {
    myDirectory = directory;
    myVcs = vcs;
  }

  public String getDirectory() {
    return myDirectory;
  }

  public String getVcs() {
    return myVcs;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof VcsDirectoryMapping && myDirectory.equals(((VcsDirectoryMapping)o).myDirectory) &&
           myVcs.equals(((VcsDirectoryMapping)o).myVcs);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myDirectory, myVcs);
  }
}
