/*
 * Persists the Grunt build files known to a project, together with each file's last fetched task
 * lists, as a hand-built JDOM tree, so they can be restored without fetching again. getState walks
 * the registered build files and emits one gruntfile element per path, with alias-task and
 * core-task children when a Grunt structure is cached. loadState reverses that: it rebuilds a
 * GruntfileStructure for each path that still resolves to a regular local file and registers it.
 * The detection flag and sorting mode travel as attributes on the root element.
 */
package com.intellij.lang.javascript.buildTools.grunt;

import com.intellij.lang.javascript.buildTools.base.JsbtFileManager;
import com.intellij.lang.javascript.buildTools.base.JsbtFileStructure;
import com.intellij.lang.javascript.buildTools.base.JsbtSortingMode;
import com.intellij.lang.javascript.buildTools.base.JsbtTaskFetchException;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.JDOMExternalizerUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.CatchingConsumer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The persisted state is a raw JDOM Element, so the XML layout below is written and read entirely
 * by hand rather than by bean serialization.
 */
@State(name="JsBuildToolGruntFileManager", storages = @Storage("$CACHE_FILE$"))
public final class GruntfileManager extends JsbtFileManager implements PersistentStateComponent<Element> {

  /**
   * getState writes and loadState reads these same names, so renaming one makes that piece of
   * previously saved state unreadable.
   */
  private static final String GRUNTFILE_TAG = "gruntfile";
  private static final String DETECTION_DONE_ATTR = "detection-done";
  private static final String SORTING_ATTR = "sorting";
  private static final String PATH_ATTR = "path";

  /**
   * The multi attribute is written only for core tasks, but both readers parse it; where it is
   * absent, Boolean.parseBoolean(null) gives false.
   */
  private static final String ALIAS_TASK_TAG = "alias-task";
  private static final String TASK_NAME_ATTR = "name";
  private static final String TASK_INFO_ATTR = "info";
  private static final String TASK_FILE_PATH_ATTR = "file-path";
  private static final String MULTI_ATTR = "multi";
  private static final String ALIAS_TASK_DEPENDENCY_TAG = "dependency";

  private static final String CORE_TASK_TAG = "core-task";
  private static final String CORE_TASK_TARGET_TAG = "target";

  public static GruntfileManager getInstance(@NotNull final Project project) {
    // findExtensionOrFail throws instead of returning null when no GruntfileManager is registered
    // for the project.
    return EP_NAME.findExtensionOrFail(GruntfileManager.class, project);
  }

  public GruntfileManager(@NotNull final Project project) {
    super(project, GruntService.getInstance(project));
  }

  @Nullable
  @Override
  public GruntfileStructure getCachedStructure(@NotNull VirtualFile gruntfile) {
    // The cast relies on the base class holding Grunt structures for this manager, as loadState
    // does for each structure it adds.
    return (GruntfileStructure)super.getCachedStructure(gruntfile);
  }

  public void fetchGruntStructure(@NotNull VirtualFile gruntfile,
                                  @NotNull CatchingConsumer<GruntfileStructure, JsbtTaskFetchException> consumer) {
    // Adapts the caller's Grunt-typed consumer to the base fetch: errors are forwarded unchanged
    // and each delivered structure is cast to GruntfileStructure.
    super.fetchStructure(gruntfile, new CatchingConsumer<JsbtFileStructure, JsbtTaskFetchException>() {
      @Override
      public void consume(JsbtTaskFetchException e) {
        consumer.consume(e);
      }

      @Override
      public void consume(JsbtFileStructure structure) {
        consumer.consume((GruntfileStructure)structure);
      }
    });
  }

  @NotNull
  @Override
  public Element getState() {
    final Element parent = new Element("gruntfiles");

    // Written only when true; loadState reads a missing attribute as false, so nothing is lost by
    // omitting it.
    if (isDetectionDone()) {
      parent.setAttribute(DETECTION_DONE_ATTR, Boolean.TRUE.toString());
    }
    // Stored as the enum constant name so loadState can look the mode up by name.
    parent.setAttribute(SORTING_ATTR, getSortingMode().name());

    for (VirtualFile buildfile : getBuildfiles()) {
      // tryCast yields null when nothing is cached or the cached object is another type; the path
      // is then still saved, just without task children.
      GruntfileStructure structure = ObjectUtils.tryCast(getCachedStructure(buildfile), GruntfileStructure.class);

      Element gruntfileElement = new Element(GRUNTFILE_TAG);
      gruntfileElement.setAttribute(PATH_ATTR, buildfile.getPath());
      parent.addContent(gruntfileElement);
      if (structure != null) {
        for (GruntAliasTask task : structure.getAliasTasks()) {
          gruntfileElement.addContent(aliasTaskToXml(task));
        }
        for (GruntCoreTask task : structure.getCoreTasks()) {
          gruntfileElement.addContent(coreTaskToXml(task));
        }
      }
    }

    return parent;
  }

  @NotNull
  private static Element aliasTaskToXml(@NotNull GruntAliasTask task) {
    Element element = new Element(ALIAS_TASK_TAG);

    element.setAttribute(TASK_NAME_ATTR, task.getName());
    if (task.getInfo() != null) {
      element.setAttribute(TASK_INFO_ATTR, task.getInfo());
    }
    if (task.getFilePath() != null) {
      element.setAttribute(TASK_FILE_PATH_ATTR, task.getFilePath());
    }

    // Each dependency becomes its own child element carrying the name in a value attribute, read
    // back with getChildrenValueAttributes in createAliasTask.
    JDOMExternalizerUtil.addChildrenWithValueAttribute(element, ALIAS_TASK_DEPENDENCY_TAG, task.getDependencies());

    return element;
  }

  @NotNull
  private static Element coreTaskToXml(@NotNull GruntCoreTask task) {
    Element element = new Element(CORE_TASK_TAG);

    element.setAttribute(TASK_NAME_ATTR, task.getName());
    if (task.getInfo() != null) {
      element.setAttribute(TASK_INFO_ATTR, task.getInfo());
    }
    if (task.getFilePath() != null) {
      element.setAttribute(TASK_FILE_PATH_ATTR, task.getFilePath());
    }
    // Always written as "true" or "false", unlike on alias tasks.
    element.setAttribute(MULTI_ATTR, Boolean.toString(task.isMulti()));

    // Only target names are kept; createCoreTask rebuilds the core task from these strings.
    List<String> targets = ContainerUtil.map(task.getTargetTasks(), targetTask -> targetTask.getTargetName());
    JDOMExternalizerUtil.addChildrenWithValueAttribute(element, CORE_TASK_TARGET_TAG, targets);

    return element;
  }

  @Override
  public void loadState(@NotNull Element state) {
    // Clears first so the loaded state replaces, rather than merges with, whatever was registered.
    clearAllBuildfiles();

    // Boolean.parseBoolean is true only for a case-insensitive "true", so a missing or other value
    // leaves detection not done.
    if (Boolean.parseBoolean(state.getAttributeValue(DETECTION_DONE_ATTR))) {
      setDetectionDone();
    }

    // DEFINITION_ORDER is supplied as the fallback for an absent or unmatched sorting name.
    setSortingMode(
      JsbtSortingMode.findByName(state.getAttributeValue(SORTING_ATTR), JsbtSortingMode.DEFINITION_ORDER));

    List<Element> elements = state.getChildren(GRUNTFILE_TAG);
    for (Element element : elements) {
      String path = element.getAttributeValue(PATH_ATTR);
      if (StringUtil.isNotEmpty(path)) {
        VirtualFile file = LocalFileSystem.getInstance().findFileByPath(path);
        // Entries whose path no longer resolves to a valid local file, such as a deleted Gruntfile
        // or a path now holding a directory, are dropped silently and so also vanish from the next
        // getState.
        if (file != null && file.isValid() && !file.isDirectory()) {
          // The structure is created before its tasks because each task is constructed with a
          // reference back to it.
          GruntfileStructure structure = new GruntfileStructure(file);

          List<GruntAliasTask> aliasTasks = new ArrayList<>();
          for (Element aliasTaskElement : element.getChildren(ALIAS_TASK_TAG)) {
            final GruntAliasTask aliasTask = createAliasTask(structure, aliasTaskElement);
            // Task elements without a name come back as null and are skipped, while the file's
            // other tasks are kept.
            if (aliasTask != null) {
              aliasTasks.add(aliasTask);
            }
          }
          List<GruntCoreTask> coreTasks = new ArrayList<>();
          for (Element coreTaskElement : element.getChildren(CORE_TASK_TAG)) {
            final GruntCoreTask coreTask = createCoreTask(structure, coreTaskElement);
            if (coreTask != null) {
              coreTasks.add(coreTask);
            }
          }

          // Tasks are set before registering, so the structure is added with its task lists
          // already filled in.
          structure.setTasks(aliasTasks, coreTasks);
          addBuildfileStructure(structure);
        }
      }
    }
  }

  @Nullable
  private static GruntAliasTask createAliasTask(@NotNull GruntfileStructure structure, @NotNull Element aliasTaskElement) {
    String name = aliasTaskElement.getAttributeValue(TASK_NAME_ATTR);
    // Only the name is required; info and file path may stay null, matching the optional
    // attributes written by aliasTaskToXml.
    if (name != null) {
      String info = aliasTaskElement.getAttributeValue(TASK_INFO_ATTR);
      String filePath = aliasTaskElement.getAttributeValue(TASK_FILE_PATH_ATTR);
      boolean multi = Boolean.parseBoolean(aliasTaskElement.getAttributeValue(MULTI_ATTR));
      List<String> dependencies = JDOMExternalizerUtil.getChildrenValueAttributes(aliasTaskElement, ALIAS_TASK_DEPENDENCY_TAG);
      return new GruntAliasTask(structure, name, info, filePath, multi, dependencies);
    }
    return null;
  }

  @Nullable
  private static GruntCoreTask createCoreTask(@NotNull GruntfileStructure structure, @NotNull Element coreTaskElement) {
    String name = coreTaskElement.getAttributeValue(TASK_NAME_ATTR);
    if (name != null) {
      String info = coreTaskElement.getAttributeValue(TASK_INFO_ATTR);
      String filePath = coreTaskElement.getAttributeValue(TASK_FILE_PATH_ATTR);
      boolean multi = Boolean.parseBoolean(coreTaskElement.getAttributeValue(MULTI_ATTR));
      List<String> targets = JDOMExternalizerUtil.getChildrenValueAttributes(coreTaskElement, CORE_TASK_TARGET_TAG);
      return new GruntCoreTask(structure, name, info, filePath, multi, targets);
    }
    return null;
  }
}
