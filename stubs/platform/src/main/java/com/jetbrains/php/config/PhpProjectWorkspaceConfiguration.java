// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.config;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.Topic;

import java.util.ArrayList;
import java.util.List;

/** The project's PHP settings kept in the workspace: the include path and the interpreter chosen. */
@Service(Service.Level.PROJECT)
public final class PhpProjectWorkspaceConfiguration {
  /** Told when the project's PHP interpreter changes. */
  public static final Topic<PhpProjectWorkspaceConfigurationListener> TOPIC =
    Topic.create("PHP workspace configuration", PhpProjectWorkspaceConfigurationListener.class);

  private final Project myProject;
  private final State myState = new State();

  public PhpProjectWorkspaceConfiguration(Project project) {
    myProject = project;
  }

  public static PhpProjectWorkspaceConfiguration getInstance(Project project) {
    return project.getService(PhpProjectWorkspaceConfiguration.class);
  }

  public State getState() {
    return myState;
  }

  public String getInterpreterName() {
    return myState.myInterpreterName;
  }

  /** Chooses the interpreter by name and tells the project's listeners. */
  public void setInterpreterName(String name) {
    myState.myInterpreterName = name;
    myProject.getMessageBus().syncPublisher(TOPIC).interpreterChanged();
  }

  public static final class State {
    private List<String> myIncludePath = new ArrayList<>();
    private String myInterpreterName;

    public List<String> getIncludePath() {
      return myIncludePath;
    }

    public void setIncludePath(List<String> includePath) {
      myIncludePath = new ArrayList<>(includePath);
    }
  }
}
