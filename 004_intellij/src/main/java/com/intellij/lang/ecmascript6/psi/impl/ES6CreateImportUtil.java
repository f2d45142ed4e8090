package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.ecmascript6.resolve.ES6ImportHandler;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.modules.JSImportPlaceInfo;
import com.intellij.lang.javascript.modules.imports.JSImportedElementDescriptor;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Helpers of adding ES6 imports: where symbols to import are looked for, and how an element is imported. */
public final class ES6CreateImportUtil {
  private ES6CreateImportUtil() {
  }

  /**
   * Where the symbols to import at the place are looked for: the resolve scope, with node_modules packages only those
   * the package.json files above the place's file list.
   */
  public static @NotNull GlobalSearchScope createSymbolToImportSearchScope(@NotNull Project project, @NotNull PsiElement place) {
    PsiFile file = place.getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
    GlobalSearchScope scope = JSResolveUtil.getResolveScope(place);
    // A file with no virtual file, e.g. one made in memory, gets the plain resolve scope.
    if (virtualFile == null) return scope;
    // Files that are not JS files pass a null module status.
    JSFile.ModuleStatus status = file instanceof JSFile ? ((JSFile)file).getModuleStatus() : null;
    return new JSNodeModulesHandlerScope(project, virtualFile, scope, status);
  }

  /** The package name a DefinitelyTyped name stands for: {@code scope__name} is {@code @scope/name}. */
  public static @NotNull String convertScopedTypesName(@NotNull String typesName) {
    // Splits at the first "__": "babel__core" gives "@babel/core", "a__b__c" gives "@a/b__c". A
    // name without "__" is returned as is.
    int separator = typesName.indexOf("__");
    return separator < 0 ? typesName : "@" + typesName.substring(0, separator) + "/" + typesName.substring(separator + 2);
  }

  /** Whether the element is exported from an external module other than the place's own. */
  public static boolean isAvailableForImport(@NotNull JSElement element, @NotNull JSImportPlaceInfo placeInfo) {
    // An element whose export scope is the place's own container is not offered, so a module is
    // not offered an import from itself.
    return ES6ImportHandler.isExternalModuleExport(element) && ES6PsiUtil.getExportScope(element) != placeInfo.getContainer();
  }

  /** Whether an export specifier exports something an import can name: it is part of an export declaration. */
  public static boolean isAcceptableExportSpecifier(@NotNull ES6ExportSpecifier specifier) {
    // A specifier without a referenced name can't be imported by name, so it is rejected too.
    return specifier.getDeclaration() != null && specifier.getReferenceName() != null;
  }

  /**
   * How the element is imported from the module file: by name when the module exports it under the name, as the default
   * when it is the module's default export; null when the module does not export it.
   */
  public static @Nullable JSImportedElementDescriptor resolveSymbolInModuleWithName(@NotNull String name, @NotNull JSElement element,
                                                                                   @NotNull PsiElement place, @NotNull JSFile module,
                                                                                   boolean forceTypeImport) {
    // forceTypeImport gives the TYPE prefix instead of IMPORT.
    ES6ImportExportDeclaration.ImportExportPrefixKind kind =
      forceTypeImport ? ES6ImportExportDeclaration.ImportExportPrefixKind.TYPE : ES6ImportExportDeclaration.ImportExportPrefixKind.IMPORT;
    for (PsiElement exported : ES6PsiUtil.getExportedElements(module)) {
      // Identity, not name: only the very element counts.
      if (exported != element) continue;
      // A default export is imported as "default" under the wanted local name, whatever its own
      // name.
      if (exported instanceof JSElementBase && ((JSElementBase)exported).isExportedWithDefault()) {
        return new JSImportedElementDescriptor(name, "default", kind, ES6ImportPsiUtil.ImportExportType.DEFAULT);
      }
      // Otherwise the export must bear the wanted name; the element matches only once, so another
      // name gives null.
      if (name.equals(((JSPsiElementBase)exported).getName())) {
        return new JSImportedElementDescriptor(name, name, kind, ES6ImportPsiUtil.ImportExportType.SPECIFIER);
      }
    }
    return null;
  }
}
