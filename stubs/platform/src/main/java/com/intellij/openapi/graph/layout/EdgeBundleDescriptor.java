// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.layout;

public class EdgeBundleDescriptor {
  private boolean myBundled;
  private boolean myBezierFittingEnabled;

  public boolean isBundled() {
    return myBundled;
  }

  public void setBundled(boolean bundled) {
    myBundled = bundled;
  }

  public void setBezierFittingEnabled(boolean enabled) {
    myBezierFittingEnabled = enabled;
  }
}
