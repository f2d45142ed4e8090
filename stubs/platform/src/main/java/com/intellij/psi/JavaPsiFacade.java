// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Finds Java classes and packages by name; the stand-in host knows the classes added to it. */
public class JavaPsiFacade {
  private final Map<String, PsiClass> myClasses = new ConcurrentHashMap<>();

  public JavaPsiFacade(Project project) {
  }

  public static JavaPsiFacade getInstance(Project project) {
    return project.getService(JavaPsiFacade.class);
  }

  public void addClass(PsiClass aClass) {
    myClasses.put(aClass.getQualifiedName(), aClass);
  }

  public PsiElementFactory getElementFactory() {
    return new PsiElementFactory();
  }

  public PsiClass findClass(String qualifiedName, GlobalSearchScope scope) {
    // The scope is ignored here; the platform finds only classes inside it.
    return myClasses.get(qualifiedName);
  }

  /** Whether the file's package is the package. */
  public boolean isInPackage(PsiElement element, PsiPackage aPackage) {
    PsiFile file = element.getContainingFile();
    return file instanceof PsiClassOwner && aPackage.getQualifiedName().equals(((PsiClassOwner)file).getPackageName());
  }
}
