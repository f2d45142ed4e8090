// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.Collection;
import java.util.Set;

/**
 * Adds types to PHP elements ({@code com.jetbrains.php.typeProvider4}): the type of an element, where it may hold
 * signatures of the provider's own key (a "#" and the key's char before the rest), which the provider completes later.
 */
public interface PhpTypeProvider4 {
  ExtensionPointName<PhpTypeProvider4> EP_NAME = new ExtensionPointName<>("com.jetbrains.php.typeProvider4");

  /** The char of the provider's signatures. */
  char getKey();

  /** The type the provider gives the element; null for none. */
  PhpType getType(PsiElement element);

  /** The types a signature of the provider stands for; null when it knows none. */
  PhpType complete(String expression, Project project);

  /** The elements a signature of the provider stands for. */
  Collection<? extends PhpNamedElement> getBySignature(String expression, Set<String> visited, int depth, Project project);
}
