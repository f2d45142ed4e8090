/*
 * A mutable record of container port, protocol, host IP and host port, filled through the
 * no-argument constructor and setters, with equality over all four fields.
 */
package com.intellij.docker.agent.settings;

import java.util.Objects;

/**
 * Plain bean form of {@link DockerPortBinding}, as persisted in run configurations.
 */
public class DockerPortBindingImpl implements DockerPortBinding {
  /**
   * An int, so a bean made with the no-argument constructor starts at port 0 while the three
   * string fields start null.
   */
  private int myContainerPort;
  private String myProtocol;
  private String myHostIp;
  private String myHostPort;

  public DockerPortBindingImpl() {
  }

  public DockerPortBindingImpl(int containerPort, String protocol, String hostIp, String hostPort) {
    myContainerPort = containerPort;
    myProtocol = protocol;
    myHostIp = hostIp;
    myHostPort = hostPort;
  }

  @Override
  public int getContainerPort() {
    return myContainerPort;
  }

  public void setContainerPort(int containerPort) {
    myContainerPort = containerPort;
  }

  @Override
  public String getProtocol() {
    return myProtocol;
  }

  public void setProtocol(String protocol) {
    myProtocol = protocol;
  }

  @Override
  public String getHostIp() {
    return myHostIp;
  }

  public void setHostIp(String hostIp) {
    myHostIp = hostIp;
  }

  @Override
  public String getHostPort() {
    return myHostPort;
  }

  public void setHostPort(String hostPort) {
    myHostPort = hostPort;
  }

  @Override
  public boolean equals(Object o) {
    // Objects.equals boxes the int port; null strings compare equal, and only
    // DockerPortBindingImpl instances can match.
    return o instanceof DockerPortBindingImpl other && Objects.equals(myContainerPort, other.myContainerPort) && Objects.equals(myProtocol, other.myProtocol) && Objects.equals(myHostIp, other.myHostIp) && Objects.equals(myHostPort, other.myHostPort);
  }

  @Override
  public int hashCode() {
    // Changing any field of a binding held in a hash set hides it, as all four fields feed the
    // hash.
    return Objects.hash(myContainerPort, myProtocol, myHostIp, myHostPort);
  }
}
