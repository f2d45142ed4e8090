/*
 * Shared state for PHP introduce handlers: it carries the editor, file and project, a physical
 * element and a logical element with its range, and scope and context elements held through smart
 * pointers. The constructor decides whether the source element is replaced and derives the initial
 * value from that. setOccurrences must be called before any occurrence getter, getOccurrencesCount
 * or isInSameContext, because those read the arrays and map that it fills.
 * getElementDeclarationText turns the initial value into the text of the new declaration.
 */
package com.jetbrains.php.refactoring.introduce;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Variable;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Holder used to share things between the handlers.
 */
public final class PhpIntroduceContext {

  private final Project myProject;
  private final Editor myEditor;
  private final PsiFile myFile;
  /**
   * Scope and context are smart pointers so they can be resolved after PSI edits; their getters
   * return null once the element is gone.
   */
  private final SmartPsiElementPointer<PsiElement> myScope;
  private final PsiElement myLogicalElement;
  private final PsiElement myPhysicalElement;
  private final boolean myReplaceSourceElement;
  private final PsiElement myInitValue;
  // nullable
  private final SmartPsiElementPointer<PsiElement> myContext;
  private final TextRange myLogicalElementRange;
  private MultiMap<PsiElement, PsiElement> myOccurrences;
  private PsiElement[] myElementOccurrences;

  public PhpIntroduceContext(Editor editor, PsiElement physicalElement, PsiElement logicalElement, TextRange logicalElementRange,
                             PsiElement scope, PsiElement context, PsiFile file, boolean replaceSourceElement) {
    myEditor = editor;
    myPhysicalElement = physicalElement;
    myLogicalElement = logicalElement;
    // Finds the nearest enclosing assignment of the physical element.
    AssignmentExpression firstAssignmentExpr = (AssignmentExpression)PhpPsiUtil.getParentByCondition(myPhysicalElement, AssignmentExpression.INSTANCEOF);
    PhpPsiElement assignedVariable = firstAssignmentExpr == null ? null : firstAssignmentExpr.getVariable();

    // Replacement needs all three conditions. For `$a = foo();` with `$a` as the physical element,
    // `$a` is a Variable and also the assignment's variable, so the source is replaced and the
    // initial value becomes the assignment's value (`foo()`). For `$b = $a;` with `$a` selected,
    // the assignment's variable is `$b`, so the flag is false.
    myReplaceSourceElement = replaceSourceElement && myPhysicalElement instanceof Variable && assignedVariable == myPhysicalElement;
    myInitValue = myReplaceSourceElement ? firstAssignmentExpr.getValue_2() : myLogicalElement;
    myLogicalElementRange = logicalElementRange;
    myFile = file;
    myProject = file.getProject();
    myScope = SmartPointerManager.createPointer(scope);
    myContext = SmartPointerManager.createPointer(context);
  }

  public void setOccurrences(MultiMap<PsiElement, PsiElement> occurrences) {
    myOccurrences = occurrences;
    Collection<? extends PsiElement> occurrencesList = myOccurrences.values();
    // The map values are flattened into one array, so an element stored under two keys appears
    // twice.
    myElementOccurrences = PsiUtilCore.toPsiElementArray(occurrencesList);
  }

  public PsiElement getLogicalElement() {
    return myLogicalElement;
  }

  public TextRange getLogicalElementRange() {
    return myLogicalElementRange;
  }

  public TextRange getPhysicalElementRange() {
    return myPhysicalElement.getTextRange();
  }

  public PsiElement[] getOccurrences() {
    return myElementOccurrences;
  }

  public PsiElement[] getOccurrencesWithLogicalElement() {
    // Without source replacement, the logical element is appended after the found occurrences.
    return myReplaceSourceElement ? myElementOccurrences : ArrayUtil.append(myElementOccurrences, myLogicalElement);
  }

  public int getOccurrencesCount() {
    // Always counts the logical element as one more, even when source replacement leaves it out of
    // the occurrence array: two stored occurrences give 3.
    return myElementOccurrences.length + 1;
  }

  public boolean isPhysical() {
    // True when the logical element is the physical element itself or lies inside it.
    return PsiTreeUtil.isAncestor(myPhysicalElement, myLogicalElement, false);
  }

  public @Nullable PsiElement getScope() {
    return myScope.getElement();
  }

  public Project getProject() {
    return myProject;
  }

  public Editor getEditor() {
    return myEditor;
  }

  public PsiFile getFile() {
    return myFile;
  }

  public PsiElement getPhysicalElement() {
    return myPhysicalElement;
  }

  public @Nullable PsiElement getContext() {
    return myContext.getElement();
  }

  public String getElementDeclarationText() {
    // A class reference with a resolved FQN becomes that FQN wrapped in single quotes, a PHP
    // string literal, instead of the reference's source text.
    if (myInitValue instanceof ClassReference) {
      String fqn = ((ClassReference)myInitValue).getFQN();
      if (fqn != null) return "'" + fqn + "'";
    }
    // A null initial value yields empty text.
    return myInitValue == null ? "" : myInitValue.getText();
  }

  public boolean isInSameContext() {
    Set<PsiElement> occurrenceContexts = myOccurrences.keySet();
    PsiElement curContext = getContext();
    // A context that was never set or no longer resolves counts as not the same.
    if (curContext == null) return false;
    // With exactly one context key, the answer is whether that key is the current context. No keys
    // gives true, and two or more keys give false.
    if (occurrenceContexts.size() == 1) {
      return occurrenceContexts.contains(curContext);
    }
    else if (occurrenceContexts.size() == 0){
      // for now always true
      return true;
    }
    return false;
  }

  public PsiElement getInitializeValue() {
    return myInitValue;

  }

  public boolean isToReplaceSourceElement() {
    return myReplaceSourceElement;
  }
}
