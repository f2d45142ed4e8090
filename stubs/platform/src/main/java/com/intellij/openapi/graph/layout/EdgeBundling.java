// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.layout;

/** Edge bundling settings of a layouter; edges are not bundled until a bundled descriptor is set. */
public class EdgeBundling {
  private EdgeBundleDescriptor myDefaultBundleDescriptor = new EdgeBundleDescriptor();

  public EdgeBundleDescriptor getDefaultBundleDescriptor() {
    return myDefaultBundleDescriptor;
  }

  public void setDefaultBundleDescriptor(EdgeBundleDescriptor descriptor) {
    myDefaultBundleDescriptor = descriptor;
  }
}
