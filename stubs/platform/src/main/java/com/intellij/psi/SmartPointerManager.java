// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

import com.intellij.openapi.project.Project;

/** Makes pointers that give their element back while it is valid, and null after. */
public class SmartPointerManager {
  public SmartPointerManager(Project project) {
  }

  public static SmartPointerManager getInstance(Project project) {
    return project.getService(SmartPointerManager.class);
  }

  public static <E extends PsiElement> SmartPsiElementPointer<E> createPointer(E element) {
    return () -> element.isValid() ? element : null;
  }

  public <E extends PsiElement> SmartPsiElementPointer<E> createSmartPsiElementPointer(E element) {
    return createPointer(element);
  }
}
