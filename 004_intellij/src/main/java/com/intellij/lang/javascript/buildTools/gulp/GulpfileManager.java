/*
 * Saves and restores the Gulp build files known to a project, with each file's task names and
 * dependencies, through the platform's annotation-driven XML bean serialization instead of
 * hand-built elements. getState copies the registered files into a ManagerState holding
 * GulpfileState and GulpTaskState beans. loadState turns those beans back into GulpfileStructure
 * objects with GulpTask instances and registers them. The nested bean classes define the XML shape
 * through their @Tag and @XCollection annotations, and their setters replace null lists with empty
 * ones.
 */
package com.intellij.lang.javascript.buildTools.gulp;

import com.intellij.lang.javascript.buildTools.base.JsbtFileManager;
import com.intellij.lang.javascript.buildTools.base.JsbtSortingMode;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.XCollection;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state type is the ManagerState bean, so the platform serializer produces and parses the XML.
 */
@State(name = "JsGulpfileManager", storages = @Storage("$CACHE_FILE$"))
public final class GulpfileManager extends JsbtFileManager implements PersistentStateComponent<GulpfileManager.ManagerState> {

  @NotNull
  public static GulpfileManager getInstance(@NotNull Project project) {
    // findExtensionOrFail throws instead of returning null when no GulpfileManager is registered
    // for the project.
    return EP_NAME.findExtensionOrFail(GulpfileManager.class, project);
  }

  public GulpfileManager(@NotNull Project project) {
    super(project, GulpService.getInstance(project));
  }

  @Nullable
  @Override
  public GulpfileStructure getCachedStructure(@NotNull VirtualFile gulpfile) {
    return (GulpfileStructure)super.getCachedStructure(gulpfile);
  }

  @Override
  @NotNull
  public ManagerState getState() {
    List<GulpfileState> gulpfileStates = new ArrayList<>();
    for (VirtualFile gulpfile : getBuildfiles()) {
      // Paths that are no longer valid, or that now point to a directory, are left out of the
      // saved state.
      if (gulpfile.isValid() && !gulpfile.isDirectory()) {
        // A file with no cached structure is still saved, with an empty task list, because
        // toGulpfileState fills tasks only when given a structure.
        final GulpfileState gulpfileState = toGulpfileState(gulpfile, getCachedStructure(gulpfile));
        gulpfileStates.add(gulpfileState);
      }
    }

    final ManagerState state = new ManagerState();
    state.setGulpfileStates(gulpfileStates);
    state.setDetectionDone(isDetectionDone());
    // Written to the public field, which the serializer stores under the sorting tag.
    state.mySortingMode = getSortingMode();
    return state;
  }

  @NotNull
  private static GulpfileState toGulpfileState(@NotNull VirtualFile gulpfile, @Nullable GulpfileStructure structure) {
    final GulpfileState state = new GulpfileState();
    state.setPath(gulpfile.getPath());

    if (structure != null) {
      // Only each task's name and dependency list are saved.
      List<GulpTaskState> taskStates = ContainerUtil.map(structure.getTasks(), task ->{
        GulpTaskState taskState = new GulpTaskState();
        taskState.setName(task.getName());
        taskState.setDependencies(task.getDependencies());
        return taskState;
      });
      state.setTasks(taskStates);
    }
    return state;
  }

  @Override
  public void loadState(@NotNull ManagerState state) {
    // Clears first so the loaded state replaces, rather than merges with, the current build files.
    clearAllBuildfiles();
    for (GulpfileState gulpfileState : state.getGulpfileStates()) {
      VirtualFile gulpfile = LocalFileSystem.getInstance().findFileByPath(gulpfileState.getPath());
      // Saved paths that no longer resolve to a valid regular file are skipped.
      if (gulpfile != null && gulpfile.isValid() && !gulpfile.isDirectory()) {
        // Created before the tasks because each GulpTask is constructed with a reference to it.
        final GulpfileStructure structure = new GulpfileStructure(gulpfile);

        List<GulpTask> tasks = ContainerUtil.map(gulpfileState.getTasks(),
                                                 taskState->new GulpTask(structure,
                                                                         taskState.getName(),
                                                                         taskState.getDependencies()));
        structure.setTasks(tasks);
        addBuildfileStructure(structure);
      }
    }

    // Only ever turns the flag on; a false value leaves the manager's detection state as it is.
    if (state.isDetectionDone()) {
      setDetectionDone();
    }

    // A missing sorting element leaves the field null, so DEFINITION_ORDER is used instead.
    setSortingMode(ObjectUtils.notNull(state.mySortingMode, JsbtSortingMode.DEFINITION_ORDER));
  }

  @NotNull
  private static <E> List<E> notNullList(@Nullable List<E> list) {
    return list == null ? new ArrayList<>() : list;
  }

  /**
   * Bean for one build file: the path under a gulpfile-path tag and the tasks as task elements.
   */
  public static class GulpfileState {
    private String myPath;
    private List<GulpTaskState> myTasks = new ArrayList<>();

    @Tag("gulpfile-path")
    public String getPath() {
      return myPath;
    }

    public void setPath(String path) {
      myPath = path;
    }

    @XCollection(elementName = "task", style = XCollection.Style.v2)
    public List<GulpTaskState> getTasks() {
      return myTasks;
    }

    public void setTasks(List<GulpTaskState> tasks) {
      myTasks = notNullList(tasks);
    }
  }

  public static class GulpTaskState {
    private String myName;
    private List<String> myDependencies = new ArrayList<>();

    @Tag("task-name")
    public String getName() {
      return myName;
    }

    public void setName(String name) {
      myName = name;
    }

    @XCollection(style = XCollection.Style.v2, elementName = "dependency")
    public List<String> getDependencies() {
      return myDependencies;
    }

    public void setDependencies(List<String> dependencies) {
      myDependencies = notNullList(dependencies);
    }
  }

  /**
   * Root bean: the file list wrapped in a gulpfiles element, the detection flag and the sorting
   * mode; a fresh instance starts with no files, detection false and sorting null.
   */
  public static class ManagerState {
    private List<GulpfileState> myGulpfileStates = new ArrayList<>();
    private boolean myDetectionDone = false;
    /**
     * A public field, serialized directly under the sorting tag rather than through a getter and
     * setter pair.
     */
    @Tag("sorting")
    public JsbtSortingMode mySortingMode;

    @XCollection(propertyElementName = "gulpfiles", elementName = "gulpfile")
    public List<GulpfileState> getGulpfileStates() {
      return myGulpfileStates;
    }

    public void setGulpfileStates(List<GulpfileState> gulpfileStates) {
      myGulpfileStates = notNullList(gulpfileStates);
    }

    @Tag("detection-done")
    public boolean isDetectionDone() {
      return myDetectionDone;
    }

    public void setDetectionDone(boolean detectionDone) {
      myDetectionDone = detectionDone;
    }
  }
}
