/*
 * Keeps a per-project, synchronized map from PSI elements to built JDatabaseQuery objects, and
 * empties it when memory runs low, on every PSI modification event and on disposal. The
 * constructor registers both triggers.
 */
package com.jetbrains.php.joomla.injection;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.LowMemoryWatcher;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiModificationTracker;
import com.jetbrains.php.joomla.injection.builder.JDatabaseQuery;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class JoomlaSQLCaches implements Disposable {
    public Map<PsiElement, JDatabaseQuery> SQL_CACHE = Collections.synchronizedMap(new HashMap<PsiElement, JDatabaseQuery>());
    final Project myProject;

    private final LowMemoryWatcher myLowMemoryWatcher;

    public JoomlaSQLCaches(Project project) {
        myProject = project;
        myLowMemoryWatcher = LowMemoryWatcher.register(this::clearCaches);
        // The bus connection is tied to this disposable, so the subscription ends when the service
        // is disposed.
        myProject.getMessageBus().connect(this).subscribe(PsiModificationTracker.TOPIC, this::clearCaches);
    }

    public void dispose() {
        myLowMemoryWatcher.stop();
        clearCaches();
    }

    private void clearCaches() {
        Map<PsiElement, JDatabaseQuery> type_cache = SQL_CACHE;
        if (SQL_CACHE.size() > 0) {
            // A fresh map is swapped in before the old one is cleared; the size check skips this
            // when the cache is already empty.
            SQL_CACHE = Collections.synchronizedMap(new HashMap<PsiElement, JDatabaseQuery>());
            type_cache.clear();
        }
    }

    public static JoomlaSQLCaches getInstance(Project project) {
        return ServiceManager.getService(project, JoomlaSQLCaches.class);
    }
}
