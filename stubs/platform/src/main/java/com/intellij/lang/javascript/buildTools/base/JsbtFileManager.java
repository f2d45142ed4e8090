// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.buildTools.base;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.CatchingConsumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The build files of one build tool in a project, with the task structures last fetched from them, whether they were
 * looked for already, and how their tasks are sorted (project extension "JavaScript.jsbtFileManager").
 */
public abstract class JsbtFileManager {
  public static final ExtensionPointName<JsbtFileManager> EP_NAME = new ExtensionPointName<>("JavaScript.jsbtFileManager");

  private final Project myProject;
  private final JsbtService myService;
  private final Map<VirtualFile, JsbtFileStructure> myStructures = new LinkedHashMap<>();
  private volatile boolean myDetectionDone;
  private volatile JsbtSortingMode mySortingMode = JsbtSortingMode.DEFINITION_ORDER;

  protected JsbtFileManager(Project project, JsbtService service) {
    myProject = project;
    myService = service;
  }

  public Project getProject() {
    return myProject;
  }

  public JsbtService getService() {
    return myService;
  }

  /** The build files, in the order they were added. */
  public synchronized Collection<VirtualFile> getBuildfiles() {
    return new ArrayList<>(myStructures.keySet());
  }

  /** The structure last fetched from the build file, or null. */
  public synchronized JsbtFileStructure getCachedStructure(VirtualFile buildfile) {
    return myStructures.get(buildfile);
  }

  protected synchronized void addBuildfileStructure(JsbtFileStructure structure) {
    myStructures.put(structure.getBuildfile(), structure);
  }

  protected synchronized void clearAllBuildfiles() {
    myStructures.clear();
  }

  public boolean isDetectionDone() {
    return myDetectionDone;
  }

  public void setDetectionDone() {
    myDetectionDone = true;
  }

  public JsbtSortingMode getSortingMode() {
    return mySortingMode;
  }

  public void setSortingMode(JsbtSortingMode sortingMode) {
    mySortingMode = sortingMode;
  }

  /** Fetches the build file's tasks on a pooled thread; the consumer gets the new structure, kept here, or the failure. */
  public void fetchStructure(VirtualFile buildfile, CatchingConsumer<JsbtFileStructure, JsbtTaskFetchException> consumer) {
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      JsbtFileStructure structure;
      try {
        structure = myService.fetchBuildfileStructure(myProject, buildfile);
      }
      catch (JsbtTaskFetchException e) {
        consumer.consume(e);
        return;
      }
      addBuildfileStructure(structure);
      consumer.consume(structure);
    });
  }
}
