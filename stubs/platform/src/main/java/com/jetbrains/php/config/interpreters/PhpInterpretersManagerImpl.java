// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.config.interpreters;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The PHP interpreters the IDE knows, found by id or by name. */
@Service(Service.Level.PROJECT)
public final class PhpInterpretersManagerImpl {
  private final List<PhpInterpreter> myInterpreters = new CopyOnWriteArrayList<>();

  public static PhpInterpretersManagerImpl getInstance(Project project) {
    return project.getService(PhpInterpretersManagerImpl.class);
  }

  public List<PhpInterpreter> getInterpreters() {
    return myInterpreters;
  }

  public void addInterpreter(PhpInterpreter interpreter) {
    myInterpreters.add(interpreter);
  }

  public PhpInterpreter findInterpreterById(String id) {
    return id == null ? null : myInterpreters.stream().filter(i -> id.equals(i.getId())).findFirst().orElse(null);
  }

  public PhpInterpreter findInterpreter(String name) {
    return name == null ? null : myInterpreters.stream().filter(i -> name.equals(i.getName())).findFirst().orElse(null);
  }

  public PhpSdkAdditionalData findInterpreterDataById(String id) {
    PhpInterpreter interpreter = findInterpreterById(id);
    return interpreter == null ? null : interpreter.getPhpSdkAdditionalData();
  }
}
