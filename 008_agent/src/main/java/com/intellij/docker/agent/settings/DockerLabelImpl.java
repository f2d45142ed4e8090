/*
 * A mutable key and value pair for a label, fillable through the no-argument constructor and
 * setters, with equality and hash code over both fields.
 */
package com.intellij.docker.agent.settings;

import java.util.Objects;

/**
 * Plain bean form of {@link DockerLabel}, as persisted in run configurations.
 */
public class DockerLabelImpl implements DockerLabel {
  private String myKey;
  private String myValue;

  public DockerLabelImpl() {
  }

  public DockerLabelImpl(String key, String value) {
    myKey = key;
    myValue = value;
  }

  @Override
  public String getKey() {
    return myKey;
  }

  public void setKey(String key) {
    myKey = key;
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
    // Other DockerLabel implementations never equal this one; null keys or values compare equal to
    // null.
    return o instanceof DockerLabelImpl other && Objects.equals(myKey, other.myKey) && Objects.equals(myValue, other.myValue);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myKey, myValue);
  }
}
