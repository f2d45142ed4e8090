// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

/** A PHP file. */
public interface PhpFile extends PsiFile, PhpScopeHolder {
  @Override
  String getName();

  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpFile(this);
    else visitor.visitFile(this);
  }

  /** The classes, functions and constants the file declares outside functions, by fully qualified name (as callers look them up). */
  default MultiMap<String, PhpNamedElement> getTopLevelDefs() {
    MultiMap<String, PhpNamedElement> defs = MultiMap.create();
    collectTopLevelDefs(this, defs);
    return defs;
  }

  private static void collectTopLevelDefs(PsiElement element, MultiMap<String, PhpNamedElement> defs) {
    for (PsiElement child : element.getChildren()) {
      if (child instanceof PhpClass || child instanceof Function || child instanceof Constant) {
        defs.putValue(((PhpNamedElement)child).getFQN(), (PhpNamedElement)child);
      }
      else collectTopLevelDefs(child, defs);
    }
  }
}
