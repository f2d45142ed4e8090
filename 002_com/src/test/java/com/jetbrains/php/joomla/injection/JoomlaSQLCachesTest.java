package com.jetbrains.php.joomla.injection;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.LowMemoryWatcher;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.util.PsiModificationTracker;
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
  private final PsiElement element = new LeafPsiElement(null, "query");

  @Test
  void psiChangeSwapsInAnEmptyCacheAndClearsTheOldOne() {
    JoomlaSQLCaches caches = JoomlaSQLCaches.getInstance(project);
    caches.SQL_CACHE.put(element, new JDatabaseQuery());
    Map<PsiElement, JDatabaseQuery> old = caches.SQL_CACHE;

    project.getMessageBus().syncPublisher(PsiModificationTracker.TOPIC).modificationCountChanged();

    assertNotSame(old, caches.SQL_CACHE);
    assertTrue(old.isEmpty());
    assertTrue(caches.SQL_CACHE.isEmpty());
  }

  @Test
  void lowMemoryEmptiesTheCacheUntilDisposed() {
    JoomlaSQLCaches caches = JoomlaSQLCaches.getInstance(project);
    caches.SQL_CACHE.put(element, new JDatabaseQuery());
    LowMemoryWatcher.onLowMemorySignalReceived(false);
    assertTrue(caches.SQL_CACHE.isEmpty());

    Disposer.dispose(caches);
    caches.SQL_CACHE.put(element, new JDatabaseQuery());
    LowMemoryWatcher.onLowMemorySignalReceived(false);
    project.getMessageBus().syncPublisher(PsiModificationTracker.TOPIC).modificationCountChanged();
    assertEquals(1, caches.SQL_CACHE.size());
  }
}
