/*
 * Collects ES6 import candidates for an unresolved name at one place by looking the name up in
 * stub indexes of exported names and default export assignments, adding TypeScript external module
 * declarations whose module text matches it, dropping overload signatures and running each element
 * through one combined filter before wrapping it as a candidate. It also offers candidates taken
 * from existing import declarations elsewhere in the project whose module resolves into
 * node_modules. The constructor fixes the search scope, place filter, accepted package names and
 * module root for one place. Two caches, external modules by name and resolved package.json
 * dependencies, are built on first use and reused by later calls on the same instance.
 */
package com.intellij.lang.javascript.modules.imports.providers;

import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclarationPart;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.ecmascript6.psi.impl.ES6CreateImportUtil;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil;
import com.intellij.lang.ecmascript6.psi.impl.JSNodeModulesHandlerScope;
import com.intellij.lang.ecmascript6.resolve.ES6ImportHandler;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.frameworks.modules.JSModuleFileReferenceSet;
import com.intellij.lang.javascript.modules.JSImportCandidateDescriptor;
import com.intellij.lang.javascript.modules.JSImportPlaceInfo;
import com.intellij.lang.javascript.modules.NodeModuleUtil;
import com.intellij.lang.javascript.modules.imports.ES6ImportCandidate;
import com.intellij.lang.javascript.modules.imports.JSImportCandidate;
import com.intellij.lang.javascript.modules.imports.JSImportCandidatesBase;
import com.intellij.lang.javascript.modules.imports.JSImportExportType;
import com.intellij.lang.javascript.modules.imports.JSImportedElementDescriptor;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.resolve.JSCompletionPlaceFilter;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.ES6DefaultAssignmentModuleIndex;
import com.intellij.lang.javascript.psi.stubs.ES6ExportedNamesIndex;
import com.intellij.lang.javascript.psi.stubs.ES6ImportDeclarationPartIndex;
import com.intellij.lang.javascript.psi.stubs.JSLazyIndexedPackagesIndex;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.lang.typescript.tsconfig.TypeScriptFileExportsImpl;
import com.intellij.lang.typescript.tsconfig.graph.TypeScriptImportGraph;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.CompactVirtualFileSet;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.search.DelegatingGlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Processor;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each instance is bound to one import place, and its caches assume that place and project stay
 * the same across calls.
 */
public class ES6ExportedCandidatesProvider extends JSImportCandidatesBase {
  /**
   * Null until addExternalModuleNames first runs; then maps each unquoted, lowercased external
   * module text to every module declaring it.
   */
  @Nullable
  private MultiMap<String, JSElement> myAllRegularExternalModules;
  /**
   * Null until getResolvedPackageJsonModules first runs; then maps a dependency name to its
   * declaration files and the frozen set of files reachable from them through the import graph.
   */
  @Nullable
  private Map<String, Pair<List<JSFile>, CompactVirtualFileSet>> myResolvedPackageJsonModules;

  /**
   * Combined acceptance test applied to every element before it becomes a candidate, both for
   * index results and for elements behind existing imports.
   */
  @NotNull
  private final Predicate<? super JSElement> myExportedFilter;
  @NotNull
  private final JSCompletionPlaceFilter myPlaceFilter;
  @NotNull
  private final GlobalSearchScope myScope;
  /**
   * Package names the current file may import; an empty set turns off the package check in
   * createCandidate.
   */
  @NotNull
  private final Set<String> myPackageJsonModules;
  /**
   * Limits getProjectImports to files strictly under this directory; null means no such limit.
   */
  @Nullable
  private final VirtualFile myModuleRootDirectory;

  /**
   * Registered factory: builds a fresh provider, and so fresh caches, for each import place.
   */
  public static class MyFactory implements JSImportCandidatesProvider.CandidatesFactory {
    @Nullable
    @Override
    public JSImportCandidatesProvider createProvider(@NotNull JSImportPlaceInfo placeInfo) {
      return new ES6ExportedCandidatesProvider(placeInfo);
    }
  }

  protected ES6ExportedCandidatesProvider(@NotNull JSImportPlaceInfo placeInfo) {
    super(placeInfo);

    PsiElement place = myPlaceInfo.getPlace();
    final Project project = place.getProject();
    final boolean isTypeScriptFile = DialectDetector.isTypeScript(place);
    myPlaceFilter = JSCompletionPlaceFilter.forPlace(place);
    // Three conditions must all hold: non-JSPsiElementBase elements skip the place filter,
    // isAcceptableForImport judges the element in the place's import context, and for TypeScript
    // places the tsconfig accessibility check runs only when needToCheckConfigAccess asks for it,
    // so the containing file is only read in that case.
    myExportedFilter = el -> (!(el instanceof JSPsiElementBase) || myPlaceFilter.isAcceptable((JSPsiElementBase)el))
                             && isAcceptableForImport(placeInfo, placeInfo.importContext(), el) &&
                             (!needToCheckConfigAccess(el, isTypeScriptFile) || TypeScriptConfigService.Provider
                               .isAccessible(project, placeInfo.getFile(), el.getContainingFile().getVirtualFile()));
    // Computed once and shared by both index lookups and by the file acceptance in
    // getResolvedPackageJsonModules.
    myScope = ES6CreateImportUtil.createSymbolToImportSearchScope(project, place);
    myPackageJsonModules = JSNodeModulesHandlerScope.getAcceptableModules(project, placeInfo.getFile());
    myModuleRootDirectory = getRoot(placeInfo);
  }

  /**
   * Builds the dependency map once and stores it even when it is empty, so later calls never
   * resolve modules again.
   */
  @NotNull
  private Map<String, Pair<List<JSFile>, CompactVirtualFileSet>> getResolvedPackageJsonModules() {
    if (myResolvedPackageJsonModules != null) return myResolvedPackageJsonModules;

    PsiElement place = myPlaceInfo.getPlace();
    Map<String, Pair<List<JSFile>, CompactVirtualFileSet>> result = new HashMap<>();
    // Packages starting with "@types" and packages in the lazy list are not resolved at all.
    List<String> toProcess = ContainerUtil
      .filter(myPackageJsonModules, name -> !name.startsWith("@types") && !JSLazyIndexedPackagesIndex.LAZY_PACKAGES.contains(name));
    for (String module : toProcess) {
      Collection<PsiElement> elements = JSFileReferencesUtil.resolveModuleReference(place, module);
      // Only declaration files are kept; a dependency resolving to none of them gets no map entry.
      List<JSFile> tsElements = StreamEx.of(elements).select(JSFile.class).filter(el -> TypeScriptUtil.isDefinitionFile(el)).toList();
      if (!tsElements.isEmpty()) {
        Set<VirtualFile> files = new HashSet<>();
        for (JSFile el : tsElements) {
          VirtualFile virtualFile = el.getVirtualFile();
          // A file without a virtual file adds nothing to the graph, yet it stays in the
          // declaration list used for symbol lookup.
          if (virtualFile == null) continue;
          // The subclass narrows acceptance to myScope so the import graph only walks files the
          // provider can search.
          TypeScriptFileExportsImpl typeScriptFileExports = new TypeScriptFileExportsImpl(place.getProject(), virtualFile) {
            @Override
            protected boolean isAcceptable(@Nullable VirtualFile virtualFile) {
              return super.isAcceptable(virtualFile) && myScope.accept(virtualFile);
            }
          };
          TypeScriptImportGraph graph = new TypeScriptImportGraph(typeScriptFileExports);
          // These nodes let createCandidate find which dependency's typings reach the file that
          // declares an element.
          files.addAll(graph.getNodes());
        }
        // Frozen after filling, since the set is only read from here on.
        CompactVirtualFileSet compactSet = new CompactVirtualFileSet(files);
        compactSet.freeze();
        result.put(module, Pair.create(tsElements, compactSet));
      }
    }
    return myResolvedPackageJsonModules = result;
  }

  /**
   * Always returns true; an invalid place simply yields no candidates.
   */
  @Override
  public boolean processCandidates(@NotNull final String name,
                                   @NotNull JSCandidatesProcessor processor,
                                   boolean forCompletion) {
    final PsiElement place = myPlaceInfo.getPlace();
    if (!place.isValid()) {
      return true;
    }

    final Project project = place.getProject();

    final List<JSElement> candidates = new ArrayList<>();

    // Named exports, default export assignments and external modules all collect into one list
    // before overloads are removed.
    addExportedElements(name, project, myScope, candidates);
    addExportedDefaultAssignmentElements(name, project, myScope, candidates);
    addExternalModuleNames(name, candidates);

    final Collection<JSElement> result = removeOverloads(candidates);

    // The same element can come from more than one lookup, so duplicates are removed after
    // filtering; createCandidate may return null and those results are dropped. The stream is lazy
    // and runs only in the forEach below.
    StreamEx<JSImportCandidate> exported = StreamEx.of(result)
      .filter(myExportedFilter).distinct()
      .map(el -> createCandidate(name, el, place, forCompletion))
      .nonNull();
    // Candidates from existing imports follow the exported ones and are not checked against them
    // for duplicates.
    List<JSImportCandidate> defaultExport = getProjectImports(name);
    Stream.concat(exported, defaultExport.stream()).forEach(processor::processCandidate);
    return true;
  }

  /**
   * An element inside a node module whose package name and original package name are both missing
   * from a non-empty accepted set is not imported directly. A non-TypeScript element or an
   * import/export part is dropped. Otherwise the element is reached through an accepted dependency
   * whose typing graph contains its file: an element in node_modules/foo/x.d.ts whose file is in
   * the graph built for accepted dependency "bar" becomes a candidate importing from "bar".
   */
  @Nullable
  private JSImportCandidate createCandidate(@NotNull String name, @NotNull JSElement el, @NotNull PsiElement place, boolean forCompletion) {
    VirtualFile virtualFile = PsiUtilCore.getVirtualFile(el);
    NodeModuleUtil.NodeModuleStructure moduleStructure =
      virtualFile == null ? null : NodeModuleUtil.getNodeModuleStructure(place.getProject(), virtualFile);
    if (moduleStructure != null && !myPackageJsonModules.isEmpty() &&
        !myPackageJsonModules.contains(moduleStructure.getPackageName()) &&
        !myPackageJsonModules.contains(moduleStructure.getOriginalPackageName())) {
      if (!DialectDetector.isTypeScript(el) || el instanceof ES6ImportExportDeclarationPart) {
        return null;
      }

      Map<String, Pair<List<JSFile>, CompactVirtualFileSet>> modules = getResolvedPackageJsonModules();
      // HashMap iteration order is unspecified, so when several dependencies reach the same file,
      // any one of them may be chosen.
      for (Map.Entry<String, Pair<List<JSFile>, CompactVirtualFileSet>> entry : modules.entrySet()) {
        String moduleName = entry.getKey();
        Pair<List<JSFile>, CompactVirtualFileSet> value = entry.getValue();
        if (!value.second.contains(virtualFile)) continue;
        for (JSFile jsFile : value.first) {
          // The first declaration file that resolves the name decides the imported name, exported
          // name, prefix kind and import type.
          JSImportedElementDescriptor descriptor = ES6CreateImportUtil.resolveSymbolInModuleWithName(name, el, place, jsFile, false);
          if (descriptor != null) {
            // The smart pointer lets getElement follow the element across PSI changes; it may
            // return null once the element is gone.
            final SmartPsiElementPointer<JSElement> pointer = SmartPointerManager.createPointer(el);
            return new JSImportCandidateDescriptor(JSImportCandidate.SourceType.ES6, moduleName, descriptor.getImportedName(),
                                                   descriptor.getExportedName(), descriptor.getImportExportPrefixKind(),
                                                   descriptor.getImportType()) {

              @Nullable
              @Override
              public JSElement getElement() {
                return pointer.getElement();
              }
            };
          }
        }
      }
      // The element's file belongs to no accepted dependency, or no declaration file exposes the
      // name, so no candidate is made.
      return null;
    }

    return new ES6ImportCandidate(name, el, place, myPlaceInfo.importContext(), isUseImport(el, forCompletion));
  }

  /**
   * Returns false only when every one of these holds: the context is not TAG, the call is for
   * completion, the place is not TypeScript and its file is not an ES6 module, and the element
   * lies under a node_modules directory.
   */
  private boolean isUseImport(@NotNull final JSElement el, boolean forCompletion) {
    PsiElement place = myPlaceInfo.getPlace();
    PsiFile file = place.getContainingFile();

    boolean skipNodeModulesImport =
      !DialectDetector.isTypeScript(place) &&
      (!(file instanceof JSFile) || ((JSFile)file).getModuleStatus() != JSFile.ModuleStatus.ES6);

    return
      myPlaceInfo.importContext() == JSImportPlaceInfo.ImportContext.TAG ||
      !forCompletion ||
      !skipNodeModulesImport ||
      !hasNodeModulesInPath(el);
  }

  public void addExportedDefaultAssignmentElements(@NotNull String name,
                                                   final Project project,
                                                   final GlobalSearchScope scope,
                                                   final List<JSElement> candidates) {
    if (myPlaceInfo.importContext() == JSImportPlaceInfo.ImportContext.SPECIFIER) {
      // default export assignments are not collected for export specifiers context
      return;
    }
    // processAll keeps iteration going for every result. A named qualified element behind the
    // assignment is skipped here, an anonymous one is added itself, and any other expression adds
    // the assignment element.
    Processor<JSExportAssignment> assignmentProcessor = CommonProcessors.processAll(given -> {
      final JSExportAssignment toProcess = (JSExportAssignment)given;
      final JSElement expression = toProcess.getStubSafeElement();
      if (expression instanceof JSQualifiedNamedElement) {
        if (expression.getName() == null) {
          candidates.add(expression);
        }
      }
      else {
        candidates.add(toProcess);
      }
    });
    StubIndex
      .getInstance().processElements(ES6DefaultAssignmentModuleIndex.KEY, name, project, scope, JSExportAssignment.class, assignmentProcessor);
  }

  /**
   * Works in two passes: export specifiers are held back until every other result is seen. A
   * specifier is then added only when its module contributed no exported declaration under this
   * name, it is not in the place's own container, and it passes the specifier check. If a module
   * has both an exported declaration and a specifier indexed under the name, only the declaration
   * is added.
   */
  public void addExportedElements(@NotNull String name,
                                  final Project project,
                                  final GlobalSearchScope scope,
                                  final List<JSElement> candidates) {
    final List<ES6ExportSpecifier> exportSpecifiers = new ArrayList<>();
    final Set<PsiElement> scopesWithSpecifierExports = new HashSet<>();
    Processor<JSElement> processor = CommonProcessors.processAll(found -> {
      JSElement toProcess = found;
      if (toProcess instanceof ES6ExportSpecifier) {
        exportSpecifiers.add((ES6ExportSpecifier)toProcess);
        return;
      }
      // Only elements that pass this check are added and can mark their export scope.
      if (ES6CreateImportUtil.isAvailableForImport(toProcess, myPlaceInfo)) {
        candidates.add(toProcess);
        if (toProcess instanceof JSPsiElementBase && ((JSPsiElementBase)toProcess).isExported()) {
          JSElement exportScope = ES6PsiUtil.getExportScope((JSPsiElementBase)toProcess);
          // Only external module scopes are recorded, so specifiers in other scopes are not
          // suppressed by this step.
          if (ES6PsiUtil.isExternalModule(exportScope)) {
            scopesWithSpecifierExports.add(exportScope);
          }
        }
      }
    });
    StubIndex.getInstance().processElements(ES6ExportedNamesIndex.KEY, name, project, scope, JSElement.class, processor);


    for (ES6ExportSpecifier specifier : exportSpecifiers) {
      JSElement container = ES6PsiUtil.getExportScope(specifier);
      if (container != null && !scopesWithSpecifierExports.contains(container) && container != myPlaceInfo.getContainer() &&
          ES6CreateImportUtil.isAcceptableExportSpecifier(specifier)) {
        candidates.add(specifier);
      }
    }
  }

  /**
   * An element without a virtual file counts as outside node_modules.
   */
  private static boolean hasNodeModulesInPath(@NotNull PsiElement element) {
    VirtualFile vFile = PsiUtilCore.getVirtualFile(element);
    return vFile != null && NodeModuleUtil.hasNodeModulesDirInPath(vFile, null);
  }

  /**
   * Returns the union of filtered keys from the exported-names index and, outside the SPECIFIER
   * context, the default-assignment and import-part indexes. This matches processCandidates, which
   * also skips default assignments and existing imports in that context.
   */
  @NotNull
  @Override
  public Set<String> getNames(@NotNull Predicate<String> keyFilter) {
    Set<String> keys;
    PsiElement place = myPlaceInfo.getPlace();
    Project project = place.getProject();
    final Set<String> namedKeys = StubIndex.getInstance().getAllKeys(ES6ExportedNamesIndex.KEY, project).stream().filter(

      keyFilter).collect(Collectors.toSet());
    // Gives cancellation a chance between the potentially large key scans.
    ProgressManager.checkCanceled();
    final Set<String> defaultAssignmentKeys = myPlaceInfo.importContext() == JSImportPlaceInfo.ImportContext.SPECIFIER
                                              ? Collections.emptySet()
                                              : StubIndex.getInstance().getAllKeys(ES6DefaultAssignmentModuleIndex.KEY, project).stream().filter(keyFilter).collect(
                                                Collectors.toSet());
    final Set<String> existingDefaultImportNames = myPlaceInfo.importContext() == JSImportPlaceInfo.ImportContext.SPECIFIER
                                                   ? Collections.emptySet()
                                                   : StubIndex.getInstance().getAllKeys(ES6ImportDeclarationPartIndex.KEY, project).stream().filter(
                                                     keyFilter).collect(Collectors.toSet());
    keys = Stream.concat(Stream.concat(namedKeys.stream(), defaultAssignmentKeys.stream()), existingDefaultImportNames.stream())
      .collect(Collectors.toSet());
    return keys;
  }

  /**
   * Returns false for non-TypeScript places and for external TypeScript module declarations;
   * otherwise true unless the element's file is a CommonJS JSFile.
   */
  public static boolean needToCheckConfigAccess(@NotNull PsiElement el, boolean isTypeScriptFile) {
    if (isTypeScriptFile && el instanceof TypeScriptModule && ((TypeScriptModule)el).isExternal()) return false;
    PsiFile containingFile = el.getContainingFile();
    return isTypeScriptFile && (!(containingFile instanceof JSFile) || !((JSFile)containingFile).isCommonJSModule());
  }

  /**
   * The first matching rule decides. An element in the place's own export scope is rejected. For
   * example, in the BINDING context an element exported with default is accepted, while a plain
   * named export reaches the BINDING branch and is rejected there because it is not a default
   * assignment.
   */
  public static boolean isAcceptableForImport(@NotNull JSImportPlaceInfo placeInfo,
                                              @NotNull JSImportPlaceInfo.ImportContext importContext,
                                              @NotNull JSElement el) {
    JSElement container = ES6PsiUtil.getExportScope(el);
    if (container == placeInfo.getContainer()) return false;

    if (importContext != JSImportPlaceInfo.ImportContext.SPECIFIER &&
        el instanceof TypeScriptModule && ((TypeScriptModule)el).isExternal()) {
      return true;
    }

    // An aliased export specifier is accepted in every context except BINDING.
    if (importContext != JSImportPlaceInfo.ImportContext.BINDING &&
        el instanceof ES6ExportSpecifier && ((ES6ExportSpecifier)el).getAlias() != null) {
      return true;
    }

    // In the SPECIFIER context a declaration must be exported and lie inside an external module.
    if (importContext == JSImportPlaceInfo.ImportContext.SPECIFIER && el instanceof JSPsiElementBase) {
      return ((JSPsiElementBase)el).isExported() && ES6PsiUtil.findExternalModule(el) != null;
    }

    if (importContext == JSImportPlaceInfo.ImportContext.BINDING) {
      if (el instanceof JSElementBase && ((JSElementBase)el).isExportedWithDefault()) {
        return true;
      }

      return el instanceof ES6ExportDefaultAssignment;
    }

    // Unaliased specifiers that fail the specifier check are rejected before the general rule.
    if (el instanceof ES6ExportSpecifier && !ES6CreateImportUtil.isAcceptableExportSpecifier((ES6ExportSpecifier)el)) {
      return false;
    }

    // Export assignments are always accepted; otherwise the SPECIFIER context needs an external
    // module export and other contexts need availability for import.
    return el instanceof JSExportAssignment ||
           (importContext == JSImportPlaceInfo.ImportContext.SPECIFIER ? ES6ImportHandler.isExternalModuleExport(el)
                                                                       : ES6CreateImportUtil.isAvailableForImport(el, placeInfo));
  }

  /**
   * Removes TypeScript functions flagged as overload declarations; every other element passes
   * unchanged.
   */
  @NotNull
  protected Collection<JSElement> removeOverloads(@NotNull Collection<? extends JSElement> candidates) {
    return ContainerUtil.filter(candidates, candidate -> !isOverloadDeclaration(candidate));
  }

  /**
   * Skipped for the BINDING context. Matching ignores case: a name "Lodash" finds a module
   * declared as "lodash". The cache is built from all regular external modules on first call, and
   * modules without module text are skipped.
   */
  private void addExternalModuleNames(@NotNull String name, @NotNull List<JSElement> candidates) {
    if (myPlaceInfo.importContext() == JSImportPlaceInfo.ImportContext.BINDING) {
      return;
    }

    MultiMap<String, JSElement> allRegularExternalModules = myAllRegularExternalModules;
    //noinspection Java8MapApi
    if (allRegularExternalModules == null) {
      allRegularExternalModules = MultiMap.create();
      PsiElement myContext = myPlaceInfo.getPlace();
      for (TypeScriptModule module : TypeScriptUtil.getAllRegularExternalModules(myContext.getProject(), myContext)) {
        String rawName = module.getExternalModuleText();
        if (rawName == null) {
          continue;
        }
        // Module text "'Foo-Bar'" becomes "foo-bar"; the fixed English locale keeps case mapping
        // independent of the default locale, such as the Turkish dotted and dotless i.
        String moduleName = StringUtil.unquoteString(rawName).toLowerCase(Locale.ENGLISH);
        allRegularExternalModules.putValue(moduleName, module);
      }
      myAllRegularExternalModules = allRegularExternalModules;
    }
    // Several modules may share one lowercased name, and all of them are added.
    Collection<JSElement> modulesWithDeclaredNames = allRegularExternalModules.get(name.toLowerCase(Locale.ENGLISH));
    candidates.addAll(modulesWithDeclaredNames);
  }

  private static boolean isOverloadDeclaration(@NotNull JSElement element) {
    return element instanceof TypeScriptFunction && ((TypeScriptFunction)element).isOverloadDeclaration();
  }

  /**
   * Looks for existing import declaration parts bound to the same name in files outside
   * node_modules and under the module root, and returns at most one candidate per import type and
   * module specifier.
   */
  @NotNull
  private List<JSImportCandidate> getProjectImports(@NotNull String referenceName) {
    // can't import default export in specifiers context
    if (myPlaceInfo.importContext() == JSImportPlaceInfo.ImportContext.SPECIFIER) {
      return Collections.emptyList();
    }

    PsiElement node = myPlaceInfo.getPlace();

    // The delegating scope narrows the place's resolve scope without copying it.
    GlobalSearchScope scope = new DelegatingGlobalSearchScope(JSResolveUtil.getResolveScope(node)) {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        return super.contains(file) &&
               !NodeModuleUtil.hasNodeModulesDirInPath(file, null) &&
               (myModuleRootDirectory == null || VfsUtilCore.isAncestor(myModuleRootDirectory, file, true));
      }
    };
    Collection<ES6ImportExportDeclarationPart> elements = StubIndex.getElements(ES6ImportDeclarationPartIndex.KEY,
                                                                                referenceName,
                                                                                node.getProject(),
                                                                                scope,
                                                                                ES6ImportExportDeclarationPart.class);
    if (elements.size() == 0) {
      return Collections.emptyList();
    }

    List<JSImportCandidate> objects = new SmartList<>();
    Set<Pair<JSImportExportType, String>> visited = new HashSet<>();
    for (ES6ImportExportDeclarationPart part : elements) {
      ES6ImportExportDeclaration declaration = part.getDeclaration();
      // An imported binding, as in an import of foo from 'x', counts as DEFAULT; any other part,
      // such as a braced specifier, counts as SPECIFIER.
      JSImportExportType type = part instanceof ES6ImportedBinding ? ES6ImportPsiUtil.ImportExportType.DEFAULT
                                                                   : ES6ImportPsiUtil.ImportExportType.SPECIFIER;
      // The visited set is shared by the whole loop, so a repeated type and module pair yields
      // null and is skipped.
      String text = getModuleNameFromDeclaration(declaration, type, visited);
      if (text == null) continue;

      ContainerUtil.addIfNotNull(objects, createImportCandidateForPart(referenceName, part, declaration, type, text));
    }
    return objects;
  }

  /**
   * Expands the import part to the elements it refers to and keeps any one that is not an
   * overload, passes the exported filter and is a JSPsiElementBase accepted by the place filter.
   * The candidate imports referenceName from the unquoted module text, with no separate exported
   * name.
   */
  @Nullable
  private JSImportCandidate createImportCandidateForPart(@NotNull String referenceName,
                                                         @NotNull ES6ImportExportDeclarationPart element,
                                                         @NotNull ES6ImportExportDeclaration declaration,
                                                         @NotNull JSImportExportType type,
                                                         @NotNull String text) {
    PsiElement node = myPlaceInfo.getPlace();

    ES6ImportExportDeclaration.ImportExportPrefixKind kind = declaration.getImportExportPrefixKind();

    Optional<JSElement> result = StreamEx.of(ES6PsiUtil.expandElements(node, Collections.singleton(element)))
      .select(JSElement.class)
      .filter(el -> !isOverloadDeclaration(el))
      .filter(t -> myExportedFilter.test(t) && t instanceof JSPsiElementBase && myPlaceFilter.isAcceptable((JSPsiElementBase)t))
      .findAny();
    if (result.isPresent()) {
      final SmartPsiElementPointer<JSElement> pointer = SmartPointerManager.createPointer(result.get());

      return new JSImportCandidateDescriptor(JSImportCandidate.SourceType.ES6, StringUtil.unquoteString(text), referenceName, null,
                                             kind, type) {
        @Override
        public JSElement getElement() {
          return pointer.getElement();
        }

        // Every candidate derived from an existing import gets the fixed priority 2.
        @Override
        public int getPriority() {
          return 2;
        }
      };
    }

    return null;
  }

  /**
   * Returns the quoted reference text as written, and the caller unquotes it. Returns null when
   * there is no declaration, from clause or text, when the type and unquoted text pair was already
   * seen, when the specifier is relative such as "./util", or when the first resolved element has
   * no file or lies outside node_modules.
   */
  @Contract("null,_,_->null")
  private static String getModuleNameFromDeclaration(@Nullable ES6ImportExportDeclaration declaration,
                                                     @NotNull JSImportExportType type,
                                                     @NotNull Set<Pair<JSImportExportType, String>> visited) {
    final ES6FromClause fromClause = declaration != null ? declaration.getFromClause() : null;
    if (fromClause == null) return null;
    String text = fromClause.getReferenceText();
    if (text == null) return null;
    String unquoted = StringUtil.unquoteString(text);

    // The pair is marked before resolution, so a module that fails later is still not retried
    // within one call.
    if (!visited.add(Pair.create(type, unquoted)) || JSModuleFileReferenceSet.isRelative(unquoted)) {
      return null;
    }

    Collection<PsiElement> resolvedElements = fromClause.resolveReferencedElements();
    if (resolvedElements.size() == 0) return null;
    // Only the first resolved element decides whether the module lives in node_modules.
    PsiElement item = ContainerUtil.getFirstItem(resolvedElements);
    VirtualFile virtualFile = PsiUtilCore.getVirtualFile(item);

    if (virtualFile == null) return null;
    if (!NodeModuleUtil.hasNodeModulesDirInPath(virtualFile, null)) return null;

    return text;
  }

  /**
   * For a TypeScript place whose tsconfig directory strictly contains the file, that directory is
   * the root; otherwise it falls back to the main module root, which may be null.
   */
  @Nullable
  private static VirtualFile getRoot(@NotNull JSImportPlaceInfo placeInfo) {
    PsiElement place = placeInfo.getPlace();
    if (DialectDetector.isTypeScript(place)) {
      TypeScriptConfig config = TypeScriptConfigUtil.getConfigForPsiFile(place.getContainingFile());
      if (config != null) {
        VirtualFile configDirectory = config.getConfigDirectory();
        if (VfsUtilCore.isAncestor(configDirectory, placeInfo.getFile(), true)) return configDirectory;
      }
    }
    return NodeModuleUtil.getMainModuleRoot(place);
  }
}
