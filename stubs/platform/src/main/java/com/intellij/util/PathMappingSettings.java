// Stand-in of the host's API, written from this project's callers.
package com.intellij.util;

/** Mappings between local and remote paths. */
public class PathMappingSettings {
  /** A local root and the remote root it stands for. */
  public static class PathMapping {
    private final String myLocalRoot;
    private final String myRemoteRoot;

    public PathMapping(String localRoot, String remoteRoot) {
      myLocalRoot = localRoot;
      myRemoteRoot = remoteRoot;
    }

    public String getLocalRoot() {
      return myLocalRoot;
    }

    public String getRemoteRoot() {
      return myRemoteRoot;
    }
  }

  private final java.util.List<PathMapping> myPathMappings = new java.util.ArrayList<>();

  public java.util.List<PathMapping> getPathMappings() {
    return myPathMappings;
  }

  public void add(PathMapping mapping) {
    myPathMappings.add(mapping);
  }
}
