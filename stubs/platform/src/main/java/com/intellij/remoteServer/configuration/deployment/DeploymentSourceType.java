// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer.configuration.deployment;

/** A kind of thing to deploy, e.g. a Dockerfile or an image. */
public abstract class DeploymentSourceType<S extends DeploymentSource> {
  private final String myId;

  protected DeploymentSourceType(String id) {
    myId = id;
  }

  public String getId() {
    return myId;
  }
}
