/*
 * Checks which exported declarations the ES6 import-candidates provider offers for an unresolved
 * name. Three exported classes share one name: one in a package listed in package.json, one in an
 * unlisted package, and one in project sources. The provider is created from the first factory
 * registered for the extension point, for a place in a file that holds only that identifier.
 */
package com.intellij.lang.javascript.modules.imports.providers;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.javascript.nodejs.packageJson.PackageJsonFileManager;
import com.intellij.lang.ecmascript6.psi.impl.ES6ClassImpl;
import com.intellij.lang.javascript.modules.JSImportPlaceInfo;
import com.intellij.lang.javascript.modules.imports.JSImportCandidate;
import com.intellij.lang.javascript.psi.impl.JSFileImpl;
import com.intellij.mock.MockProject;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.vfs.LocalFileSystem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static com.intellij.lang.javascript.JSTestTrees.file;
import static com.intellij.lang.javascript.JSTestTrees.id;
import static com.intellij.lang.javascript.JSTestTrees.jsClass;
import static org.junit.jupiter.api.Assertions.*;

class ES6ExportedCandidatesProviderTest {
  @TempDir
  Path dir;

  @Test
  void candidatesComeFromTheProjectAndTheDependenciesOfItsPackageJson() throws Exception {
    PluginManagerCore.loadPlugins();
    MockProject project = new MockProject("p", dir.toString(), false);
    Path packageJson = Files.writeString(dir.resolve("package.json"), "{\"dependencies\": {\"listed-lib\": \"1.0.0\"}}");
    // The package.json is registered with the manager, so the provider can learn which
    // dependencies are listed.
    PackageJsonFileManager.getInstance(project).onPackageJsonAdded(LocalFileSystem.getInstance().findFileByNioFile(packageJson), false);
    ES6ClassImpl listed = jsClass(true, false, "ImportableGauge", null, null);
    ES6ClassImpl own = jsClass(true, false, "ImportableGauge", null, null);
    file(project, dir, "node_modules/listed-lib/index.js", listed);
    file(project, dir, "node_modules/unlisted-lib/index.js", jsClass(true, false, "ImportableGauge", null, null));
    file(project, dir, "src/gauge.js", own);
    // The import place is a file whose only child is the identifier being looked up.
    JSFileImpl place = file(project, dir, "src/main.js", id("ImportableGauge"));

    JSImportCandidatesProvider.CandidatesFactory factory =
      new ExtensionPointName<JSImportCandidatesProvider.CandidatesFactory>("JavaScript.importCandidatesFactory").getExtensionList().get(0);
    // The place info is built from the identifier element, the file's first child.
    JSImportCandidatesProvider provider = factory.createProvider(new JSImportPlaceInfo(place.getFirstChild()));
    List<JSImportCandidate> candidates = new ArrayList<>();
    // processCandidates returns true when processing was not stopped early.
    assertTrue(provider.processCandidates("ImportableGauge", candidates::add, false));

    // Each candidate is compared as "file@folder": the expected pair is index.js@listed-lib and
    // gauge.js@src, so the class in unlisted-lib must not be offered.
    assertEquals(List.of(listed, own).stream().map(e -> e.getContainingFile().getName() + "@" + e.getContainingFile().getVirtualFile().getParent().getName()).sorted().toList(),
                 candidates.stream().map(c -> c.getElement().getContainingFile().getName() + "@" + c.getElement().getContainingFile().getVirtualFile().getParent().getName()).sorted().toList());
    // getNames must include the name when the filter is a prefix match.
    assertTrue(provider.getNames(name -> name.startsWith("Importable")).contains("ImportableGauge"));
  }
}
