// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

import com.intellij.openapi.application.ApplicationManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The Java side of directories: their packages, and new classes made in them. The stand-in host keeps the packages set and makes no classes. */
public class JavaDirectoryService {
  private final Map<PsiDirectory, PsiPackage> myPackages = new ConcurrentHashMap<>();

  public static JavaDirectoryService getInstance() {
    return ApplicationManager.getApplication().getService(JavaDirectoryService.class);
  }

  public void setPackage(PsiDirectory directory, PsiPackage aPackage) {
    myPackages.put(directory, aPackage);
  }

  public PsiPackage getPackage(PsiDirectory directory) {
    // Null for a directory never passed to setPackage; the platform derives the package from the
    // source roots.
    return myPackages.get(directory);
  }

  public PsiClass createInterface(PsiDirectory dir, String name) throws com.intellij.util.IncorrectOperationException {
    throw new com.intellij.util.IncorrectOperationException("The stand-in host cannot write Java files: " + name);
  }

  public PsiClass createRecord(PsiDirectory dir, String name) throws com.intellij.util.IncorrectOperationException {
    throw new com.intellij.util.IncorrectOperationException("The stand-in host cannot write Java files: " + name);
  }

  public PsiClass createClass(PsiDirectory dir, String name) throws com.intellij.util.IncorrectOperationException {
    throw new com.intellij.util.IncorrectOperationException("The stand-in host cannot write Java files: " + name);
  }
}
