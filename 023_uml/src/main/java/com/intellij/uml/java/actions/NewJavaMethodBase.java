/*
 * Lets the user type a whole method or constructor declaration into an input dialog, then parses
 * that text against the selected class and appends the result to it. isConstructor picks both the
 * suggested stub and the category that the parent action enables afterwards.
 */
package com.intellij.uml.java.actions;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramCategory;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;
import com.intellij.uml.java.JavaUmlCategoryManager;

import java.util.function.Supplier;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Creates a method or constructor, written by the user, in the selected class. */
public abstract class NewJavaMethodBase extends NewJavaClassElement {
  protected NewJavaMethodBase(@NotNull Supplier<String> text, @NotNull Supplier<String> description, @Nullable Icon icon) {
    super(text, description, icon);
  }

  public abstract boolean isConstructor();

  /** The help topic of the dialog. */
  public abstract String getHelpRef();

  @Override
  public DiagramCategory getCategory() {
    return isConstructor() ? JavaUmlCategoryManager.CONSTRUCTORS : JavaUmlCategoryManager.METHODS;
  }

  @Override
  public @Nullable Runnable createWriteAction(PsiClass aClass, DiagramBuilder builder) {
    // Example: for a class named Foo, the constructor stub is "public Foo() {}"; otherwise the
    // stub is a void method.
    String initial = isConstructor() ? "public " + aClass.getName() + "() {}" : "public void method() {}";
    // The stub is shown as the dialog's message and the action name as its title. A cancelled or
    // blank answer gives null, so the parent action does nothing.
    String text = Messages.showInputDialog(builder.getProject(), initial, getActionName(), null);
    if (text == null || text.isBlank()) return null;
    return () -> {
      // Parsing happens inside the runnable, so it runs within the command that the parent action
      // performs.
      PsiMethod method = JavaPsiFacade.getInstance(builder.getProject()).getElementFactory().createMethodFromText(text, aClass);
      aClass.add(method);
    };
  }
}
