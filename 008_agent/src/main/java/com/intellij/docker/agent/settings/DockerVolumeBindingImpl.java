/*
 * A mutable mount record of container path, host path and read-only flag, filled through the
 * no-argument constructor and setters, with equality over all three fields.
 */
package com.intellij.docker.agent.settings;

import java.util.Objects;

/**
 * Plain bean form of {@link DockerVolumeBinding}, as persisted in run configurations.
 */
public class DockerVolumeBindingImpl implements DockerVolumeBinding {
  private String myContainerPath;
  private String myHostPath;
  /**
   * Starts false for a bean made with the no-argument constructor, so isReadOnly reports false
   * unless it is set.
   */
  private boolean myReadOnly;

  public DockerVolumeBindingImpl() {
  }

  public DockerVolumeBindingImpl(String containerPath, String hostPath, boolean readOnly) {
    myContainerPath = containerPath;
    myHostPath = hostPath;
    myReadOnly = readOnly;
  }

  @Override
  public String getContainerPath() {
    return myContainerPath;
  }

  public void setContainerPath(String containerPath) {
    myContainerPath = containerPath;
  }

  @Override
  public String getHostPath() {
    return myHostPath;
  }

  public void setHostPath(String hostPath) {
    myHostPath = hostPath;
  }

  @Override
  public boolean isReadOnly() {
    return myReadOnly;
  }

  public void setReadOnly(boolean readOnly) {
    myReadOnly = readOnly;
  }

  @Override
  public boolean equals(Object o) {
    // Only DockerVolumeBindingImpl objects can match; paths compare null-safely and the boolean is
    // boxed for Objects.equals.
    return o instanceof DockerVolumeBindingImpl other && Objects.equals(myContainerPath, other.myContainerPath) && Objects.equals(myHostPath, other.myHostPath) && Objects.equals(myReadOnly, other.myReadOnly);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myContainerPath, myHostPath, myReadOnly);
  }
}
