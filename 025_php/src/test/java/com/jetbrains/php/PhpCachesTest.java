/*
 * Checks that getInstance returns the project's registered PhpCaches service, and that its caches
 * empty on two signals: a deletion in the project's PSI, and a low-memory signal. fill puts one
 * entry into each of three caches and assertEmpty expects all three at size zero, so each test
 * fills, fires a signal, then checks. The second test also shows that once the project is
 * disposed, a low-memory signal leaves the caches alone.
 */
package com.jetbrains.php;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.LowMemoryWatcher;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static com.jetbrains.php.PhpTrees.*;
import static org.junit.jupiter.api.Assertions.*;

/** The project's PHP caches, as the registered service, emptied on a PSI change and on low memory. */
class PhpCachesTest {
  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
    // Any failure reported while loading the PHP plugin stops the class here, before a test can
    // run on a broken setup.
    assertEquals(List.of(), PluginManagerCore.getPlugin("com.jetbrains.php").getFailures());
  }

  private static void fill(PhpCaches caches) {
    caches.classCache.put("\\A", List.of(phpClass("A")));
    caches.TYPE_CACHE.put(variable("a"), PhpType.STRING);
    caches.SIGNATURES_CACHE.put("#C\\A", List.of());
  }

  private static void assertEmpty(PhpCaches caches) {
    assertEquals(0, caches.classCache.size());
    assertEquals(0, caches.TYPE_CACHE.size());
    assertEquals(0, caches.SIGNATURES_CACHE.size());
  }

  @Test
  void anEditOfTheProjectsPsiEmptiesItsCaches() {
    MockProject project = new MockProject();
    PhpCaches caches = PhpCaches.getInstance(project);
    assertSame(caches, project.getService(PhpCaches.class));
    // function f() { return 1; }, then the return deleted
    Return returnStatement = ret(number("1"));
    file(project, function("f", List.of(), returnStatement));
    fill(caches);
    // This visitor cache is a static field of VariableImpl, not part of the project's caches, yet
    // the same edit is expected to clear it too.
    VariableImpl.VISITOR_RESULT_CACHE.put(variable("b"), "visited");

    returnStatement.delete();
    assertEmpty(caches);
    assertTrue(VariableImpl.VISITOR_RESULT_CACHE.isEmpty());
  }

  @Test
  void lowMemoryEmptiesThemUntilDisposed() {
    MockProject project = new MockProject();
    PhpCaches caches = PhpCaches.getInstance(project);
    fill(caches);
    LowMemoryWatcher.onLowMemorySignalReceived(false);
    assertEmpty(caches);

    Disposer.dispose(project);
    fill(caches);
    LowMemoryWatcher.onLowMemorySignalReceived(false);
    // The refill survives the signal: the class cache still holds its one entry after disposal.
    assertEquals(1, caches.classCache.size());
  }
}
