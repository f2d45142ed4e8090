/*
 * Checks how the PHP include path manager saves and restores its paths, and which roots it finds
 * when a project opens. The first test sets paths on one mock project, takes the resulting
 * `State`, and loads it into a second project whose configuration already names a path of its own.
 * The second test creates folders in a temp directory, runs the manager's startup activity as a
 * project opening would, and reads back the roots it found.
 */
package com.jetbrains.php.config.library;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PhpIncludePathManagerTest {
  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
    assertEquals(List.of(), PluginManagerCore.getPlugin("com.jetbrains.php").getFailures());
  }

  @Test
  void includePathIsSavedAndLoaded() {
    MockProject project = new MockProject();
    PhpIncludePathManager manager = PhpIncludePathManager.getInstance(project);
    manager.setMutedForTest(true);
    // The backslash in "vendor\\lib" shows how separators are handled: it comes back as
    // "vendor/lib" in both the state and the project configuration.
    manager.setIncludePath(List.of("/usr/share/php", "vendor\\lib"));

    PhpIncludePathManager.State state = manager.getState();
    assertEquals(List.of("/usr/share/php", "vendor/lib"), state.getSerializedIncludePath());
    // The manager also writes the paths through to the project configuration facade.
    assertEquals(List.of("/usr/share/php", "vendor/lib"),
                 PhpProjectConfigurationFacade.getInstance(project).getProjectConfiguration().getIncludePath());

    // Loaded into another project, whose workspace settings still name a path of their own: that one is kept, after the saved ones.
    MockProject other = new MockProject();
    // This is set before the manager of `other` is fetched, so the old path is already in the
    // configuration when `loadState` merges.
    PhpProjectConfigurationFacade.getInstance(other).getProjectConfiguration().setIncludePath(List.of("/opt/old"));
    PhpIncludePathManager loaded = PhpIncludePathManager.getInstance(other);
    loaded.setMutedForTest(true);
    loaded.loadState(state);
    // The saved paths come first, followed by the configuration's own path that is not among them.
    assertEquals(List.of("/usr/share/php", "vendor/lib", "/opt/old"), loaded.getIncludePath());

    // A path the manager already holds is not merged back in: it can be dropped.
    loaded.setIncludePath(List.of("/usr/share/php"));
    // Both "vendor/lib" and "/opt/old" are gone once the list is replaced.
    assertEquals(List.of("/usr/share/php"), loaded.getIncludePath());
  }

  @Test
  void includePathRootsAreFoundWhenTheProjectOpens(@TempDir Path temp) throws Exception {
    Path base = Files.createDirectories(temp.resolve("project"));
    Files.createDirectories(base.resolve("lib"));
    Path absolute = Files.createDirectories(temp.resolve("shared"));
    // The project's base path is `base`, so relative include paths resolve against it.
    MockProject project = new MockProject("project", base.toString(), false);
    PhpIncludePathManager manager = PhpIncludePathManager.getInstance(project);
    // The three entries cover a relative folder that exists, an absolute folder that exists, and a
    // relative name with nothing on disk.
    manager.setIncludePath(List.of("lib", absolute.toString(), "missing"));

    // Only the manager's own activity is taken from the post-startup extension point and run, in
    // place of a real project opening.
    new ExtensionPointName<StartupActivity>("com.intellij.postStartupActivity").getExtensionList().stream()
      .filter(activity -> activity instanceof PhpIncludePathManager.IncludePathStartupActivity)
      .forEach(activity -> activity.runActivity(project));

    // Relative paths are under the project's folder, absolute ones as they are; those not on disk are left out. Sorted by URL.
    VirtualFile lib = LocalFileSystem.getInstance().findFileByPath(base.resolve("lib").toString());
    VirtualFile shared = LocalFileSystem.getInstance().findFileByPath(absolute.toString());
    // Sorted by URL, temp/project/lib comes before temp/shared, because "project" sorts before
    // "shared"; "missing" yields no file.
    assertEquals(List.of(lib, shared), manager.getRoots());
  }
}
