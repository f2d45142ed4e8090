package com.jetbrains.php.lang.inspections;

import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

/** Checks each scope holder it visits, with its own control flow: the file's top-level code, functions, methods and closures. */
public abstract class PhpScopeHolderVisitor extends PhpElementVisitor {
  /**
   * Each override passes the element on unchanged, so a subclass sees files, functions and methods
   * alike through check().
   */
  @Override
  public void visitPhpFile(PhpFile file) {
    check(file);
  }

  @Override
  public void visitPhpFunction(Function function) {
    check(function);
  }

  @Override
  public void visitPhpMethod(Method method) {
    check(method);
  }

  /**
   * Called once for each visited file, function or method, with that element as the holder.
   */
  protected abstract void check(@NotNull PhpScopeHolder scopeHolder);
}
