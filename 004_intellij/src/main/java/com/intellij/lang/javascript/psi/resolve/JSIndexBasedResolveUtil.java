/*
 * Resolves a JavaScript or TypeScript name by querying stub and file-based indexes and feeding the
 * found elements to a WalkUpResolveProcessor. The private processAllSymbols runs three phases: a
 * lookup by qualified name for each context level, a lookup by plain name that runs only when no
 * complete valid result exists, and always a pass over implicit element proxies. Before each index
 * phase a cost check counts candidate files against a limit, and exceeding it marks the processor
 * as having too many candidates. JSSymbolCollector gathers elements between phases and remembers
 * what it has already handed out, so an element found twice reaches the processor once.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.index.JSImplicitElementsIndex;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.ES6Decorator;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSOffsetBasedImplicitElement;
import com.intellij.lang.javascript.psi.stubs.JSGlobalSymbolIndex;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.JSNonGlobalSymbolIndex;
import com.intellij.lang.javascript.psi.stubs.JSSymbolIndex2;
import com.intellij.lang.javascript.psi.stubs.JSSymbolQualifiedNamesIndex;
import com.intellij.lang.javascript.psi.stubs.impl.JSStubIndexingUtils;
import com.intellij.lang.javascript.statistics.JSResolveStatisticsCollector;
import com.intellij.lang.typescript.resolve.TypeScriptClassResolver;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.ManagingFS;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.util.Processor;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.IdIterator;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSIndexBasedResolveUtil {
  /**
   * Read once at class initialization from the system property, defaulting to 10 files.
   */
  private static final int MAX_FILES_TO_PROCESS = Integer.valueOf(System.getProperty("js.max.files.to.process", "10"));
  /**
   * Qualified-name lookups query two indexes, so they get three times the budget: 30 files with
   * the default.
   */
  public static final int MAX_FILES_TO_PROCESS_BY_QNAME = MAX_FILES_TO_PROCESS * 3;

  /**
   * Uses the defaults: the performance limit applies, there is no limiting file, global TypeScript
   * stays in scope and type-only context symbols are included.
   */
  public static void processAllSymbols(WalkUpResolveProcessor processor) {
    processAllSymbols(processor, false, null, false, true);
  }

  static void processAllSymbols(@NotNull WalkUpResolveProcessor processor,
                                boolean ignorePerformanceLimit,
                                @Nullable PsiFile limitingScope,
                                boolean excludeGlobalTypeScript,
                                boolean includeTypeOnlyContextSymbols) {
    final PsiElement context = processor.getContext();

    // A TypeScript context takes its scope from the tsconfig-based resolve scope; any other
    // dialect uses the general JavaScript resolve scope.
    GlobalSearchScope allScope = DialectDetector.isTypeScript(context)
                                 ? TypeScriptConfigService.Provider.getConfigResolveScope(context)
                                 : JSResolveUtil.getResolveScope(context);

    if (excludeGlobalTypeScript) {
      allScope = TypeScriptClassResolver.excludeGlobalTypeScript(allScope);
    }
    if (limitingScope != null) {
      // Intersecting with the file scope keeps only symbols from that single file that are also in
      // the resolve scope.
      allScope = GlobalSearchScope.fileScope(limitingScope).intersectWith(allScope);
    }
    processAllSymbols(processor, allScope, ignorePerformanceLimit, includeTypeOnlyContextSymbols);
  }

  private static void processAllSymbols(@NotNull WalkUpResolveProcessor processor,
                                        @NotNull GlobalSearchScope includeScope,
                                        boolean ignorePerformanceLimit,
                                        boolean includeTypeOnlyContextSymbols) {
    PsiFile file = processor.getBaseFile();
    Project project = file.getProject();
    String name = processor.getRequiredName();

    // Elements the processor already holds are handed to the collector as processed, so the index
    // phases do not report them again.
    Set<PsiElement> resultsBeforeProcessingFromIndex = processor.getTaggedResolveResults()
      .stream()
      .map(result -> result.result.getElement())
      .collect(Collectors.toSet());

    final JSSymbolCollector collector = new JSSymbolCollector(resultsBeforeProcessingFromIndex,
                                                              includeTypeOnlyContextSymbols, processor.myContext);
    // For a level whose indexing namespace is "a.b" and name "foo", qName becomes "a.b.foo"; with
    // no namespace it is just "foo".
    for (JSContextLevel level : processor.getTypeInfo().myContextLevels) {
      JSNamespace namespace = level.myNamespace;
      String namespaceForIndexing = JSStubIndexingUtils.getNamespaceForIndexing(namespace);
      final String qName = namespaceForIndexing != null ? namespaceForIndexing + "." + name : name;
      PsiFile fileToIncludeLocal = level.myNamespace.getSource().getScope();
      // A local or from-source namespace with a known file is searched only in that file;
      // otherwise the whole include scope is used.
      final GlobalSearchScope scope = JSTypeUtils.isLocalOrFromSource(namespace) && fileToIncludeLocal != null
                                      ? GlobalSearchScope.fileScope(fileToIncludeLocal)
                                      : includeScope;
      // Levels that come from comments include all local members; others include local members
      // only from the namespace's file.
      JSClassResolver.IncludeLocalMembersOptions includeLocalMembers =
        level.isFromComment() ? JSClassResolver.IncludeLocalMembersOptions.ALL
                              : JSClassResolver.IncludeLocalMembersOptions.inFile(fileToIncludeLocal);

      // The cost is measured against includeScope, not the per-level scope, and returning here
      // means elements collected for earlier levels are never passed to the processor.
      if (!ignorePerformanceLimit && !cheapEnoughToProcessByQName(includeScope, includeLocalMembers, project, qName)) {
        processor.setTooManyCandidates();
        return;
      }
      JSClassResolver.getInstance().processElementsByQNameIncludingImplicit(qName, scope, includeLocalMembers, collector);

      // The collected list is only cleared by checkElements, so across levels this count is
      // cumulative.
      JSResolveStatisticsCollector.getInstance().consume(JSResolveStatisticsCollector.ResolveSource.PROCESSED_BY_QNAME,
                                                         collector.myCollectedElements.size());
    }

    // Hands everything found by qualified name to the processor and clears the collector's list
    // for the next phase.
    checkElements(processor, collector);

    List<JSTaggedResolveResult> resultsWithCompleteMatches = processor.getTaggedResolveResults();
    boolean hasValidResult = false;
    for (JSTaggedResolveResult completeMatchResult : resultsWithCompleteMatches) {
      // Only a valid result without the PARTIAL tag counts as a complete match that makes the
      // by-name lookup unnecessary.
      if (completeMatchResult.result.isValidResult() && !completeMatchResult.hasTag(JSTaggedResolveResult.ResolveResultTag.PARTIAL)) {
        hasValidResult = true;
        break;
      }
    }
    if (!hasValidResult && !processor.addOnlyCompleteMatches()) {
      // A global context reads the global symbol index, a non-global one the non-global index, and
      // anything else the combined symbol index.
      final StubIndexKey<String, JSElement> indexKey = processor.getTypeInfo().isGlobalContext()
                                                       ? JSGlobalSymbolIndex.KEY
                                                       : processor.getTypeInfo().isNonGlobalContext() ? JSNonGlobalSymbolIndex.KEY
                                                                                                      : JSSymbolIndex2.KEY;
      if (!ignorePerformanceLimit && !cheapEnoughToProcess(includeScope, project, name, indexKey)) {
        processor.setTooManyCandidates();
        return;
      }
      JSClassResolver.processElementsByNameIncludingImplicit(name, includeScope, false, indexKey, collector);

      // Because checkElements cleared the list, this count covers only elements found by plain
      // name.
      JSResolveStatisticsCollector.getInstance().consume(JSResolveStatisticsCollector.ResolveSource.PROCESSED_BY_NAME,
                                                         collector.myCollectedElements.size());

      checkElements(processor, collector);
    }

    // Runs regardless of the earlier phases and without a cost check; process always returns true,
    // so every accepted proxy is visited.
    processImplicitElementProxies(name, includeScope, project, new JSSymbolProcessor() {
      @Override
      public boolean acceptsFile(@NotNull PsiFile file) {
        return processor.acceptsFile(file);
      }

      @Override
      public boolean process(@NotNull JSPsiElementBase element) {
        processor.doQualifiedCheck(element);
        return true;
      }
    });
  }

  /**
   * The plain name string keys the global symbol index while the qualified names index is keyed by
   * the name's hashCode. A null scope from the options skips that index.
   */
  public static boolean cheapEnoughToProcessByQName(@NotNull GlobalSearchScope allScope,
                                                    @NotNull JSClassResolver.IncludeLocalMembersOptions includeLocalMembers,
                                                    @NotNull Project project,
                                                    @NotNull String name) {
    GlobalSearchScope scope1 = includeLocalMembers.getScopeForGlobalSymbolIndex(name, allScope);
    IdIterator ids1 = scope1 != null ? StubIndex.getInstance().getContainingIds(JSGlobalSymbolIndex.KEY, name, project, scope1) : null;

    GlobalSearchScope scope2 = includeLocalMembers.getScopeForSymbolQualifiedNamesIndex(name, allScope);
    IdIterator ids2 = scope2 != null ? StubIndex.getInstance()
      .getContainingIds(JSSymbolQualifiedNamesIndex.KEY, name.hashCode(), project, scope2) : null;

    return hasLessFilesInScope(scope1, ids1, scope2, ids2, MAX_FILES_TO_PROCESS_BY_QNAME);
  }

  private static boolean cheapEnoughToProcess(@NotNull GlobalSearchScope allScope,
                                              @NotNull Project project,
                                              @NotNull String name,
                                              @NotNull StubIndexKey<String, JSElement> indexKey) {
    IdIterator ids = StubIndex.getInstance().getContainingIds(indexKey, name, project, allScope);
    return hasLessFilesInScope(allScope, ids, null, null, MAX_FILES_TO_PROCESS);
  }

  /**
   * Each scope may be null, in which case its ids are left out of the exact count.
   */
  private static boolean hasLessFilesInScope(@Nullable GlobalSearchScope scope1,
                                             @Nullable IdIterator ids1,
                                             @Nullable GlobalSearchScope scope2,
                                             @Nullable IdIterator ids2,
                                             int filesLimit) {
    // the raw id counts are an upper bound; files are checked against the scopes only when it is exceeded
    if ((ids1 != null ? ids1.size() : 0) + (ids2 != null ? ids2.size() : 0) <= filesLimit) {
      return true;
    }

    // With limit 30, 25 ids in the first index and 10 in the second, the sum 35 exceeds the limit;
    // if 20 files of the first are in scope, the second gets a budget of 10 and stops at 11,
    // giving 31 and false.
    int exactSize = 0;

    if (scope1 != null && ids1 != null) {
      exactSize += countFilesInScope(scope1, ids1, filesLimit);
    }
    // If the first index alone is over the limit, the second is never scanned.
    if (exactSize > filesLimit) {
      return false;
    }
    if (scope2 != null && ids2 != null) {
      exactSize += countFilesInScope(scope2, ids2, filesLimit - exactSize);
    }
    return exactSize <= filesLimit;
  }

  private static int countFilesInScope(@NotNull GlobalSearchScope scope, @NotNull IdIterator ids, int filesLimit) {
    int exactSize = 0;

    while (ids.hasNext()) {
      VirtualFile file = ManagingFS.getInstance().findFileById(ids.next());
      // An id that no longer maps to a file is still counted, which keeps the estimate on the high
      // side.
      if (file == null || scope.contains(file)) {
        exactSize++;
      }
      // Stops as soon as the limit is passed, returning limit plus one rather than the full count.
      if (exactSize > filesLimit) {
        return exactSize;
      }
    }

    return exactSize;
  }

  /**
   * Lets the resolve be cancelled between elements and drops elements from files the processor
   * rejects.
   */
  private static void checkElements(WalkUpResolveProcessor processor, final JSSymbolCollector collector) {
    collector.checkElements(element -> {
      ProgressManager.checkCanceled();
      if (!processor.acceptsFile(element.getContainingFile())) {
        return;
      }
      // Qualified-named and implicit elements take the qualified check; every other element takes
      // the unqualified check.
      if (element instanceof JSQualifiedNamedElement || element instanceof JSImplicitElement) {
        processor.doQualifiedCheck((JSPsiElementBase)element);
      }
      else {
        processor.doUnqualifiedCheck(element);
      }
    });
  }

  /**
   * acceptsFile filters whole files before their elements are built; a false from process stops
   * the walk.
   */
  public interface JSSymbolProcessor {
    boolean acceptsFile(@NotNull PsiFile file);
    boolean process(@NotNull JSPsiElementBase element);
  }

  /**
   * A null name walks every key of the implicit elements index. The result is false only when the
   * processor's process call returns false.
   */
  public static boolean processImplicitElementProxies(@Nullable String name,
                                                      @NotNull GlobalSearchScope scope,
                                                      @NotNull Project project,
                                                      @NotNull JSSymbolProcessor processor) {
    Collection<String> implicitKeys = name != null ? Collections.singleton(name)
                                                   : FileBasedIndex.getInstance().getAllKeys(JSImplicitElementsIndex.INDEX_ID, project);
    // Index values are all gathered first, and PSI files are looked up only after the index
    // queries finish.
    List<Pair<VirtualFile, Collection<JSImplicitElementsIndex.JSElementProxy>>> implicitElementProxies = new ArrayList<>();

    for (String key : implicitKeys) {
      FileBasedIndex.getInstance().processValues(
        JSImplicitElementsIndex.INDEX_ID,
        key,
        null,
        (virtualFile, value) -> {
          implicitElementProxies.add(Pair.create(virtualFile, value));
          return true;
        },
        scope
      );
    }

    for (Pair<VirtualFile, Collection<JSImplicitElementsIndex.JSElementProxy>> pair : implicitElementProxies) {
      final VirtualFile virtualFile = pair.first;
      final Collection<JSImplicitElementsIndex.JSElementProxy> value = pair.second;

      final PsiFile psiFile = PsiManager.getInstance(project).findFile(virtualFile);
      // Files without PSI or rejected by the processor are skipped whole.
      if (psiFile == null || !processor.acceptsFile(psiFile)) continue;

      for (JSImplicitElementsIndex.JSElementProxy proxy : value) {
        JSOffsetBasedImplicitElement element = proxy.toOffsetBasedImplicitElement(psiFile);
        // Only proxies without a user string are offered to the processor.
        if (element.getUserString() == null && !processor.process(element)) return false;
      }
    }
    return true;
  }

  /**
   * Receives elements from the class resolver, routes core library elements to a separate
   * collector and filters the rest. Elements sit in the list until checkElements hands them out.
   */
  private static class JSSymbolCollector implements Processor<JSPsiElementBase> {
    @NotNull
    private final List<PsiElement> myCollectedElements;
    @Nullable
    private Set<PsiElement> myCheckedElements;
    /**
     * Starts as the set passed to the constructor and is stored as is, so later merges add to that
     * same set.
     */
    private Set<? super PsiElement> myProcessedElements;
    private final boolean myIncludeTypeOnlyContextSymbols;
    @Nullable
    private final JSCoreLibraryElementsCollector<Void> myCoreLibraryElementsCollector;

    JSSymbolCollector(@NotNull Set<? super PsiElement> alreadyProcessed,
                      boolean includeTypeOnlyContextSymbols, @NotNull PsiElement context) {
      myIncludeTypeOnlyContextSymbols = includeTypeOnlyContextSymbols;
      myCoreLibraryElementsCollector = new JSCoreLibraryElementsCollector<>(context);
      myCollectedElements = new ArrayList<>();
      myProcessedElements = alreadyProcessed;
    }

    @Override
    public boolean process(JSPsiElementBase element) {
      // Core library elements bypass the filtering and deduplication below and are kept only in
      // the library collector.
      if (myCoreLibraryElementsCollector != null && myCoreLibraryElementsCollector.isLibraryElement(element)) {
        myCoreLibraryElementsCollector.addElement(element, null);
        return true;
      }
      // Merging lazily makes an element already passed out by qualified name invisible to the
      // later by-name phase, so the processor sees it once.
      if (myCheckedElements != null) {
        if (myProcessedElements == null) {
          myProcessedElements = myCheckedElements;
        }
        else {
          myProcessedElements.addAll(myCheckedElements);
        }
        myCheckedElements = null;
      }
      // Function expressions and decorators are never collected; TypeScript interfaces are
      // collected only when type-only context symbols are included.
      if (!(element instanceof JSFunctionExpression) && !(element instanceof ES6Decorator) &&
          (myIncludeTypeOnlyContextSymbols  || !(element instanceof TypeScriptInterface))) {
        if (myProcessedElements == null || !myProcessedElements.contains(element)) {
          myCollectedElements.add(element);
        }
      }
      return true;
    }

    /**
     * Passes each collected element and each core library element to the consumer once, even if it
     * was collected several times.
     */
    public void checkElements(@NotNull Consumer<? super PsiElement> consumer) {
      final Collection<? extends PsiElement> coreElements = myCoreLibraryElementsCollector == null
                                  ? Collections.emptySet() : myCoreLibraryElementsCollector.getElements();
      // Sized for both sources so the set does not grow while filling.
      final Set<PsiElement> elements = new THashSet<>(myCollectedElements.size() + coreElements.size());
      Consumer<PsiElement> elementConsumer = e -> {
        if (elements.add(e)) {
          consumer.accept(e);
        }
      };

      myCollectedElements.forEach(elementConsumer);
      coreElements.forEach(elementConsumer);

      // Saved so the next process call can treat these as already processed; core library elements
      // are not cleared and are offered again on a later call.
      myCheckedElements = elements;
      myCollectedElements.clear();
    }
  }

}
