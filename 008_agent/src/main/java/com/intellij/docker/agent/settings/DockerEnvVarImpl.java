/*
 * A mutable name and value pair: the no-argument constructor and setters let it be filled field by
 * field, and equality and hash code follow both fields.
 */
package com.intellij.docker.agent.settings;

import java.util.Objects;

/**
 * Plain bean form of {@link DockerEnvVar}, as persisted in run configurations.
 */
public class DockerEnvVarImpl implements DockerEnvVar {
  private String myName;
  private String myValue;

  public DockerEnvVarImpl() {
  }

  public DockerEnvVarImpl(String name, String value) {
    myName = name;
    myValue = value;
  }

  @Override
  public String getName() {
    return myName;
  }

  public void setName(String name) {
    myName = name;
  }

  @Override
  public String getValue() {
    return myValue;
  }

  public void setValue(String value) {
    myValue = value;
  }

  @Override
  public boolean equals(Object o) {
    // Only DockerEnvVarImpl instances can be equal; fields are compared with null allowed, so two
    // empty beans are equal.
    return o instanceof DockerEnvVarImpl other && Objects.equals(myName, other.myName) && Objects.equals(myValue, other.myValue);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myName, myValue);
  }
}
