/*
 * Caches PHP lookup results for one project (types, signatures, classes, interfaces, traits,
 * aliases, constants, functions and subclass sets), keyed by name strings or by PSI elements. The
 * constructor subscribes to PSI modification events and registers a low-memory callback, and both
 * call clearCaches. clearCaches empties each cache by installing a fresh map in its field rather
 * than clearing the shared one. getInstance stores the service in the project's user data so later
 * lookups skip the service manager, and dispose removes that entry and clears everything.
 */
package com.jetbrains.php;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.LowMemoryWatcher;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.messages.MessageBusConnection;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassAlias;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class PhpCaches implements Disposable {
    private static final Key<PhpCaches> PHP_CACHES_KEY = Key.create("PhpCaches");
    public static final int TYPE_CACHE_SIZE = 7000;
    /**
     * The cache fields are volatile so a replacement map installed by clearCaches is seen by other
     * threads on their next read of the field; code still holding the earlier map keeps reading
     * the old entries.
     */
    public volatile Map<String, PhpType> TYPE_COMPLETION_CACHE = new ConcurrentHashMap<>();
    public volatile Map<String, Collection<? extends PhpNamedElement>> SIGNATURES_CACHE = new ConcurrentHashMap<>();
    public volatile Map<String, Collection<PhpClass>> subclassCache = new ConcurrentHashMap<>();
    public volatile Map<String, Collection<PhpClass>> directSubclassesCache = new ConcurrentHashMap<>();
    public volatile Map<String, Collection<PhpClass>> classCache = new ConcurrentHashMap<>();
    public volatile Map<String, Collection<PhpClass>> interfaceCache = new ConcurrentHashMap<>();
    public volatile Map<String, Collection<PhpClass>> traitCache = new ConcurrentHashMap<>();
    public volatile Map<String, Collection<PhpClassAlias>> aliasesClassCache = new ConcurrentHashMap<>();
    public volatile Map<String, Collection<PhpClassAlias>> aliasesInterfaceCache = new ConcurrentHashMap<>();
    public volatile Map<String, Collection<PhpClassAlias>> aliasesTraitCache = new ConcurrentHashMap<>();
    public volatile Map<String, Collection<PhpClassAlias>> allAliasesCache = new ConcurrentHashMap<>();
    public volatile Map<String, Collection<Constant>> caseSensitiveConstantsCache = new ConcurrentHashMap<>();
    public volatile Map<String, Collection<Constant>> caseInsensitiveConstantsCache = new ConcurrentHashMap<>();
    public volatile Map<String, Collection<Function>> functionsCache = new ConcurrentHashMap<>();
    /**
     * Weak keys let an entry go away once its PSI element is unreachable, and the synchronized
     * wrapper is needed because WeakHashMap itself is not thread-safe.
     */
    public volatile Map<PsiElement, PhpType> TYPE_CACHE = Collections.synchronizedMap(new WeakHashMap<>(1000));
    private final LowMemoryWatcher myLowMemoryWatcher;

    private final Project myProject;

    public PhpCaches(Project project) {
        myProject = project;
        // The low-memory path passes true, and the PSI-change path below passes false.
        myLowMemoryWatcher = LowMemoryWatcher.register(() -> clearCaches(true));
        PsiModificationTracker.Listener modificationHandler = () -> clearCaches(false);
        // Any PSI modification in the project then drops all cached results, so nothing computed
        // from an older PSI state survives an edit.
        MessageBusConnection connection = project.getMessageBus().connect();
        connection.subscribe(PsiModificationTracker.TOPIC, modificationHandler);
    }

    @Override
    public void dispose() {
        // Stopping the watcher first keeps the low-memory callback from running on a disposed
        // instance.
        myLowMemoryWatcher.stop();
        // With the key cleared, the next getInstance call asks the service manager again instead
        // of returning this object.
        myProject.putUserData(PHP_CACHES_KEY, null);
        clearCaches(true);
    }

    /**
     * Each map is replaced only when it holds entries, so repeated calls on empty caches allocate
     * nothing.
     */
    public void clearCaches(boolean onLowMem) {
        if (TYPE_COMPLETION_CACHE.size() > 0) {
            TYPE_COMPLETION_CACHE = new ConcurrentHashMap<>();
        }
        if (SIGNATURES_CACHE.size() > 0) {
            SIGNATURES_CACHE = new ConcurrentHashMap<>();
        }
        if (classCache.size() > 0) {
            classCache = new ConcurrentHashMap<>();
        }
        if (interfaceCache.size() > 0) {
            interfaceCache = new ConcurrentHashMap<>();
        }
        if (traitCache.size() > 0) {
            traitCache = new ConcurrentHashMap<>();
        }
        if (aliasesClassCache.size() > 0) {
            aliasesClassCache = new ConcurrentHashMap<>();
        }
        if (aliasesInterfaceCache.size() > 0) {
            aliasesInterfaceCache = new ConcurrentHashMap<>();
        }
        if (aliasesTraitCache.size() > 0) {
            aliasesTraitCache = new ConcurrentHashMap<>();
        }
        if (allAliasesCache.size() > 0) {
            allAliasesCache = new ConcurrentHashMap<>();
        }
        if (!caseSensitiveConstantsCache.isEmpty()) {
            caseSensitiveConstantsCache = new ConcurrentHashMap<>();
        }
        if (!caseInsensitiveConstantsCache.isEmpty()) {
            caseInsensitiveConstantsCache = new ConcurrentHashMap<>();
        }
        if (!functionsCache.isEmpty()) {
            functionsCache = new ConcurrentHashMap<>();
        }
        if (subclassCache.size() > 0) {
            subclassCache = new ConcurrentHashMap<>();
        }
        if (directSubclassesCache.size() > 0) {
            directSubclassesCache = new ConcurrentHashMap<>();
        }

        // The old map is kept in a local so the fresh one is published first; readers of the field
        // then see the empty map while the old entries are cleared.
        final Map<PsiElement, PhpType> type_cache = TYPE_CACHE;
        if (!TYPE_CACHE.isEmpty()) {
            TYPE_CACHE = Collections.synchronizedMap(new WeakHashMap<>(1000));
            type_cache.clear();
        }

        // String literals are interned, so any code that synchronizes on this same literal text
        // shares this monitor. The two cleared maps are static on VariableImpl, so a clear from
        // any project empties them for all projects.
        synchronized ("VISITOR_RESULT_CACHE_LOCK") {
            VariableImpl.VISITOR_RESULT_CACHE.clear();
            VariableImpl.VISITOR_RESULT_CACHE_GLOBAL.clear();
        }
    }

    public static PhpCaches getInstance(Project project) {
        // The first call per project finds no user data, fetches the service and stores it under
        // the key.
        PhpCaches manager = project.getUserData(PHP_CACHES_KEY);
        if (manager == null) {
            manager = ServiceManager.getService(project, PhpCaches.class);
            project.putUserData(PHP_CACHES_KEY, manager);
        }
        return manager;
    }
}
