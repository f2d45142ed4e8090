// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.stubs.JSNamespaceMembersIndex;
import com.intellij.lang.javascript.psi.stubs.JSQualifiedElementIndex;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Finds declarations by qualified name in the stub indexes. */
public abstract class JSClassResolver {
  private static final JSClassResolver ourInstance = new JSClassResolver() {
    @Override
    public PsiElement findClassByQName(String link, PsiElement context) {
      return doFindClassByQName(link, GlobalSearchScope.allScope(context.getProject()), false);
    }

    @Override
    protected PsiElement doFindClassByQName(String link, GlobalSearchScope searchScope, boolean allowFileLocalSymbols) {
      List<JSClass> classes = findClassesByQName(link, searchScope);
      return classes.isEmpty() ? null : classes.get(0);
    }
  };

  /** Which local (file-private) members a lookup by name takes. */
  public abstract static class IncludeLocalMembersOptions {
    public static final IncludeLocalMembersOptions ALL = new IncludeLocalMembersOptions() {
      @Override
      public GlobalSearchScope getScopeForGlobalSymbolIndex(String name, GlobalSearchScope scope) {
        return scope;
      }

      @Override
      public GlobalSearchScope getScopeForSymbolQualifiedNamesIndex(String name, GlobalSearchScope scope) {
        return scope;
      }
    };

    /** The global symbols of the scope, and the local ones of the file only. */
    public static IncludeLocalMembersOptions inFile(PsiFile file) {
      return new IncludeLocalMembersOptions() {
        @Override
        public GlobalSearchScope getScopeForGlobalSymbolIndex(String name, GlobalSearchScope scope) {
          return scope;
        }

        @Override
        public GlobalSearchScope getScopeForSymbolQualifiedNamesIndex(String name, GlobalSearchScope scope) {
          return file == null || file.getVirtualFile() == null ? null : GlobalSearchScope.fileScope(file).intersectWith(scope);
        }
      };
    }

    /** The scope to look for global symbols in; null to look in none. */
    public abstract GlobalSearchScope getScopeForGlobalSymbolIndex(String name, GlobalSearchScope scope);

    /** The scope to look for local symbols by qualified name in; null to look in none. */
    public abstract GlobalSearchScope getScopeForSymbolQualifiedNamesIndex(String name, GlobalSearchScope scope);
  }

  public static JSClassResolver getInstance() {
    return ourInstance;
  }

  public abstract PsiElement findClassByQName(String link, PsiElement context);

  protected abstract PsiElement doFindClassByQName(String link, GlobalSearchScope searchScope, boolean allowFileLocalSymbols);

  /** Hands the declarations of the qualified name in the scope to the processor; false when it stopped. */
  public boolean processElementByQName(String qName, GlobalSearchScope scope, Project project, Processor<? super JSQualifiedNamedElement> processor) {
    return StubIndex.getInstance().processElements(JSQualifiedElementIndex.KEY, qName, project, scope, JSQualifiedNamedElement.class, processor);
  }

  public Collection<JSQualifiedNamedElement> findElementsByQName(String qName, GlobalSearchScope scope, Project project) {
    CommonProcessors.CollectProcessor<JSQualifiedNamedElement> processor = new CommonProcessors.CollectProcessor<>();
    processElementByQName(qName, scope, project, processor);
    return processor.getResults();
  }

  public List<JSClass> findClassesByQName(String qName, GlobalSearchScope scope) {
    List<JSClass> classes = new ArrayList<>();
    processElementByQName(qName, scope, scope.getProject(), element -> {
      if (element instanceof JSClass) classes.add((JSClass)element);
      return true;
    });
    return classes;
  }

  /** The declarations in the namespace of the qualified name. */
  public Collection<JSPsiElementBase> findNamespaceMembers(String qName, GlobalSearchScope scope) {
    List<JSPsiElementBase> members = new ArrayList<>();
    StubIndex.getInstance().processElements(JSNamespaceMembersIndex.KEY, qName, scope.getProject(), scope, JSElement.class, element -> {
      if (element instanceof JSPsiElementBase) members.add((JSPsiElementBase)element);
      return true;
    });
    return members;
  }

  /** Hands the declarations of the qualified name, local ones as the options allow, to the processor. */
  public boolean processElementsByQNameIncludingImplicit(String qName, GlobalSearchScope scope, IncludeLocalMembersOptions includeLocalMembers,
                                                         Processor<? super JSPsiElementBase> processor) {
    GlobalSearchScope globalScope = includeLocalMembers.getScopeForGlobalSymbolIndex(qName, scope);
    if (globalScope == null) return true;
    return processElementByQName(qName, globalScope, globalScope.getProject(), processor::process);
  }

  /** Hands the declarations of the name in the index to the processor. */
  public static boolean processElementsByNameIncludingImplicit(String name, GlobalSearchScope scope, boolean onlyTypes,
                                                               StubIndexKey<String, JSElement> indexKey, Processor<? super JSPsiElementBase> processor) {
    return StubIndex.getInstance().processElements(indexKey, name, scope.getProject(), scope, JSElement.class,
                                                   element -> !(element instanceof JSPsiElementBase) || processor.process((JSPsiElementBase)element));
  }
}
