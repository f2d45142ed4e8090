package com.jetbrains.php.refactoring.changeSignature;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.Method;

/** Whether the signature of a method may be changed. */
public final class PhpChangeSignatureHandler {
  private PhpChangeSignatureHandler() {
  }

  /** Why the signature cannot be changed; null when it can (the method's file may be written). */
  public static String refactorStatus(Project project, Method method) {
    // Only writability is checked; a writable method gives null, that is, no reason.
    return method.isWritable() ? null : PhpBundle.message("refactoring.change.signature.read.only", method.getName());
  }
}
