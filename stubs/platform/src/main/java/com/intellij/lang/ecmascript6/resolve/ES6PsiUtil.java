// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.ecmascript6.resolve;

import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclarationPart;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExecutionScope;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The module structure of ES6: what a module exports, and what an import takes from it. */
public final class ES6PsiUtil {
  private ES6PsiUtil() {
  }

  /** Hands on only the elements that are exported. */
  public static class ES6ExportedElementsProcessor implements PsiScopeProcessor {
    private final PsiScopeProcessor myProcessor;

    public ES6ExportedElementsProcessor(PsiScopeProcessor processor) {
      myProcessor = processor;
    }

    @Override
    public boolean execute(PsiElement element, ResolveState state) {
      return !(element instanceof JSPsiElementBase) || !((JSPsiElementBase)element).isExported() || myProcessor.execute(element, state);
    }
  }

  /** The module an element is exported from: the nearest TypeScript module around it, else its file. */
  public static JSElement getExportScope(PsiElement element) {
    for (PsiElement parent = element.getParent(); parent != null; parent = parent.getParent()) {
      if (parent instanceof TypeScriptModule || parent instanceof JSEmbeddedContent) return (JSElement)parent;
      if (parent instanceof JSFile) return (JSFile)parent;
    }
    return null;
  }

  /** The export scope, or the file when there is none. */
  public static PsiElement getNonStrictExportScope(PsiElement element) {
    JSElement scope = getExportScope(element);
    return scope != null ? scope : element.getContainingFile();
  }

  /** Whether the scope is a module of its own: an ES6 module file or an external TypeScript module. */
  public static boolean isExternalModule(PsiElement scope) {
    if (scope instanceof JSFile) return ((JSFile)scope).getModuleStatus() == JSFile.ModuleStatus.ES6;
    return scope instanceof TypeScriptModule && ((TypeScriptModule)scope).isExternal();
  }

  /** The external module the element is in; null when it is in none. */
  public static JSElement findExternalModule(JSElement element) {
    JSElement scope = getExportScope(element);
    return isExternalModule(scope) ? scope : null;
  }

  public static boolean isEmbeddedModule(PsiElement element) {
    return element instanceof JSEmbeddedContent;
  }

  /** The elements the module exports. */
  public static List<PsiElement> getExportedElements(JSExecutionScope module) {
    List<PsiElement> result = new ArrayList<>();
    processExportDeclarationInScope(module, element -> {
      if (element instanceof JSPsiElementBase && ((JSPsiElementBase)element).isExported()) result.add(element);
      return true;
    });
    return result;
  }

  /** Hands the top-level declarations and export assignments of the module to the processor. */
  public static boolean processExportDeclarationInScope(JSExecutionScope module, JSModuleElementsProcessor processor) {
    for (PsiElement child : module.getChildren()) {
      // Only direct children count, so export lists such as export {a} hand on nothing here,
      // unlike the platform.
      if ((child instanceof JSPsiElementBase || child instanceof ES6ExportDefaultAssignment) && !processor.process(child)) return false;
    }
    return true;
  }

  /** The module's default export: an export default assignment, or an element exported as default. */
  public static JSElement findDefaultExport(JSExecutionScope module) {
    for (PsiElement child : module.getChildren()) {
      if (child instanceof ES6ExportDefaultAssignment) return (JSElement)child;
      if (child instanceof JSElementBase && ((JSElementBase)child).isExportedWithDefault()) return (JSElement)child;
    }
    return null;
  }

  /** The elements the module of the specifier's declaration exports under the specifier's name. */
  public static ResolveResult[] resolveSymbolForSpecifier(ES6ImportSpecifier specifier, boolean incompleteCode) {
    List<ResolveResult> results = new ArrayList<>();
    String name = specifier.getReferenceName();
    for (PsiElement module : resolveModules(specifier.getDeclaration())) {
      if (!(module instanceof JSExecutionScope)) continue;
      for (PsiElement element : getExportedElements((JSExecutionScope)module)) {
        if (StringUtil.equals(name, ((JSPsiElementBase)element).getName())) results.add(new JSResolveResult(element));
      }
    }
    return results.toArray(ResolveResult.EMPTY_ARRAY);
  }

  private static Collection<PsiElement> resolveModules(ES6ImportExportDeclaration declaration) {
    ES6FromClause fromClause = declaration == null ? null : declaration.getFromClause();
    return fromClause == null ? List.of() : fromClause.resolveReferencedElements();
  }

  /** What the import parts stand for: the exported elements they import. */
  public static Collection<PsiElement> expandElements(PsiElement place, Set<? extends ES6ImportExportDeclarationPart> parts) {
    Set<PsiElement> result = new LinkedHashSet<>();
    for (ES6ImportExportDeclarationPart part : parts) {
      if (part instanceof ES6ImportSpecifier) {
        for (ResolveResult resolved : resolveSymbolForSpecifier((ES6ImportSpecifier)part, false)) result.add(resolved.getElement());
      }
      else if (part instanceof ES6ImportedBinding) {
        for (PsiElement module : resolveModules(part.getDeclaration())) {
          JSElement defaultExport = module instanceof JSExecutionScope ? findDefaultExport((JSExecutionScope)module) : null;
          if (defaultExport != null) result.add(defaultExport);
        }
      }
    }
    return result;
  }
}
