package com.intellij.lang.javascript.ecmascript6;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.javascript.JSFunctionWithSubstitutor;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.psi.JSClassExpression;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.TypeScriptJSXFileType;
import com.intellij.lang.javascript.frameworks.commonjs.CommonJSUtil;
import com.intellij.lang.javascript.frameworks.modules.JSModulePattern;
import com.intellij.lang.javascript.frameworks.modules.JSPathMappingsUtil;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptArrayType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCallSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptParenthesizedType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeMember;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeOperator;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptUnionOrIntersectionType;
import com.intellij.lang.javascript.psi.ecma6.impl.JSLocalImplicitElementImpl;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.ecmal4.JSSuperExpression;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSContextResolver;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSSimpleTypeProcessor;
import com.intellij.lang.javascript.psi.resolve.JSTypeResolveResult;
import com.intellij.lang.javascript.psi.resolve.accessibility.TypeScriptModuleAccessibilityChecker;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.TypeScriptExternalModuleIndex;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSImportType;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.lang.javascript.psi.types.JSTypeComparingContextService;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.types.TypeScriptGenericThisTypeImpl;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeMemberParser;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveType;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.lang.typescript.resolve.TypeScriptClassResolver;
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService;
import com.intellij.lang.typescript.tsconfig.TypeScriptFileImportsResolver;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.search.DelegatingGlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PathUtil;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.IdFilter;
import com.intellij.util.io.URLUtil;

import gnu.trove.THashSet;

import java.io.File;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"HardCodedStringLiteral", "UnresolvedPropertyKey"})
public final class TypeScriptUtil {
  // Both plain and JSX TypeScript file types; isTypeScriptFile tests a file against each entry.
  public static final FileType[] TYPESCRIPT_FILE_TYPES_ARRAY = new FileType[]{TypeScriptFileType.INSTANCE, TypeScriptJSXFileType.INSTANCE};
  public static final Collection<FileType> TYPESCRIPT_FILE_TYPES = ContainerUtil.newArrayList(TYPESCRIPT_FILE_TYPES_ARRAY);
  public static final String TYPESCRIPT_FILE_EXTENSION = ".ts";
  public static final String TYPESCRIPT_JSX_FILE_EXTENSION = ".tsx";
  // Source-file suffixes only; a ".d.ts" name also ends with ".ts", so code that needs to tell the
  // two apart must test the declaration suffix separately.
  public static final String[] TYPESCRIPT_EXTENSIONS_WITHOUT_DTS = {TYPESCRIPT_FILE_EXTENSION, TYPESCRIPT_JSX_FILE_EXTENSION};
  public static final String TYPESCRIPT_DECLARATIONS_FILE_EXTENSION = ".d.ts";
  // The declaration suffix is listed first, so a suffix match that walks this array in order sees
  // ".d.ts" before the shorter ".ts" that would also match.
  public static final String[] TYPESCRIPT_EXTENSIONS = {TYPESCRIPT_DECLARATIONS_FILE_EXTENSION, TYPESCRIPT_FILE_EXTENSION, TYPESCRIPT_JSX_FILE_EXTENSION};
  // Prefix stripped from bundled library file names by getLibraryName, e.g. "lib.es2015.d.ts"
  // gives "es2015".
  public static final String LIB_PREFIX = "lib.";
  public static final String[] TYPESCRIPT_DECLARATIONS_FILE_EXTENSIONS = {TYPESCRIPT_DECLARATIONS_FILE_EXTENSION};
  // Directory located by getTypeScriptCompilerFolderFile, either as a classpath resource or as a
  // sibling of the plugin's jar directory.
  public static final String COMPILER_DIRECTORY_NAME = "jsLanguageServicesImpl";
  // Returns null for every element that is not an interface, so a single call both tests and
  // casts.
  public static final Function<PsiElement, TypeScriptInterface> TYPESCRIPT_INTERFACE_FILTER =
    element -> element instanceof TypeScriptInterface ? (TypeScriptInterface)element : null;

  public static final String TYPINGS = "typings";
  public static final String TS_CONFIG = "tsconfig";
  public static final String TYPES = "types";
  public static final String EXTERNAL = "external";

  // Hierarchy processor for callers that only care about instance-side classes: implementers write
  // the three-argument method and the default five-argument overload adapts it.
  @FunctionalInterface
  public interface JSClassHierarchyProcessor extends JSClassUtils.JSClassHierarchyProcessor {
    boolean process(@NotNull JSClass klass, @NotNull JSTypeSubstitutor substitutor, boolean indirectly);

    @Override
    default boolean process(@NotNull JSClass klass,
                            @NotNull JSTypeSubstitutor substitutor,
                            boolean indirectly,
                            boolean isStaticContext,
                            int inheritanceDepth) {
      // Static-context visits are skipped but answered with true, so the hierarchy walk keeps
      // going; inheritanceDepth is never passed on.
      if (isStaticContext) {
        return true;
      }
      return process(klass, substitutor, indirectly);
    }
  }

  // Breadth-first search up the superclass chain that returns the constructors of the nearest
  // TypeScript class declaring any, else that class's indirect super constructors. For example, if
  // A extends B and only B declares constructor(x), querying A returns B's constructor. An empty
  // list means no constructor was found anywhere on the chain.
  @NotNull
  public static Collection<JSFunctionWithSubstitutor> resolveConstructorFunctions(@NotNull TypeScriptClass clazz, @Nullable PsiElement methodExpression) {
    Set<JSClass> visitedClasses = new THashSet<>();
    Queue<JSClass> classQueue = new ArrayDeque<>();
    if (methodExpression != null) {
      PsiElement parent = methodExpression.getParent();
      // When a call site is given, it must be a new expression or sit directly inside one; a plain
      // call like `A()` yields no constructors.
      if (!(methodExpression instanceof JSNewExpression) && !(parent instanceof JSNewExpression)) {
        return ContainerUtil.emptyList();
      }
    }
    classQueue.add(clazz);
    while (!classQueue.isEmpty()) {
      JSClass rawClass = classQueue.poll();

      // A non-TypeScript superclass is dropped without queuing its own supers, so the search does
      // not continue past it.
      if (!(rawClass instanceof TypeScriptClass)) {
        continue;
      }

      TypeScriptClass currentClass = (TypeScriptClass)rawClass;

      // The visited set stops the loop when an extends cycle leads back to a class already seen.
      if (!visitedClasses.add(currentClass)) {
        continue;
      }

      final TypeScriptFunction[] constructors = currentClass.getConstructors();

      // Explicit constructors win over anything inherited, and the search stops at the first class
      // that has them.
      if (constructors.length > 0) {
        return ContainerUtil.map(constructors, JSPsiImplUtils.TO_FUNCTION_WITH_SUBSTITUTOR);
      }

      // Checked before queuing supers, so a class whose indirect super constructors are known
      // never triggers a further walk up its hierarchy.
      final Collection<JSFunction> indirectConstructors = currentClass.getIndirectSuperConstructors();
      if (!indirectConstructors.isEmpty()) {
        return ContainerUtil.map(indirectConstructors, JSPsiImplUtils.TO_FUNCTION_WITH_SUBSTITUTOR);
      }

      // All direct superclasses are queued, so several supers are searched level by level in the
      // order getSuperClasses returns them.
      Collections.addAll(classQueue, currentClass.getSuperClasses());
    }

    return ContainerUtil.emptyList();
  }

  // Resolves a reference path relative to the given file, caching results per file. The cache is a
  // concurrent map stored as a cached value that is dropped when the file or the VFS structure
  // changes, so moved or created files are picked up again.
  @Nullable
  public static VirtualFile findFileByReferencePath(@NotNull PsiFile file, @NotNull String referencePath) {
    @SuppressWarnings("unchecked") ConcurrentMap<String, Object> refPathToVirtualFile =
      (ConcurrentMap<String, Object>)CachedValuesManager.getCachedValue(file, () -> {
        ConcurrentMap<String, Object> result = new ConcurrentHashMap<>();
        return CachedValueProvider.Result.create(result, file, VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS);
      });

    // Null here means the path has not been computed yet; a computed miss is stored as
    // ObjectUtils.NULL instead.
    Object value = refPathToVirtualFile.get(referencePath);
    if (value == null) {
      VirtualFile result = calcFileByReferencePath(file.getProject(), file.getVirtualFile(), referencePath);
      // Storing the sentinel for a miss lets later lookups of an unresolvable path skip the
      // directory walk; getValue turns the sentinel back into null.
      refPathToVirtualFile.put(referencePath, result == null ? ObjectUtils.NULL : result);
      return result;
    }
    return getValue(value);
  }

  @Nullable
  private static VirtualFile getValue(@NotNull Object object) {
    if (object instanceof VirtualFile) {
      return (VirtualFile)object;
    }
    return null;
  }

  @Nullable
  public static VirtualFile calcFileByReferencePath(Project project, @Nullable VirtualFile virtualFile, @NotNull String referencePath) {
    if (virtualFile == null) return null;
    VirtualFile result = null;

    referencePath = referencePath.replace('\\', '/');
    VirtualFile dir = virtualFile.getParent();

    if (referencePath.startsWith(".")) { //relative, get only from current directory
      if (dir != null) {
        result = getFileByRelativePath(referencePath, dir);
      }
    }
    else {
      //ts: like amd code, absolute path from project root
      //first - try to search from contentRoot

      final ProjectRootManager rootManager = ProjectRootManager.getInstance(project);
      // May be null when the file lies outside every content root; findForContentRoot then walks
      // up to the top of the local file system.
      final VirtualFile contentRoot = rootManager.getFileIndex().getContentRootForFile(virtualFile, true);

      // Example: for /p/src/a.ts with content root /p, a reference "lib/x" is tried in /p/src,
      // then /p, then / (the content root's parent), and no further.
      VirtualFile imported = findForContentRoot(referencePath, contentRoot, dir);
      if (imported == null) {
        //try to search in all contents

        for (VirtualFile contentRoot1 : rootManager.getContentRoots()) {
          // The root already searched above is skipped.
          if (!contentRoot1.equals(contentRoot)) {
            // Starting at the root itself means only that root and its parent directory are tried
            // for other content roots.
            imported = findForContentRoot(referencePath, contentRoot1, contentRoot1);
            if (imported != null) {
              break;
            }
          }
        }
      }

      result = imported;
    }
    return result;
  }

  @Nullable
  private static VirtualFile findForContentRoot(@NotNull String referencePath, VirtualFile contentRoot, VirtualFile startFrom) {
    VirtualFile imported = null;
    VirtualFile contentRootParent = contentRoot != null ? contentRoot.getParent() : null;
    while (imported == null && startFrom != null && startFrom.isInLocalFileSystem()) {
      imported = getFileByRelativePath(referencePath, startFrom);
      // The check runs after the lookup, so the content root's parent directory is itself searched
      // before the loop stops.
      if (contentRootParent != null && startFrom.equals(contentRootParent)) {
        break;
      }
      startFrom = startFrom.getParent();
    }
    return imported;
  }

  // Tries candidate files in a fixed order. For "foo" it tries foo (unless it is a directory),
  // foo.ts, foo.d.ts, then foo.tsx. For a path with a JS extension such as "foo.js" it tries
  // foo.ts, foo.d.ts and foo.tsx first, and the literal foo.js last, so TypeScript sources shadow
  // compiled output next to them.
  private static VirtualFile getFileByRelativePath(@NotNull String referencePath, VirtualFile currentParent) {
    boolean isJs = TypeScriptFileImportsResolver.hasJsExtension(referencePath);
    String original = referencePath;

    VirtualFile imported = null;
    if (isJs) {
      referencePath = FileUtil.getNameWithoutExtension(referencePath);
    }
    else {
      imported = currentParent.findFileByRelativePath(referencePath);
    }

    // A directory with the exact name does not count as a match, so "lib" can still resolve to
    // lib.ts next to a lib folder.
    if (imported == null || imported.isDirectory()) {
      imported = currentParent.findFileByRelativePath(referencePath + TYPESCRIPT_FILE_EXTENSION);
    }

    if (imported == null) {
      imported = currentParent.findFileByRelativePath(referencePath + TYPESCRIPT_DECLARATIONS_FILE_EXTENSION);
    }

    if (imported == null) {
      imported = currentParent.findFileByRelativePath(referencePath + TYPESCRIPT_JSX_FILE_EXTENSION);
    }

    if (imported == null && isJs) {
      imported = currentParent.findFileByRelativePath(original);
    }
    return imported;
  }

  // Finds ambient external module declarations, such as declare module "foo", whose quoted name
  // matches the import text. The text is unescaped, wrapped in double quotes and unified before
  // the qualified-name lookup, so it must match the index key format. Only non-augmentation
  // modules count. Requires read access.
  public static ResolveResult @NotNull [] findExternalModule(@NotNull PsiFile refFile, @NotNull String unquotedEscapedModuleText) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    String quoted = StringUtil.wrapWithDoubleQuote(JSStringUtil.unescapeStringLiteralValue(unquotedEscapedModuleText));
    String unifiedName = CommonJSUtil.unifyModuleName(quoted);

    // The reference file is both the resolve context and the node_modules anchor, so declarations
    // inside node_modules of unrelated project folders are not found.
    GlobalSearchScope scope = createScopeWithFilterByNodeModules(refFile, refFile);

    Collection<JSQualifiedNamedElement> modules =
      TypeScriptClassResolver.getInstance().findGlobalElementsByQName(refFile.getProject(), unifiedName, scope);

    if (!modules.isEmpty()) {
      List<ResolveResult> result = new ArrayList<>();
      for (JSNamedElement module : modules) {
        if (module instanceof TypeScriptModule && !((TypeScriptModule)module).isAugmentation()) {
          result.add(new JSResolveResult(module));
        }
      }

      if (!ContainerUtil.isEmpty(result)) {
        return result.toArray(ResolveResult.EMPTY_ARRAY);
      }
    }

    return ResolveResult.EMPTY_ARRAY;
  }

  public static ResolveResult[] findPatternBasedExternalModule(@NotNull PsiFile refFile,
                                                               @NotNull String unquotedEscapedModuleName,
                                                               @NotNull Project project) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    String unquotedModuleName = JSStringUtil.unescapeStringLiteralValue(unquotedEscapedModuleName);
    Collection<TypeScriptModule> patternExternalModules = getAllPatternExternalModules(project, refFile);
    List<JSModulePattern> patterns = ContainerUtil.map(
      patternExternalModules,
      module -> JSPathMappingsUtil.createPatternForString(

        StringUtil.unquoteString(module.getExternalModuleText()), false));

    Pair<JSModulePattern, String> path =
      JSPathMappingsUtil.findMaxElementByPaths(unquotedModuleName, patterns);

    if (path != null && path.getFirst() != null) {
      Collection<ResolveResult> resultPatternModules = new ArrayList<>();
      String pattern = StringUtil.wrapWithDoubleQuote(path.getFirst().getPattern());
      for (TypeScriptModule module : patternExternalModules) {
        if (pattern.equals(module.getExternalModuleText())) {
          resultPatternModules.add(new JSResolveResult(module));
        }
      }

      return resultPatternModules.toArray(ResolveResult.EMPTY_ARRAY);
    }

    return ResolveResult.EMPTY_ARRAY;
  }

  // Regular, pattern and augmentation modules are stored under the index keys "reg", "pat" and
  // "aug" of the same stub index; all three lookups use the node_modules-filtered scope.
  public static Collection<TypeScriptModule> getAllRegularExternalModules(Project project, @NotNull PsiElement owner) {
    return StubIndex.getElements(TypeScriptExternalModuleIndex.KEY, "reg", project,
                                 createScopeWithFilterByNodeModules(owner, owner), TypeScriptModule.class);
  }

  // Combines the context's resolve scope with the node_modules filter anchored at
  // excludeNodeModules, which may differ from the context, as getAllAugmentationModules shows.
  @NotNull
  public static GlobalSearchScope createScopeWithFilterByNodeModules(@NotNull PsiElement context, @NotNull PsiElement excludeNodeModules) {
    return createFilterByNodeModuleScope(JSResolveUtil.getResolveScope(context), excludeNodeModules);
  }

  public static Collection<TypeScriptModule> getAllPatternExternalModules(Project project, @NotNull PsiElement owner) {
    return StubIndex.getElements(TypeScriptExternalModuleIndex.KEY, "pat", project,
                                 createScopeWithFilterByNodeModules(owner, owner), TypeScriptModule.class);
  }

  // Lists module augmentations visible from the context. Besides the node_modules scope anchored
  // at the augmented module, results are restricted by file id to what the TypeScript config
  // service allows for the context's file. When the context has no virtual file, every id passes.
  public static Collection<TypeScriptModule> getAllAugmentationModules(@NotNull Project project,
                                                                       @NotNull PsiElement context,
                                                                       @NotNull PsiElement module) {
    final VirtualFile file = PsiUtilCore.getVirtualFile(context);
    final TypeScriptConfigService service = TypeScriptConfigService.Provider.get(project);
    final TypeScriptConfigService.IntPredicate predicate = file != null ? service.getFilterId(file) : el -> true;
    final GlobalSearchScope searchScope = createScopeWithFilterByNodeModules(context, module);
    final IdFilter filter = new IdFilter() {
      @Override
      public boolean containsFileId(int id) {
        return predicate.contains(id);
      }
    };

    return StubIndex
      .getElements(TypeScriptExternalModuleIndex.KEY, "aug", project, searchScope, filter, TypeScriptModule.class);
  }

  // Collects every class the hierarchy walk reports, in visit order; consiederImplements controls
  // whether implemented interfaces are walked as well.
  @NotNull
  public static Collection<JSClass> getNonStrictParents(@NotNull JSClass klass, final boolean consiederImplements) {
    final Collection<JSClass> result = new ArrayList<>();
    JSClassUtils.processClassesInHierarchy(
      klass, consiederImplements, (klass1, substitute, fromImplements) -> {
        result.add(klass1);
        return true;
      });
    return result;
  }

  // Turns an internal "module:" name into quoted module text: "module:foo" becomes "\"foo\"", and
  // text that is already double-quoted is kept. Names without the prefix give null.
  @Contract("null->null")
  public static String convertToExternalModuleText(@Nullable String unifiedModuleName) {
    if (unifiedModuleName == null) return null;

    if (unifiedModuleName.startsWith("module:")) {
      String sub = unifiedModuleName.substring("module:".length());
      return JSStringUtil.isDoubleQuotedString(sub) ? sub : StringUtil.wrapWithDoubleQuote(sub);
    }

    return null;
  }

  // Resolves a type name at the context and adds the classes it reaches. Type aliases are followed
  // to their targets, and results that are not classes are ignored. visitedAliases is shared
  // across the recursion with resolveAliasToClass so alias cycles end.
  public static void resolveNameToClassesOverAliases(@Nullable final String name,
                                                     @NotNull final PsiElement context,
                                                     @NotNull final Collection<JSClass> resultCollection,
                                                     Collection<JSClass> visitedAliases) {
    if (StringUtil.isEmpty(name)) return;

    final JSTypeResolveResult result = TypeScriptImportHandler.getInstance().resolveTypeName(name, context);
    for (PsiElement element : result.getElements()) {
      if (!(element instanceof JSClass)) {
        continue;
      }

      if (element instanceof TypeScriptTypeAlias) {
        resolveAliasToClass((TypeScriptTypeAlias)element, resultCollection, visitedAliases);
      }
      else {
        resultCollection.add((JSClass)element);
      }
    }
  }

  // An alias is followed only when it names a single type without type arguments. For example,
  // `type A = B` resolves B in the alias's own scope, while `type A = B<string>` or `type A = B |
  // C` adds the alias itself. In a cycle such as `type A = B; type B = A`, the second visit of A
  // returns without adding anything.
  public static void resolveAliasToClass(@NotNull final TypeScriptTypeAlias alias,
                                         @NotNull final Collection<JSClass> resultCollection,
                                         @Nullable Collection<JSClass> visitedAliases) {

    final JSTypeDeclaration typeDeclaration = alias.getTypeDeclaration();
    if (typeDeclaration instanceof TypeScriptSingleType && !hasTypeArguments((TypeScriptSingleType)typeDeclaration)) {
      // Created lazily so top-level callers may pass null and still get cycle protection.
      if (visitedAliases == null) {
        visitedAliases = new HashSet<>();
      }

      if (!visitedAliases.add(alias)) return;

      final TypeScriptSingleType singleType = (TypeScriptSingleType)typeDeclaration;
      resolveNameToClassesOverAliases(singleType.getQualifiedTypeName(), alias, resultCollection, visitedAliases);
      return;
    }

    resultCollection.add(alias);
  }

  private static boolean hasTypeArguments(@NotNull TypeScriptSingleType singleType) {
    return singleType.getTypeArguments().length > 0;
  }

  @NotNull
  public static Iterable<JSNamedElement> getNamedMembers(@NotNull JSClass klass) {
    Iterable<? extends JSElement> members = klass.getMembers();
    List<JSNamedElement> namedElements = new ArrayList<>();
    for (JSElement element : members) {
      if (element instanceof JSNamedElement) {
        namedElements.add((JSNamedElement)element);
      }
    }
    return namedElements;
  }

  // Rewrites a type written inside parentClass as seen from surroundClass by applying the generic
  // arguments surroundClass supplies. The type is returned unchanged when either class is missing
  // or surroundClass is not TypeScript.
  @NotNull
  public static JSType applyGenericsToType(@NotNull JSType typeInParentClass,
                                           @Nullable JSClass surroundClass,
                                           @Nullable JSClass parentClass) {
    if (parentClass == null || surroundClass == null || !DialectDetector.isTypeScript(surroundClass)) {
      return typeInParentClass;
    }

    return TypeScriptGenericTypesEvaluator.processClassWithGenericArguments(surroundClass, ContainerUtil.emptyList(), parentClass, typeInParentClass);
  }

  @NotNull
  public static String buildParameterTypeListStringWithApplyingGenerics(final TypeScriptFunction function,
                                                                        @Nullable final PsiElement surroundClass) {
    final JSClass classOfContext = JSResolveUtil.getClassOfContext(function);
    if (classOfContext != null) {
      final TypeScriptTypeParameterList list = function.getTypeParameterList();
      if (list != null) {
        final String join = StringUtil.join(list.getTypeParameters(), parameter -> {
          JSType jsType = TypeScriptGenericTypesEvaluator.buildGenericParameterDeclaration(parameter);
          if (surroundClass instanceof JSClass) {
            jsType = applyGenericsToType(jsType, (JSClass)surroundClass, classOfContext);
          }
          return jsType.getTypeText(JSType.TypeTextFormat.CODE);
        }, ", ");
        return StringUtil.isEmpty(join) ? "" : "<" + join + ">";
      }
    }

    return "";

  }

  @NotNull
  public static Map<TypeScriptMemberInfo, JSClass> getUnimplementedMembers(@NotNull final JSClass jsClass, boolean includeOptionalForImplements) {
    Map<TypeScriptMemberInfo, JSClass> infos = getMemberInfos(jsClass, includeOptionalForImplements);
    if (infos.isEmpty()) return new LinkedHashMap<>();

    final Map<TypeScriptMemberInfo, JSClass> result = new LinkedHashMap<>();
    infos.forEach((cur, curClass) -> {
      if (cur.getKind() == TypeScriptMemberInfo.Kind.UNIMPLEMENTED) {
        result.put(cur, curClass);
      }
    });

    return result;
  }

  @NotNull
  public static Map<TypeScriptMemberInfo, JSClass> getMemberInfos(@NotNull final JSClass jsClass, boolean includeOptional) {
    final Collection<JSClass> implementedInterfaces = new ArrayList<>();
    final Map<JSClass, JSTypeSubstitutor> typeSubstitutors = new HashMap<>();
    JSClassUtils.processClassesInHierarchy(
      jsClass, true, (klass, substitute, fromImplements) -> {
        if ((includeOptional || fromImplements || TypeScriptPsiUtil.isAbstractElement(klass)) && klass != jsClass) {
          implementedInterfaces.add(klass);
        }
        typeSubstitutors.put(klass, substitute);
        return true;
      });

    // Shared by every this-type rewrite below, so member types from different interfaces point at
    // the same class type.
    JSTypeSource source = JSTypeSourceFactory.createTypeSource(jsClass, DialectDetector.isTypeScript(jsClass));

    Map<TypeScriptMemberInfo, JSClass> membersToImplement = new LinkedHashMap<>();
    for (JSClass implementedInterface : implementedInterfaces) {
      fillUnimplementedInterfaceMembers(jsClass, implementedInterface, membersToImplement, typeSubstitutors, source, includeOptional);
    }

    return membersToImplement;
  }

  // Checks one base class or interface against the class and records its failing members. The
  // class's record type is built once, and each base member is tested against it. A failure is
  // recorded only when the merged Object type does not supply the member either, so an interface
  // that redeclares toString() does not demand an implementation. Members equivalent to ones
  // already recorded from an earlier interface are reported only once.
  private static void fillUnimplementedInterfaceMembers(@NotNull JSClass jsClass,
                                                        @NotNull JSClass implementedInterface,
                                                        @NotNull Map<TypeScriptMemberInfo, JSClass> membersToImplement,
                                                        @NotNull Map<JSClass, JSTypeSubstitutor> typeSubstitutors,
                                                        @NotNull JSTypeSource source,
                                                        boolean includeOptional) {
    List<TypeScriptMemberInfo> implementedMembers = getImplementedMembers(jsClass, implementedInterface, typeSubstitutors);
    if (implementedMembers.isEmpty()) return;

    JSRecordType classType = TypeScriptTypeParser.buildTypeFromClass(jsClass, false, true, TypeScriptPsiUtil.isAbstractElement(jsClass), false);
    // Polymorphic this types are rebound to the class being checked so the class's members and the
    // interface's members compare against the same this.
    classType = (JSRecordType)classType.transformTypeHierarchy((Function<JSType, JSType>)type -> replaceThisType(type, jsClass, source));
    JSRecordType objectType = null;

    for (TypeScriptMemberInfo implementedMember : implementedMembers) {
      boolean memberIsAlreadyAdded = false;
      for (TypeScriptMemberInfo member : membersToImplement.keySet()) {
        if (member.getMember() != null && member.getMember().isEquivalentTo(implementedMember.getMember(), null, true)) {
          memberIsAlreadyAdded = true;
          break;
        }
      }
      // Example: when two implemented interfaces both declare foo(): void, only the first
      // interface processed is recorded for it.
      if (memberIsAlreadyAdded) continue;

      // With includeOptional, optional properties are made required so that missing ones are
      // reported as UNIMPLEMENTED instead of being accepted by getImplementationError.
      JSRecordType.TypeMember typeMember = includeOptional ? overrideOptionalFlagForTypeMember(implementedMember.getMember())
                                                           : implementedMember.getMember();
      typeMember = typeMember == null ? null : typeMember.copyTypeHierarchy((Function<JSType, JSType>)type -> replaceThisType(type, jsClass, source));

      final ProcessingContext context = JSTypeComparingContextService.createProcessingContextWithCallEnvironment(jsClass);
      TypeScriptMemberInfo.Kind implementationError = getImplementationError(typeMember, classType, context);
      if (implementationError != null) {
        // The Object type is built at most once per call and only when some member fails, merging
        // the members of every Object class found for the class.
        if (objectType == null) {
          final List<JSClass> objectClasses = TypeScriptClassResolver.getInstance().findObjectClasses(jsClass);
          for (JSClass objectClass : objectClasses) {
            final JSRecordType currentObjectType = TypeScriptTypeParser.buildTypeFromClass(objectClass, false, false, false, false);
            if (objectType == null) {
              objectType = currentObjectType;
            }
            else {
              final List<JSRecordType.TypeMember> objectTypeMembers =
                ContainerUtil.concat(objectType.getTypeMembers(), currentObjectType.getTypeMembers());
              objectType = new JSRecordTypeImpl(objectType.getSource(), objectTypeMembers);
            }
          }
          // An empty record keeps the second check meaningful when no Object class exists: every
          // failing member is then recorded.
          if (objectType == null) objectType = new JSRecordTypeImpl(source, Collections.emptyList());
        }
        TypeScriptMemberInfo.Kind errorForObjectMember = getImplementationError(typeMember, objectType, context);
        if (errorForObjectMember != null) {
          // Either check calling the member incompatible makes the recorded kind INCOMPATIBLE;
          // otherwise the info is kept as getImplementedMembers created it.
          if (implementationError == TypeScriptMemberInfo.Kind.INCOMPATIBLE ||
              errorForObjectMember == TypeScriptMemberInfo.Kind.INCOMPATIBLE) {
            implementedMember = TypeScriptMemberInfo.create(implementedMember.getMember(),
                                                            implementedMember.getElement(), TypeScriptMemberInfo.Kind.INCOMPATIBLE);
          }
          membersToImplement.put(implementedMember, implementedInterface);
        }
      }
    }
  }

  // Decides whether the class type satisfies one base member; null means it does. For a property,
  // a missing required member is UNIMPLEMENTED. An optional class property for a required base one
  // is INCOMPATIBLE, and so is a type the base type cannot accept; e.g. base `x: number` against
  // class `x: string`. Index signatures are matched by kind and compared by member type. Any other
  // member kind, or a null member, is reported as UNIMPLEMENTED.
  @Nullable
  private static TypeScriptMemberInfo.Kind getImplementationError(@Nullable JSRecordType.TypeMember baseMember,
                                                                  @NotNull JSRecordType inheritedClassType,
                                                                  @NotNull ProcessingContext context) {
    if (baseMember instanceof JSRecordType.PropertySignature) {
      final JSRecordType.PropertySignature inheritedSignature =
        inheritedClassType.findPropertySignature(((JSRecordType.PropertySignature)baseMember).getMemberName());

      final boolean isBaseOptional = ((JSRecordType.PropertySignature)baseMember).isOptional();
      if (inheritedSignature == null) return isBaseOptional ? null : TypeScriptMemberInfo.Kind.UNIMPLEMENTED;
      // A constructor parameter property with a default value shows up as optional but is counted
      // as present, so `constructor(public x = 1)` satisfies `x: number`.
      if (inheritedSignature.isOptional() && !isInitializedParameterProperty(inheritedSignature) && !isBaseOptional) {
        return TypeScriptMemberInfo.Kind.INCOMPATIBLE;
      }
      final JSType type = ((JSRecordType.PropertySignature)baseMember).getJSType();
      // A base property with no declared type accepts any implementation.
      if (type == null) return null;
      return type.isDirectlyAssignableType(inheritedSignature.getJSType(), context) ? null : TypeScriptMemberInfo.Kind.INCOMPATIBLE;
    }
    else if (baseMember instanceof JSRecordType.IndexSignature) {
      final JSRecordType.IndexSignature inheritedIndexer =
        inheritedClassType.findIndexer(((JSRecordType.IndexSignature)baseMember).getIndexSignatureKind());
      if (inheritedIndexer == null) return TypeScriptMemberInfo.Kind.UNIMPLEMENTED;
      return ((JSRecordType.IndexSignature)baseMember).getMemberType().isDirectlyAssignableType(inheritedIndexer.getMemberType(), context)
             ? null
             : TypeScriptMemberInfo.Kind.INCOMPATIBLE;
    }
    return TypeScriptMemberInfo.Kind.UNIMPLEMENTED;
  }

  // True only for constructor parameters declared as fields that have an initializer.
  private static boolean isInitializedParameterProperty(@NotNull JSRecordType.PropertySignature signature) {
    final PsiElement element = signature.getMemberSource().getSingleElement();
    if (element instanceof JSParameter && TypeScriptPsiUtil.isFieldParameter((JSParameter)element)) {
      return ((JSParameter)element).getInitializerOrStub() != null;
    }
    return false;
  }

  // Lists the members a base type declares, paired with elements to anchor them. Interface body
  // members are parsed directly. Class members are built with the substitutor recorded for that
  // class during the hierarchy walk. For a type alias, foreign generic parameters are first
  // resolved through the extends relation; only its property signatures are used, each given an
  // implicit local element as anchor. Any other kind of class yields an empty list.
  @NotNull
  private static List<TypeScriptMemberInfo> getImplementedMembers(@NotNull JSClass jsClass,
                                                                  @NotNull JSClass implementedInterface,
                                                                  @NotNull Map<JSClass, JSTypeSubstitutor> typeSubstitutors) {
    List<TypeScriptMemberInfo> implementedMembers = new ArrayList<>();
    if (implementedInterface instanceof TypeScriptInterface) {
      final TypeScriptObjectType body = ((TypeScriptInterface)implementedInterface).getBody();
      if (body == null) return implementedMembers;
      for (TypeScriptTypeMember typeMember : body.getTypeMembers()) {
        final JSRecordType.TypeMember interfaceTypeMember = TypeScriptTypeMemberParser.buildTypeMember(typeMember);
        if (interfaceTypeMember != null) {
          implementedMembers.add(TypeScriptMemberInfo.create(interfaceTypeMember, typeMember));
        }
      }
    }
    else if (implementedInterface instanceof TypeScriptClass) {
      JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(implementedInterface, true);
      for (JSNamedElement classMember : getNamedMembers(implementedInterface)) {
        JSRecordType.TypeMember member =
          TypeScriptTypeMemberParser.buildTypeMemberFromElement(implementedInterface, classMember, false, typeSource,
                                                                typeSubstitutors.get(implementedInterface));

        if (member != null) {
          implementedMembers.add(TypeScriptMemberInfo.create(member, classMember));
        }
      }
    }
    else if (implementedInterface instanceof TypeScriptTypeAlias) {
      JSType typeDeclaration = ((TypeScriptTypeAlias)implementedInterface).getParsedTypeDeclaration();
      if (typeDeclaration != null) {
        // Example: `type T<X> = { v: X }` implemented as T<string> needs X replaced before v's
        // type can be compared with the class.
        if (JSTypeUtils.hasForeignGenericParameter(typeDeclaration)) {
          JSTypeSubstitutor substitutor =
            TypeScriptGenericTypesEvaluator.getTypeSubstitutorForExtendClass(jsClass, implementedInterface);
          typeDeclaration = JSTypeUtils.applyGenericArguments(typeDeclaration, substitutor);
        }

        JSRecordType recordType = typeDeclaration.asRecordType();
        for (JSRecordType.TypeMember member : recordType.getTypeMembers()) {
          if (member instanceof JSRecordType.PropertySignature) {
            String name = ((JSRecordType.PropertySignature)member).getMemberName();
            JSType type = ((JSRecordType.PropertySignature)member).getJSType();

            implementedMembers
              .add(TypeScriptMemberInfo.create(member,
                                               new JSLocalImplicitElementImpl(name, type, implementedInterface, JSImplicitElement.Type.Property)));
          }
        }
      }
    }
    return implementedMembers;
  }

  // Only generic this types are changed: they are rebound to the class's named type, or to a class
  // expression's structural type when it has no qualified name. Other types, and unnamed classes
  // that are not expressions, come back unchanged.
  private static JSType replaceThisType(JSType type, JSClass jsClass, JSTypeSource source) {
    if (type instanceof TypeScriptGenericThisTypeImpl) {
      String name = jsClass.getQualifiedName();
      if (name != null) {
        return new TypeScriptGenericThisTypeImpl(type.getSource(), JSNamedTypeFactory.createType(name, source, JSTypeContext.INSTANCE));
      }
      else if (jsClass instanceof JSClassExpression) {
        return new TypeScriptGenericThisTypeImpl(type.getSource(), TypeScriptTypeParser.buildTypeFromClass(jsClass, false));
      }
    }
    return type;
  }

  @NotNull
  private static JSRecordType.TypeMember overrideOptionalFlagForTypeMember(JSRecordType.TypeMember member) {
    if (member instanceof JSRecordType.PropertySignature) {
      JSRecordType.PropertySignature propertySignature = (JSRecordType.PropertySignature)member;
      if (propertySignature.isOptional()) {
        return new JSRecordTypeImpl.PropertySignatureImpl(propertySignature.getMemberName(), propertySignature.getJSType(), false,
                                                          propertySignature.isConst(), propertySignature.getMemberSource());
      }
    }
    return member;
  }


  // Any function counts except call signatures.
  public static boolean isTypeScriptMethod(PsiElement element) {
    return element instanceof JSFunction && !(element instanceof TypeScriptCallSignature);
  }

  // Property signatures and variables, which includes class fields, count as properties.
  public static boolean isTypeScriptProperty(PsiElement element) {
    return element instanceof TypeScriptPropertySignature || element instanceof JSVariable;
  }


  @NotNull
  public static String getShortestTypeNameInContext(@NotNull String name, @NotNull PsiElement context) {
    final JSType type = JSNamedType.createType(name, JSTypeSourceFactory.createTypeSource(context), JSContext.INSTANCE);
    return getShortestTypeNameInContext(type, context);
  }

  @NotNull
  public static String getShortestTypeNameInContext(@NotNull JSType type, @Nullable final PsiElement context) {
    type = JSCompositeTypeImpl.optimizeTypeIfComposite(JSTypeUtils.getValuableType(type));
    if (!(type instanceof JSNamedType) || context == null || type instanceof JSPrimitiveType) {
      return type.getTypeText(JSType.TypeTextFormat.CODE);
    }

    final String text = type.getResolvedTypeText();
    return getShortestTypeNameInContextForQualifiedName(context, text);
  }

  @NotNull
  public static String getShortestTypeNameInContextForQualifiedName(@NotNull PsiElement context, @NotNull String startQName) {
    JSQualifiedName name = JSQualifiedNameImpl.fromQualifiedName(startQName);
    // A single-segment name has nothing to shorten.
    if (name.getParent() == null) return startQName;
    JSQualifiedName current = name;
    String result = null;
    String qName = null;
    String lastName = null;
    boolean hasNonIdentifiers = false;

    // The loop ends when the segments run out or the resolved text matches the starting name.
    while (current != null && (StringUtil.isEmpty(result) || !StringUtil.equals(startQName, result))) {
      String currentName = current.getName();
      if (hasAmbientExternalModuleInQName(currentName)) {
        break;
      }

      if (qName == null) {
        qName = currentName;
      }
      else if (StringUtil.isJavaIdentifier(lastName)) {
        qName = currentName + "." + qName;
      }
      else {
        hasNonIdentifiers = true;
        qName = currentName + "[\"" + qName + "\"]";
      }

      lastName = currentName;
      result = TypeScriptImportHandler.getInstance().getQualifiedNameResolvedType(qName, context);
      current = current.getParent();
    }

    // A bracketed name is returned even without a matching resolution; otherwise only a verified
    // match replaces the original text.
    if (result != null && (StringUtil.equals(startQName, result) || hasNonIdentifiers)) {
      return qName;
    }
    else {
      return startQName;
    }
  }

  // Recognises the internal prefix used for ambient external module segments in qualified names.
  public static boolean hasAmbientExternalModuleInQName(@Nullable final String value) {
    return value != null && value.startsWith("module:");
  }

  @NotNull
  public static JSType getBaseTypeOfEnumLiteralType(@NotNull JSResolvableType type) {
    final String text = type.getResolvedTypeText();

    JSQualifiedNameImpl name = JSQualifiedNameImpl.fromQualifiedName(text);
    final JSQualifiedName parent = name.getParent();
    if (parent != null) {
      final String qualifiedName = parent.getQualifiedName();
      final JSType type1 = JSNamedType.createType(qualifiedName, type.getSource(), JSTypeContext.INSTANCE);
      return type1;
    }
    return type;
  }

  @NotNull
  public static File getTypeScriptExternalFolderFile() {
    return new File(getTypeScriptCompilerFolderFile(), "external");
  }

  @NotNull
  public static File getTypeScriptCompilerFolderFile() throws RuntimeException {
    try {
      final String jarPath = PathUtil.getJarPathForClass(TypeScriptUtil.class);
      if (!jarPath.endsWith(".jar")) {
        final URL resource = TypeScriptUtil.class.getClassLoader().getResource(COMPILER_DIRECTORY_NAME);
        if (resource == null) {
          throw new RuntimeException("Cannot find file compiler implementation");
        }

        return new File(URLUtil.decode(resource.getPath()));
      }
      else {
        File jarFile = new File(jarPath);
        if (jarFile.isFile()) {
          File pluginBaseDir = jarFile.getParentFile().getParentFile();
          return new File(pluginBaseDir, COMPILER_DIRECTORY_NAME);
        }
        else {
          throw new RuntimeException("jar file cannot be null");
        }
      }
    } catch(Exception e) {
      throw new RuntimeException(e.getMessage(), e);
    }

  }

  // Strictness of a reference depends only on its qualifier.
  public static boolean resolveIsStrict(@NotNull JSReferenceExpression node) {
    return isStrictResolveQualifier(node.getQualifier());
  }

  // A qualifier counts as strict when it is absent, is this inside a class, or is super with a
  // class context. It also counts when any resolve result of a reference qualifier is a module, an
  // import statement, an ES6 binding or alias, or a file. Otherwise the qualifier's type decides
  // through isStrictType.
  public static boolean isStrictResolveQualifier(@Nullable JSExpression qualifier) {
    if (isValidThisQualifier(qualifier) || isValidSuperQualifier(qualifier) || qualifier == null) {
      return true;
    }
    else if (qualifier instanceof JSReferenceExpression) {
      final ResolveResult[] results = ((JSReferenceExpression)qualifier).multiResolve(false);
      for (ResolveResult result : results) {
        final PsiElement resolve = result.getElement();

        if (resolve instanceof TypeScriptModule ||
            resolve instanceof TypeScriptImportStatement ||
            resolve instanceof ES6ImportedBinding ||
            resolve instanceof ES6ImportSpecifierAlias ||
            resolve instanceof JSFile) {
          return true;
        }
      }
    }

    JSType jsType = JSResolveUtil.getExpressionJSType(qualifier);
    if (isStrictType(jsType)) {
      //isStrictType returns true for import types
      return !isImportType(jsType) || isStrictType(jsType.substitute());
    }

    return false;
  }

  // Only JSImportType instances count; a null type gives false.
  public static boolean isImportType(@Nullable JSType jsType) {
    return jsType instanceof JSImportType;
  }

  public static boolean isValidSuperQualifier(JSExpression qualifier) {
    return qualifier instanceof JSSuperExpression && JSResolveUtil.getClassOfContext(qualifier) != null;
  }

  public static boolean isValidThisQualifier(JSExpression qualifier) {
    // The this must sit in a class context, not in a plain function or at top level.
    return qualifier instanceof JSThisExpression && JSContextResolver.findContextElement(qualifier) instanceof JSClass;
  }

  // Strict types make unresolved members an error; loose or unknown types only warrant a weak
  // warning.
  public static ProblemHighlightType getProblemHighlightTypeForType(@Nullable final JSType type) {
    if (isStrictType(type)) {
      return ProblemHighlightType.GENERIC_ERROR;
    }
    return ProblemHighlightType.WEAK_WARNING;
  }

  // Null, the null type, and any type containing any or another non-strict part are not strict.
  public static boolean isStrictType(@Nullable final JSType jsType) {
    return jsType != null && !JSTypeUtils.hasAnyTypeOrNotStrictType(jsType) && !(jsType instanceof JSNullType);
  }

  // Checks for library directory names in the file's path relative to the project base directory.
  public static boolean isUnderNodeModules(@NotNull VirtualFile file, @NotNull Project project) {
    return JSLibraryUtil.hasDirectoryInPath(file, JSLibraryUtil.LIBRARY_DIR_NAMES, project.getBaseDir());
  }

  public static boolean isDefinitionFile(@NotNull VirtualFile file) {
    return isDefinitionFile(file.getNameSequence());
  }

  // Case-insensitive suffix test for ".d.ts" using an ASCII-only lowercase. For example,
  // "Foo.D.TS" passes. The name must be longer than the suffix, so ".d.ts" alone fails.
  public static boolean isDefinitionFile(@NotNull CharSequence fileName) {
    final int length = fileName.length();
    final int dtslength = TypeScriptUtil.TYPESCRIPT_DECLARATIONS_FILE_EXTENSION.length();
    if (length <= dtslength) return false;

    for (int i = 0; i < dtslength; i++) {
      char ch = fileName.charAt(i + length - dtslength);
      if ('A' <= ch && ch <= 'Z') {
        // Adding 32 turns ASCII 'A'..'Z' into 'a'..'z'; other characters are compared unchanged.
        ch += 32;
      }
      if (ch != TYPESCRIPT_DECLARATIONS_FILE_EXTENSION.charAt(i)) {
        return false;
      }
    }
    return true;
  }

  // Collects the members of the global function type named for the source's file, only for
  // TypeScript sources; otherwise null.
  public static JSRecordType getFunctionTypeMembers(@Nullable PsiElement source) {
    if (source != null && DialectDetector.isTypeScript(source)) {
      return getTypeMembers(source, JSTypeUtils.getFunctionTypeName(source.getContainingFile(), false));
    }
    return null;
  }

  // Merges the members of every accessible global class with the given name into one record,
  // without removing duplicates. Classes declared inside external modules are skipped, as are ones
  // the accessibility checker rejects from the context.
  private static JSRecordType getTypeMembers(@NotNull PsiElement source, @NotNull String className) {
    final List<JSRecordType.TypeMember> members = new ArrayList<>();

    // Searching from the export scope lets the config filter and accessibility check see the
    // module or file the source belongs to.
    PsiElement context = ES6PsiUtil.getNonStrictExportScope(source);
    if (context == null) {
      context = source;
    }
    final Collection<JSQualifiedNamedElement> elements
      = TypeScriptClassResolver.getInstance().findElementsByQNameFilteredByConfig(className, context);
    for (PsiElement aClass : elements) {
      final PsiElement container = ES6PsiUtil.getExportScope(aClass);
      if (aClass instanceof JSClass && container != null && !ES6PsiUtil.isExternalModule(container)) {
        if (TypeScriptModuleAccessibilityChecker.INSTANCE.check(context, aClass) != null) {
          continue;
        }

        final JSRecordType current = TypeScriptTypeParser.buildTypeFromClass((JSClass)aClass, false);
        members.addAll(current.getTypeMembers());
      }
    }

    return new JSRecordTypeImpl(JSTypeSourceFactory.createTypeSource(context, true), members);
  }

  @NotNull
  public static GlobalSearchScope createFilterByNodeModuleScope(@NotNull GlobalSearchScope scope, @NotNull final PsiElement context) {
    // For a file copy, such as one made for completion, the original file supplies the location.
    final PsiElement usePlace = context instanceof PsiFile ? ((PsiFile)context).getOriginalFile() : context;
    final VirtualFile contextFile = PsiUtilCore.getVirtualFile(usePlace);
    final ProjectFileIndex index = ProjectFileIndex.getInstance(usePlace.getProject());

    GlobalSearchScope resultScope = contextFile == null ? scope : new DelegatingGlobalSearchScope(scope) {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        if (!super.contains(file)) return false;

        final VirtualFile currentNodeModules = JSLibraryUtil.findAncestorLibraryDir(file, JSLibraryUtil.NODE_MODULES);
        if (currentNodeModules == null) return true;

        final VirtualFile parentDir = currentNodeModules.getParent();
        final boolean isPartOfProject = index.isInContent(parentDir) || index.isInLibrary(parentDir);
        return !isPartOfProject || VfsUtilCore.isAncestor(parentDir, contextFile, true);
      }
    };

    // JavaScript contexts also lose .ts files under node_modules unless the config service
    // includes them.
    if (!DialectDetector.isTypeScript(usePlace)) {
      resultScope = TypeScriptUtil.excludeTsGlobalDeclarationsFromNodeModules(resultScope, usePlace.getProject());
    }

    return resultScope;
  }

  @Nullable
  public static JSRecordType getTypeAliasRecordTypeForSubstitutor(@NotNull TypeScriptTypeAlias alias, @Nullable JSTypeSubstitutor substitutor) {
    // Instantiates the alias's declared type with the substitutor and views it as a record; null
    // when there is nothing to instantiate.
    final JSType typeToProcess = JSTypeUtils.applyGenericArguments(alias.getParsedTypeDeclaration(), substitutor);
    return typeToProcess == null ? null : typeToProcess.asRecordType();
  }

  public static boolean isDefinitionFile(@Nullable PsiFile file) {
    return file != null && isDefinitionFile(file.getName());
  }

  // Ranks type syntax from tightest to loosest binding: parenthesized 0, single 1, array 2, type
  // operator 3, intersection 4, union 5, function 6. Intersection ranks below union because &
  // binds tighter than | in TypeScript. Any other declaration gets -1.
  public static int getTypePrecedence(@NotNull JSTypeDeclaration declaration) {
    if (declaration instanceof TypeScriptParenthesizedType) {
      return 0;
    }
    if (declaration instanceof TypeScriptSingleType) {
      return 1;
    }
    if (declaration instanceof TypeScriptArrayType) {
      return 2;
    }
    if (declaration instanceof TypeScriptTypeOperator) {
      return 3;
    }
    if (declaration instanceof TypeScriptUnionOrIntersectionType) {
      TypeScriptUnionOrIntersectionType unionOrIntersection = (TypeScriptUnionOrIntersectionType)declaration;
      return unionOrIntersection.isIntersectionType() ? 4 : 5;
    }
    if (declaration instanceof TypeScriptFunctionType) {
      return 6;
    }
    return -1;
  }

  // Maps a function's this type to the element that declares it. A this parameter returns that
  // parameter. A variable initialised with an object literal returns the sole declaration of its
  // declared type, when there is exactly one. Sources that are not type nodes are returned
  // directly, and any other case falls back to the type node itself.
  public static PsiElement evaluateThisFromFunction(TypeScriptFunction function) {
    final JSType thisType = evaluateThisTypeFromFunction(function);
    if (thisType == null) return null;
    PsiElement sourceElement = thisType.getSourceElement();
    if (!(sourceElement instanceof TypeScriptType)) return sourceElement;
    final PsiElement parent = sourceElement.getParent();
    if (parent instanceof JSParameter) return parent;

    if (parent instanceof JSVariable && ((JSVariable)parent).getInitializer() instanceof JSObjectLiteralExpression) {
      final JSType originalType = ((TypeScriptType)sourceElement).getJSType();

      if (originalType instanceof JSResolvableType) {
        Collection<? extends PsiElement> declarations = ((JSResolvableType)originalType).resolveType().getDeclarations();
        if (declarations.size() == 1) {
          return declarations.iterator().next();
        }
      }
      else {
        // A non-resolvable type such as an alias is substituted first so its target can supply the
        // declaration.
        final JSType type = originalType.substitute();
        if (type instanceof JSResolvableType) {
          Collection<? extends PsiElement> declarations = ((JSResolvableType)type).resolveType().getDeclarations();
          if (declarations.size() == 1) {
            return declarations.iterator().next();
          }
        }
      }
    }

    return sourceElement;
  }

  @Nullable
  public static JSType evaluateThisTypeFromFunction(TypeScriptFunction function) {
    final TypeScriptTypeEvaluator evaluator = new TypeScriptTypeEvaluator(new JSEvaluateContext(function.getContainingFile()), new JSSimpleTypeProcessor());
    JSType thisType = evaluator.computeThisType(function);
    if (thisType == null) {
      return null;
    }
    return thisType;
  }

  @NotNull
  public static CharSequence getNameWithoutExtension(@NotNull CharSequence name, @NotNull String extension) {
    CharSequence sequence = name.subSequence(0, name.length() - extension.length());
    return sequence;
  }

  // Decides whether a lib name targets ES2015 or later, ignoring case. "esnext..." passes.
  // Otherwise the text after "es" up to the first dot must be a number: one digit of at least 6,
  // or four digits of at least 2015. For example, "ES2017.Object" passes, while "es5" and the
  // two-digit "es10" do not. Non-numeric text fails to parse, is logged at debug level, and gives
  // false.
  public static boolean isES6LibName(@NotNull String libraryName) {
    libraryName = StringUtil.toLowerCase(libraryName);
    if (libraryName.startsWith("esnext")) return true;
    if (!libraryName.startsWith("es")) return false;
    int indexOfEnd = libraryName.indexOf(".");
    if (indexOfEnd == -1) {
      indexOfEnd = libraryName.length();
    }

    try {
      String index = libraryName.substring(2, indexOfEnd);
      int parsedValue = Integer.parseInt(index);

      if (index.length() == 1 && parsedValue >= 6) return true;
      if (index.length() == 4 && parsedValue >= 2015) return true;
    }
    catch (Exception ex) {
      Logger.getInstance(TypeScriptUtil.class).debug(ex);
    }

    return false;
  }

  @NotNull
  public static GlobalSearchScope excludeTsGlobalDeclarationsFromNodeModules(@NotNull GlobalSearchScope scope, @NotNull final Project project) {
    final TypeScriptConfigService configService = TypeScriptConfigService.Provider.get(project);

    return new DelegatingGlobalSearchScope(scope) {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        if (!super.contains(file)) return false;

        final CharSequence name = file.getNameSequence();
        if (!StringUtil.endsWith(name, TypeScriptUtil.TYPESCRIPT_FILE_EXTENSION)) {
          return true;
        }

        VirtualFile topDirectory = JSLibraryUtil.getLibraryFolder(file, JSLibraryUtil.NODE_MODULES);
        if (topDirectory == null) return true;

        return configService.isImplicitIncludedNodeModulesFile(project, file, topDirectory);
      }
    };
  }

  // Asks the file type manager about each TypeScript file type, so both .ts and .tsx files count.
  public static boolean isTypeScriptFile(@NotNull final VirtualFile file) {
    for (FileType type : TYPESCRIPT_FILE_TYPES_ARRAY) {
      if (FileTypeManager.getInstance().isFileOfType(file, type)) {
        return true;
      }
    }
    return false;
  }

  @NotNull
  public static String getLibraryName(@NotNull String fileName) {
    final int end = fileName.length() - TYPESCRIPT_DECLARATIONS_FILE_EXTENSION.length();
    final int start = LIB_PREFIX.length();

    return "lib.d.ts".equals(fileName) ? fileName : fileName.substring(start, end);
  }
}
