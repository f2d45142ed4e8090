package com.intellij.uml.java.utils;

import com.intellij.psi.PsiAnonymousClass;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassOwner;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMethod;

import org.jetbrains.annotations.Nullable;

/**
 * Views an element as Java PSI. Java elements are their own view; elements of other JVM languages
 * would come as light Java elements, which the Java PSI here already is.
 */
public final class LightElementFacade {
  private LightElementFacade() {
  }

  @Nullable
  public static PsiClassOwner asJavaPsiFile(@Nullable Object element) {
    // Null for anything that is not such PSI, including null.
    return element instanceof PsiClassOwner ? (PsiClassOwner)element : null;
  }

  @Nullable
  public static PsiClass asJavaPsiClass(@Nullable Object element) {
    return element instanceof PsiClass ? (PsiClass)element : null;
  }

  @Nullable
  public static PsiMethod asJavaPsiMethod(@Nullable Object element) {
    return element instanceof PsiMethod ? (PsiMethod)element : null;
  }

  /** The source element a light element stands for; a Java element is its own source. */
  @Nullable
  public static PsiElement asSourcePsi(@Nullable PsiElement element) {
    // Returns the argument unchanged, null included.
    return element;
  }

  public static boolean isJavaPsiClass(@Nullable Object element) {
    return asJavaPsiClass(element) != null;
  }

  public static boolean isJavaPsiAnonymousClass(@Nullable Object element) {
    // Anonymous classes pass isJavaPsiClass too; this tells them apart.
    return element instanceof PsiAnonymousClass;
  }
}
