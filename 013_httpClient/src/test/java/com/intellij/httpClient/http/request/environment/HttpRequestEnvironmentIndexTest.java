/*
 * Exercises the environment file index: its indexer turns a JSON env file into a map from each
 * environment name to its variable names, its value externalizer round-trips such a name set, and
 * its input filter picks env files by name. map wraps a hand-built JSON PSI tree in a file and in
 * a FileContent whose virtual file is null, so the indexer here works from the PSI file alone.
 */
package com.intellij.httpClient.http.request.environment;

import com.intellij.json.psi.JsonValue;
import com.intellij.json.psi.impl.JsonPsiImpl;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class HttpRequestEnvironmentIndexTest {
  /**
   * Looks the index up among registered file-based index extensions; orElseThrow fails the test if
   * it is not registered.
   */
  private final HttpRequestEnvironmentIndex index = (HttpRequestEnvironmentIndex)new ExtensionPointName<FileBasedIndexExtension<?, ?>>(
    "com.intellij.fileBasedIndex").getExtensionList().stream().filter(HttpRequestEnvironmentIndex.class::isInstance).findFirst().orElseThrow();

  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
  }

  /**
   * Builds a file named http-client.env.json around the given top-level value, which may be null,
   * and runs the indexer on it.
   */
  private Map<String, Set<String>> map(JsonValue top) {
    PsiFile file = new JsonPsiImpl.File("http-client.env.json", new MockProject(), top);
    return index.getIndexer().map(new FileContent() {
      @Override
      public VirtualFile getFile() {
        // No virtual file; the indexer gets its input only through getPsiFile.
        return null;
      }

      @Override
      public PsiFile getPsiFile() {
        return file;
      }
    });
  }

  @Test
  void mapsEachEnvironmentToItsVariableNames() throws Exception {
    // "dev" holds two named variables and one with an empty name, "empty" is an object with no
    // properties, and "x" is a string rather than an object.
    Map<String, Set<String>> result = map(new JsonPsiImpl.ObjectImpl(
      new JsonPsiImpl.Property("dev", new JsonPsiImpl.ObjectImpl(
        new JsonPsiImpl.Property("host", new JsonPsiImpl.Literal("\"localhost\"")),
        new JsonPsiImpl.Property("port", new JsonPsiImpl.Literal("8080")),
        new JsonPsiImpl.Property("", new JsonPsiImpl.Literal("1")))),
      new JsonPsiImpl.Property("empty", new JsonPsiImpl.ObjectImpl()),
      new JsonPsiImpl.Property("x", new JsonPsiImpl.Literal("\"y\""))));
    // The empty-named variable is dropped, "empty" maps to an empty set, and "x" is left out
    // because its value is not an object.
    assertEquals(Map.of("dev", Set.of("host", "port"), "empty", Set.of()), result);

    // Saves the dev set and reads it back; the result must equal the original as a set, whatever
    // the order.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    index.getValueExternalizer().save(new DataOutputStream(bytes), result.get("dev"));
    assertEquals(Set.of("host", "port"),
                 index.getValueExternalizer().read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
  }

  @Test
  void fileWithoutTopLevelObjectGivesNoEnvironments() {
    // A top-level array literal and a file with no top-level value both give an empty map.
    assertEquals(Map.of(), map(new JsonPsiImpl.Literal("[1, 2]")));
    assertEquals(Map.of(), map(null));
  }

  @Test
  void inputFilterTakesPublicAndPrivateEnvFilesOnly() {
    // The shared and the private env file names are accepted, another JSON file name is not.
    assertTrue(index.getInputFilter().acceptInput(file("http-client.env.json")));
    assertTrue(index.getInputFilter().acceptInput(file("http-client.private.env.json")));
    assertFalse(index.getInputFilter().acceptInput(file("package.json")));
  }

  /**
   * Stub file offering only a name and no parent, enough for filtering by name.
   */
  private static VirtualFile file(String name) {
    return new VirtualFile() {
      @Override
      public String getName() {
        return name;
      }

      @Override
      public VirtualFile getParent() {
        return null;
      }
    };
  }
}
