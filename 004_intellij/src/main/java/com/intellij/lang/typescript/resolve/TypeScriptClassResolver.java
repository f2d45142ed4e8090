/*
 * Resolves TypeScript qualified names to PSI elements through stub indexes, narrowing each search
 * either to TypeScript file types or to the resolve scope derived from the TypeScript config.
 * Lookup results are kept per containing file in soft-value concurrent maps, stored as cached
 * values on that file and rebuilt when the type invalidation dependency changes. Qualified lookups
 * and global lookups use separate cache keys. Global lookups read the global qualified element
 * index, which is keyed by the hash code of the name. findClassByQName and doFindClassByQName both
 * return null here.
 */
package com.intellij.lang.typescript.resolve;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSGlobalQualifiedElementIndex;
import com.intellij.lang.javascript.psi.stubs.JSNamespaceMembersIndex;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.DelegatingGlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptClassResolver extends JSClassResolver {
  /**
   * Each call to the provider yields a new empty concurrent map with soft values, so entries can
   * be reclaimed under memory pressure and simply recomputed on the next lookup.
   */
  private static final CachedValueProvider<Map<String, Collection<JSQualifiedNamedElement>>> MAP_PROVIDER =
    () -> new CachedValueProvider.Result<>(ContainerUtil.createConcurrentSoftValueMap(), JSTypeUtils.getTypeInvalidationDependency());
  /**
   * Kept apart from CACHE_GLOBAL_KEY so that config-filtered and global results for the same name
   * live in different per-file maps.
   */
  private static final Key<CachedValue<Map<String, Collection<JSQualifiedNamedElement>>>> CACHE_QUALIFIED_KEY =
    Key.create("ts.class.resolve");
  private static final Key<CachedValue<Map<String, Collection<JSQualifiedNamedElement>>>> CACHE_GLOBAL_KEY =
    Key.create("ts.global.resolve");

  /**
   * Created on the first getInstance call and returned from then on; this class declares no
   * instance fields.
   */
  private static TypeScriptClassResolver INSTANCE = null;

  private TypeScriptClassResolver() {
  }

  public static TypeScriptClassResolver getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new TypeScriptClassResolver();
    }
    return INSTANCE;
  }

  /**
   * Always returns null, so class lookups through this resolver by link produce nothing.
   */
  @Override
  public PsiElement findClassByQName(@NotNull String link, @NotNull PsiElement context) {
    return null;
  }

  /**
   * On the first request for qName from a given file, searches with the config resolve scope of
   * place and stores the result. Later requests from the same file return the stored collection
   * until the cache is invalidated. Empty results are stored as well. If another thread stored a
   * value first, putIfAbsent keeps that value while this call returns its own. A place with no
   * containing file is searched on every call and its result is never cached.
   */
  @NotNull
  public Collection<JSQualifiedNamedElement> findElementsByQNameFilteredByConfig(@NotNull String qName, @NotNull PsiElement place) {
    final PsiFile parentFile = place.getContainingFile();
    if (parentFile != null) {
      final Map<String, Collection<JSQualifiedNamedElement>> cachedValues = getMapForKey(CACHE_QUALIFIED_KEY, parentFile);
      Collection<JSQualifiedNamedElement> elements = cachedValues.get(qName);
      if (elements == null) {
        elements = findElementsByQName(qName, TypeScriptConfigService.Provider.getConfigResolveScope(place), place.getProject());
        cachedValues.putIfAbsent(qName, elements);
      }
      return elements;
    }
    final Collection<JSQualifiedNamedElement> elements =
      findElementsByQName(qName, TypeScriptConfigService.Provider.getConfigResolveScope(place), place.getProject());
    assert elements != null;
    return elements;
  }

  /**
   * Fetches the map for key on parentFile, creating it through MAP_PROVIDER when absent; the false
   * argument means the cached value is not tracked.
   */
  @NotNull
  private static Map<String, Collection<JSQualifiedNamedElement>> getMapForKey(@NotNull Key<CachedValue<Map<String, Collection<JSQualifiedNamedElement>>>> key,
                                                                               @NotNull PsiFile parentFile) {

    final CachedValuesManager manager = CachedValuesManager.getManager(parentFile.getProject());
    final Map<String, Collection<JSQualifiedNamedElement>> cachedValues =
      manager.getCachedValue(parentFile, key, MAP_PROVIDER, false);
    assert cachedValues != null;
    return cachedValues;
  }

  /**
   * Scopes that are GlobalSearchScopeWithIdFilter or Iterable are passed to the superclass
   * unchanged. Any other scope is first restricted to TypeScript file types.
   */
  @Override
  public boolean processElementByQName(@NotNull String qName,
                                       @NotNull GlobalSearchScope scope,
                                       @NotNull Project project,
                                       @NotNull Processor<? super JSQualifiedNamedElement> processor) {
    if (!(scope instanceof GlobalSearchScopeWithIdFilter) && !(scope instanceof Iterable)) {
      scope = GlobalSearchScope.getScopeRestrictedByFileTypes(scope, TypeScriptUtil.TYPESCRIPT_FILE_TYPES_ARRAY);
    }
    return super.processElementByQName(qName, scope, project, processor);
  }

  public Collection<JSPsiElementBase> findChildren(@NotNull String qName, @NotNull PsiElement place) {
    final GlobalSearchScope baseScope = JSResolveUtil.getResolveScope(place);
    final Project project = place.getProject();
    // skips files that are CommonJS modules
    final GlobalSearchScope scope = new DelegatingGlobalSearchScope(baseScope) {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        if (!super.contains(file)) return false;
        // A file that has no PSI file, or whose PSI file is not a JSFile, stays in scope; only JS
        // files that report themselves as CommonJS modules are removed.
        final PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
        return !(psiFile instanceof JSFile) || !((JSFile)psiFile).isCommonJSModule();
      }
    };
    return findNamespaceMembers(qName, scope);
  }

  @Override
  protected PsiElement doFindClassByQName(@NotNull String link,
                                          GlobalSearchScope searchScope,
                                          boolean allowFileLocalSymbols) {
    return null;
  }

  /**
   * Returns the first element of findClassesByQName in iteration order, or null when that
   * collection is empty.
   */
  @Nullable
  public JSClass findAnyClassByQName(@NotNull String qName, @NotNull GlobalSearchScope scope) {
    final Collection<JSClass> classes = findClassesByQName(qName, scope);
    return classes.isEmpty() ? null : classes.iterator().next();
  }

  @NotNull
  public List<JSClass> findObjectClasses(JSClass scopeElement) {
    // Looks up classes named "Object" in the resolve scope of the given class.
    return findClassesByQName("Object", JSResolveUtil.getResolveScope(scopeElement));
  }

  /**
   * Cached per containing file under CACHE_GLOBAL_KEY. A miss is searched in the TypeScript-or-JS
   * global scope of context, and both empty and non-empty results are stored. A context with no
   * containing file gets an empty set and nothing is cached.
   */
  @NotNull
  public Collection<JSQualifiedNamedElement> findGlobalElementsByQName(@NotNull final String qName, @NotNull final PsiElement context) {
    final PsiFile containingFile = context.getContainingFile();
    if (containingFile == null) {
      return Collections.emptySet();
    }

    Map<String, Collection<JSQualifiedNamedElement>> cache = getMapForKey(CACHE_GLOBAL_KEY, containingFile);
    Collection<JSQualifiedNamedElement> elements = cache.get(qName);
    if (elements != null) {
      return elements;
    }

    GlobalSearchScope scope = getGlobalTypeScriptScopeForJsOrTs(context);
    elements = findGlobalElementsByQName(context.getProject(), qName, scope);
    // in TypeScript, fall back to the plain resolve scope when the config scope finds nothing
    if (elements.isEmpty() && DialectDetector.isTypeScript(context)) {
      elements = findGlobalElementsByQName(context.getProject(), qName, JSResolveUtil.getResolveScope(context));
    }
    // putIfAbsent keeps the first stored collection if another caller filled this name
    // concurrently.
    cache.putIfAbsent(qName, elements);
    return elements;
  }

  /**
   * Gathers every element that processGlobalElementsByQName passes to the collecting processor and
   * returns them as one collection.
   */
  @NotNull
  public Collection<JSQualifiedNamedElement> findGlobalElementsByQName(@NotNull Project project, @NotNull String qName, @NotNull GlobalSearchScope scope) {
    final CommonProcessors.CollectProcessor<JSQualifiedNamedElement> processor = new CommonProcessors.CollectProcessor<>();
    processGlobalElementsByQName(project, qName, scope, processor);
    return processor.getResults();
  }

  @NotNull
  public Collection<JSElement> findAllGlobalElements(@NotNull final Project project, @NotNull final PsiElement place) {

    // Only the scope is taken from place; the index query itself runs in the given project and
    // reads every element stored under the empty key.
    final GlobalSearchScope scope = getGlobalTypeScriptScopeForJsOrTs(place);
    return StubIndex.getElements(JSNamespaceMembersIndex.KEY, "", project, scope, JSElement.class);
  }

  public void processGlobalElementsByQName(@NotNull Project project,
                                           @NotNull String qName,
                                           @NotNull GlobalSearchScope scope,
                                           @NotNull Processor<? super JSQualifiedNamedElement> processor) {
    // The index key is qName.hashCode(), so elements of other names that share that hash code also
    // reach processor.
    StubIndex.getInstance().processElements(
      JSGlobalQualifiedElementIndex.KEY,
      qName.hashCode(),
      project, scope, JSQualifiedNamedElement.class,
      processor);
  }

  /**
   * In a TypeScript context this returns the config resolve scope. Otherwise it returns the
   * ordinary resolve scope restricted to TypeScript file types, so a JS file still sees only
   * TypeScript declarations.
   */
  @NotNull
  public static GlobalSearchScope getGlobalTypeScriptScopeForJsOrTs(@NotNull PsiElement place) {
    return DialectDetector.isTypeScript(place)
      ? TypeScriptConfigService.Provider.getConfigResolveScope(place)
      : GlobalSearchScope.getScopeRestrictedByFileTypes(JSResolveUtil.getResolveScope(place), TypeScriptUtil.TYPESCRIPT_FILE_TYPES_ARRAY);
  }

  /**
   * Complement of the TypeScript restriction: keeps the files of allScope whose file type is not
   * one of the TypeScript file types.
   */
  @NotNull
  public static GlobalSearchScope excludeGlobalTypeScript(final GlobalSearchScope allScope) {
    return new DelegatingGlobalSearchScope(allScope) {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        return super.contains(file) && !TypeScriptUtil.TYPESCRIPT_FILE_TYPES.contains(file.getFileType());
      }
    };
  }
}
