// Stand-in of the host's API, written from this project's callers.
package com.intellij.mock;

import com.intellij.openapi.project.Project;

public class MockProject extends MockComponentManager implements Project {
  private final String myName;
  private final String myBasePath;
  private final boolean myDefault;

  public MockProject() {
    this("project", null, false);
  }

  public MockProject(String name, String basePath, boolean isDefault) {
    myName = name;
    myBasePath = basePath;
    myDefault = isDefault;
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public String getBasePath() {
    return myBasePath;
  }

  @Override
  public boolean isDefault() {
    return myDefault;
  }

  @Override
  public boolean isOpen() {
    return !isDisposed();
  }

  @Override
  public boolean isInitialized() {
    return !isDisposed();
  }
}
