/*
 * A mutable container name and alias pair, filled field by field through the no-argument
 * constructor and setters, with equality over both fields.
 */
package com.intellij.docker.agent.settings;

import java.util.Objects;

/**
 * Plain bean form of {@link DockerLink}, as persisted in run configurations.
 */
public class DockerLinkImpl implements DockerLink {
  private String myContainerName;
  private String myAliasName;

  public DockerLinkImpl() {
  }

  public DockerLinkImpl(String containerName, String aliasName) {
    myContainerName = containerName;
    myAliasName = aliasName;
  }

  @Override
  public String getContainerName() {
    return myContainerName;
  }

  public void setContainerName(String containerName) {
    myContainerName = containerName;
  }

  @Override
  public String getAliasName() {
    return myAliasName;
  }

  public void setAliasName(String aliasName) {
    myAliasName = aliasName;
  }

  @Override
  public boolean equals(Object o) {
    // Matches only DockerLinkImpl objects, with nulls counted as equal; because hashCode reads the
    // same mutable fields, a link changed while it is in a hash set is no longer found.
    return o instanceof DockerLinkImpl other && Objects.equals(myContainerName, other.myContainerName) && Objects.equals(myAliasName, other.myAliasName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myContainerName, myAliasName);
  }
}
