/*
 * Checks TypeScriptConfigServiceImpl over real files in a temporary folder: which tsconfig.json a
 * source file belongs to, how the nearest configs above a file are found, how a config that
 * extends another is parsed again when the base changes, and which files a source file pulls in
 * through its imports. Each test writes its files through one helper and reaches the service
 * through a mock project rooted in that folder.
 */
package com.intellij.lang.typescript.tsconfig;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class TypeScriptConfigServiceImplTest {
  @TempDir
  Path dir;

  /**
   * Writes text at a path under the temp folder, making missing folders, and returns the
   * VirtualFile found for it.
   */
  private VirtualFile file(String relativePath, String text) throws Exception {
    Path path = dir.resolve(relativePath);
    Files.createDirectories(path.getParent());
    Files.writeString(path, text);
    return LocalFileSystem.getInstance().findFileByNioFile(path);
  }

  @Test
  void theNearestConfigAboveAFileIsItsConfigWhenItTakesTheFile() throws Exception {
    PluginManagerCore.loadPlugins();
    TypeScriptConfigService service = new MockProject("p", dir.toString(), false).getService(TypeScriptConfigService.class);
    // The root config takes only files under src/ and turns strict on.
    VirtualFile rootConfig = file("tsconfig.json", "{\"include\": [\"src/**/*\"], \"compilerOptions\": {\"strict\": true}}");
    VirtualFile packageConfig = file("packages/p/tsconfig.json", "{}");
    VirtualFile inPackage = file("packages/p/src/deep/a.ts", "export const a = 1;");
    VirtualFile inSrc = file("src/b.ts", "");
    VirtualFile outside = file("scripts/c.ts", "");

    assertEquals(List.of(packageConfig), TypeScriptConfigServiceImpl.getNearestParentTsConfigs(inPackage, false));
    // The empty package config takes a.ts, so it wins over the root config for that file.
    assertEquals(packageConfig, service.getPreferableConfig(inPackage).getConfigFile());
    assertEquals(rootConfig, service.getPreferableConfig(inSrc).getConfigFile());
    // strict: true in the root config turns strictBindCallApply on.
    assertTrue(service.getPreferableConfig(inSrc).strictBindCallApply());
    // the root config does not include scripts/: the file has no config, but the nearest one still stands as its parent
    assertNull(service.getPreferableConfig(outside));
    assertNull(service.getDirectIncludePreferableConfig(outside));
    assertEquals(rootConfig, service.getPreferableOrParentConfig(outside).getConfigFile());
    // from a config's folder the search goes on above it
    assertEquals(List.of(rootConfig), TypeScriptConfigServiceImpl.getNearestParentTsConfigs(packageConfig.getParent(), false));
    // Only the config at the top is a root config; packages/p/tsconfig.json, with one above it, is
    // not.
    assertEquals(List.of(rootConfig), service.getRootConfigFiles());
  }

  @Test
  void aConfigIsReadAgainOnceAConfigItExtendsChanges() throws Exception {
    PluginManagerCore.loadPlugins();
    TypeScriptConfigService service = new MockProject("p", dir.toString(), false).getService(TypeScriptConfigService.class);
    file("base.json", "{\"compilerOptions\": {\"strict\": false}}");
    VirtualFile config = file("tsconfig.json", "{\"extends\": \"./base.json\"}");
    // base.json sets strict false, and tsconfig.json takes it through extends.
    assertFalse(service.parseConfigFile(config).strictBindCallApply());
    // the base is edited, through a state that is no JSON, while the extending config stays as it is
    long time = Files.getLastModifiedTime(dir.resolve("base.json")).toMillis();
    for (String text : List.of("{\"compilerOptions\": {", "{\"compilerOptions\": {\"strict\": true}}")) {
      // Each write moves the modified time 2000 ms past the last, so every edit counts as a new
      // version; the config is parsed after each, the first time over invalid JSON.
      Files.setLastModifiedTime(Files.writeString(dir.resolve("base.json"), text), FileTime.fromMillis(time += 2000));
      service.parseConfigFile(config);
    }
    // After the base becomes valid with strict true, the unchanged extending config reflects it.
    assertTrue(service.parseConfigFile(config).strictBindCallApply());
    // a files value that is no array makes no config
    assertNull(service.parseConfigFile(file("bad/tsconfig.json", "{\"files\": null}")));
  }

  @Test
  void aJsImportStandsForTheTypeScriptSourceBesideIt() throws Exception {
    PluginManagerCore.loadPlugins();
    TypeScriptConfigService service = new MockProject("p", dir.toString(), false).getService(TypeScriptConfigService.class);
    VirtualFile a = file("a.ts", "import {b} from './b.js';");
    VirtualFile b = file("b.ts", "import {c} from './c';");
    file("b.js", "");
    VirtualFile c = file("c.ts", "");
    // a.ts imports ./b.js, which is taken as b.ts beside it, and b.ts's import of ./c adds c.ts
    // too.
    assertTrue(service.getIncludedFiles(a).containsAll(List.of(b, c)));
  }
}
