/*
 * Tests how the Joomla SQL caches of a mock project react to PSI edits and to low memory, and that
 * neither affects them once the caches object is disposed.
 */
package com.jetbrains.php.joomla.injection;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.Language;
import com.intellij.mock.MockProject;
import com.intellij.mock.MockPsiFile;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.LowMemoryWatcher;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.jetbrains.php.joomla.injection.builder.JDatabaseQuery;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class JoomlaSQLCachesTest {
  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
  }

  private final MockProject project = new MockProject();
  /**
   * One leaf element serves as the cache key in every step and as the node editPsi adds.
   */
  private final PsiElement element = new LeafPsiElement(null, "query");

  /** An edit of the project's PSI: the query put in a file of the project. */
  private void editPsi() {
    new MockPsiFile("query.php", Language.ANY, project).add(element);
  }

  @Test
  void psiChangeSwapsInAnEmptyCacheAndClearsTheOldOne() {
    JoomlaSQLCaches caches = JoomlaSQLCaches.getInstance(project);
    caches.SQL_CACHE.put(element, new JDatabaseQuery());
    // SQL_CACHE is read again after the edit, so the map held here lets the test compare both
    // identity and contents.
    Map<PsiElement, JDatabaseQuery> old = caches.SQL_CACHE;

    editPsi();

    assertNotSame(old, caches.SQL_CACHE);
    assertTrue(old.isEmpty());
    assertTrue(caches.SQL_CACHE.isEmpty());
  }

  @Test
  void lowMemoryEmptiesTheCacheUntilDisposed() {
    JoomlaSQLCaches caches = JoomlaSQLCaches.getInstance(project);
    caches.SQL_CACHE.put(element, new JDatabaseQuery());
    // While the caches are live, a low-memory signal leaves the current map empty.
    LowMemoryWatcher.onLowMemorySignalReceived(false);
    assertTrue(caches.SQL_CACHE.isEmpty());

    Disposer.dispose(caches);
    caches.SQL_CACHE.put(element, new JDatabaseQuery());
    LowMemoryWatcher.onLowMemorySignalReceived(false);
    editPsi();
    // After disposal neither the low-memory signal nor the PSI edit reaches the caches, so the
    // entry put after dispose survives.
    assertEquals(1, caches.SQL_CACHE.size());
  }
}
