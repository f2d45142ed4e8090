package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.PhpReference;

import org.jetbrains.annotations.Nullable;

/** Types of the mocks PHPUnit builds from a class name; its helper tells the class an argument names. */
public final class PhpUnitMockBuilderTP {
  private PhpUnitMockBuilderTP() {
  }

  /** The signature of the class named by an argument such as {@code Foo::class}; null for any other argument. */
  public static @Nullable String getParameterSignature(@Nullable PsiElement argument) {
    // `class` is matched in any case, as PHP accepts `Foo::CLASS` too.
    if (argument instanceof ClassConstantReference && "class".equalsIgnoreCase(((ClassConstantReference)argument).getName()) &&
        ((ClassConstantReference)argument).getClassReference() instanceof PhpReference) {
      // Returns a signature, not an FQN, so the class is resolved later.
      return ((PhpReference)((ClassConstantReference)argument).getClassReference()).getSignature();
    }
    return null;
  }
}
