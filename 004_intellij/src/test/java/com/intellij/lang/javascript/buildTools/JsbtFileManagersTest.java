/*
 * Round-trips the saved state of the Grunt and Gulp build-file managers. Each test loads a state
 * that holds one real file plus entries that must be dropped, reads back the cached task structure
 * of that file, and compares the state saved again with what was expected. Plugins are loaded
 * before each test so the managers can be obtained from the mock project.
 */
package com.intellij.lang.javascript.buildTools;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.javascript.buildTools.base.JsbtSortingMode;
import com.intellij.lang.javascript.buildTools.grunt.GruntAliasTask;
import com.intellij.lang.javascript.buildTools.grunt.GruntCoreTask;
import com.intellij.lang.javascript.buildTools.grunt.GruntfileManager;
import com.intellij.lang.javascript.buildTools.grunt.GruntfileStructure;
import com.intellij.lang.javascript.buildTools.gulp.GulpfileManager;
import com.intellij.lang.javascript.buildTools.gulp.GulpfileStructure;
import com.intellij.mock.MockProject;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jdom.Element;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class JsbtFileManagersTest {
  @TempDir
  Path dir;
  /**
   * A new project per test, so the two managers start without any state.
   */
  private final MockProject project = new MockProject();

  @BeforeEach
  void load() {
    PluginManagerCore.loadPlugins();
  }

  private String file(String name) throws Exception {
    // Creates an empty file so the virtual file system can find it; the returned path uses forward
    // slashes, matching the paths in the state.
    return FileUtil.toSystemIndependentName(Files.writeString(dir.resolve(name), "").toString());
  }

  /** The element as text: its name, its attributes sorted, its children in order. */
  private static String xml(Element element) {
    // Writes the element as text without its text content, so two elements compare equal when they
    // have the same names, attributes and child order.
    StringBuilder result = new StringBuilder("<" + element.getName());
    // Attributes go through a TreeMap, so their order in the source does not affect the
    // comparison.
    new java.util.TreeMap<>(element.getAttributeMap()).forEach((name, value) -> result.append(' ').append(name).append("=\"").append(value).append('"'));
    result.append('>');
    for (Element child : element.getChildren()) result.append(xml(child));
    return result.append("</").append(element.getName()).append('>').toString();
  }

  @Test
  void gruntCacheIsSavedAndReadBack() throws Exception {
    String gruntfile = file("Gruntfile.js");
    // The expected saved form: a gruntfile with one alias task that has two dependencies, and one
    // multi-target core task that has two targets.
    String saved = "<gruntfiles detection-done=\"true\" sorting=\"NAME\">" +
                   "<gruntfile path=\"" + gruntfile + "\">" +
                   "<alias-task name=\"default\" info=\"Lints and builds\"><dependency value=\"jshint\" /><dependency value=\"uglify:dist\" /></alias-task>" +
                   "<core-task name=\"uglify\" file-path=\"node_modules/grunt-contrib-uglify/tasks/uglify.js\" multi=\"true\">" +
                   "<target value=\"dist\" /><target value=\"dev\" /></core-task>" +
                   "</gruntfile></gruntfiles>";
    // Before loading, two extra gruntfile entries are added: one for a file that does not exist
    // and one with no path. Because the comparison at the end uses the XML without them, both must
    // be dropped.
    Element state = JDOMUtil.load(saved.replace("</gruntfiles>", "<gruntfile path=\"" + dir.resolve("gone.js") + "\" /><gruntfile /></gruntfiles>"));

    GruntfileManager manager = GruntfileManager.getInstance(project);
    manager.loadState(state);

    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(gruntfile);
    GruntfileStructure structure = manager.getCachedStructure(file);
    GruntAliasTask alias = structure.getAliasTasks().get(0);
    assertEquals(List.of("jshint", "uglify:dist"), alias.getDependencies());
    // The alias task has no multi attribute and reads back as not multi.
    assertFalse(alias.isMulti());
    GruntCoreTask core = structure.getCoreTasks().get(0);
    assertTrue(core.isMulti());
    // The core task has no info attribute, so its info is null.
    assertNull(core.getInfo());
    // Targets keep the order they were saved in.
    assertEquals(List.of("dist", "dev"), core.getTargetTasks().stream().map(t -> t.getTargetName()).toList());
    assertEquals(JsbtSortingMode.NAME, manager.getSortingMode());
    // Only the gruntfile that exists on disk is reported as a build file.
    assertEquals(List.of(file), List.copyOf(manager.getBuildfiles()));
    // Saving again must give the same XML as the state without the two dropped entries.
    assertEquals(xml(JDOMUtil.load(saved)), xml(manager.getState()));
  }

  @Test
  void gulpCacheIsSavedAndReadBack() throws Exception {
    String gulpfile = file("gulpfile.js");
    GulpfileManager.GulpTaskState build = new GulpfileManager.GulpTaskState();
    build.setName("build");
    build.setDependencies(List.of("clean", "scripts"));
    GulpfileManager.GulpTaskState clean = new GulpfileManager.GulpTaskState();
    clean.setName("clean");
    // Null dependencies are expected to read back as an empty list in the cached structure.
    clean.setDependencies(null);
    GulpfileManager.GulpfileState gulpfileState = new GulpfileManager.GulpfileState();
    gulpfileState.setPath(gulpfile);
    gulpfileState.setTasks(List.of(build, clean));
    // This entry names the temp folder, not a file, and is expected to be dropped: the saved state
    // below has one entry.
    GulpfileManager.GulpfileState folder = new GulpfileManager.GulpfileState();
    folder.setPath(FileUtil.toSystemIndependentName(dir.toString()));
    GulpfileManager.ManagerState state = new GulpfileManager.ManagerState();
    state.setGulpfileStates(List.of(gulpfileState, folder));
    state.setDetectionDone(true);

    GulpfileManager manager = GulpfileManager.getInstance(project);
    manager.loadState(state);

    GulpfileStructure structure = manager.getCachedStructure(LocalFileSystem.getInstance().findFileByPath(gulpfile));
    assertEquals(List.of("build", "clean"), structure.getTasks().stream().map(t -> t.getName()).toList());
    assertEquals(List.of(), structure.getTasks().get(1).getDependencies());

    GulpfileManager.ManagerState saved = manager.getState();
    assertTrue(saved.isDetectionDone());
    // The sorting mode was never set, and the saved state reports DEFINITION_ORDER.
    assertEquals(JsbtSortingMode.DEFINITION_ORDER, saved.mySortingMode);
    assertEquals(1, saved.getGulpfileStates().size());
    assertEquals(gulpfile, saved.getGulpfileStates().get(0).getPath());
    // Dependencies of the first task are saved in the order they were given.
    assertEquals(List.of("clean", "scripts"), saved.getGulpfileStates().get(0).getTasks().get(0).getDependencies());
  }
}
