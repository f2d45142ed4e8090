/*
 * Checks how the node_modules folder manager filters handled paths loaded from saved XML state.
 * From five stored paths (one nested inside another, one sibling, one that does not exist) only
 * two top-level folders survive, both in the state written back and in the library directories the
 * manager reports.
 */
package com.intellij.javascript.nodejs.library;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import com.intellij.openapi.util.JDOMExternalizerUtil;
import com.intellij.openapi.util.io.FileUtil;
import org.jdom.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class NodeModulesDirectoryManagerTest {
  @TempDir
  Path dir;

  private String folder(String relativePath) throws Exception {
    // Creates the folder on disk and converts it to forward slashes, so it compares equal to the
    // strings the manager saves.
    return FileUtil.toSystemIndependentName(Files.createDirectories(dir.resolve(relativePath)).toString());
  }

  @Test
  void handledPathsAreSavedWithoutNestedFolders() throws Exception {
    // Plugins are loaded first so the mock project can supply the manager as a service.
    PluginManagerCore.loadPlugins();
    NodeModulesDirectoryManager manager = new MockProject().getService(NodeModulesDirectoryManager.class);

    String app = folder("app/node_modules");
    String nested = folder("app/node_modules/lib/node_modules");
    String web = folder("web/node_modules");
    String sibling = folder("app/node_modules2");
    Element state = new Element("x");
    // Stored out of order, with extra entries: the expected saved list is app then web, although
    // web was loaded first.
    JDOMExternalizerUtil.addChildrenWithValueAttribute(state, "handled-path", List.of(web, nested, app, sibling,
                                                                                      dir.resolve("gone/node_modules").toString()));
    manager.loadState(state);

    assertEquals(List.of(app, web), JDOMExternalizerUtil.getChildrenValueAttributes(manager.getState(), "handled-path"));
    // Library names are relative to the temp folder; they are sorted so the check does not depend
    // on the order the manager returns them in.
    assertEquals(List.of("app/node_modules", "web/node_modules"),
                 manager.getNodeModulesDirectories().stream().map(NodeModulesLibraryDirectory::getLibraryName).sorted().toList());
  }
}
