// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer.configuration.deployment;

import java.io.File;

/** What is deployed: a source of some type, shown under a name; file-based sources have a file. */
public interface DeploymentSource {
  String getPresentableName();

  DeploymentSourceType<?> getType();

  default File getFile() {
    return null;
  }
}
