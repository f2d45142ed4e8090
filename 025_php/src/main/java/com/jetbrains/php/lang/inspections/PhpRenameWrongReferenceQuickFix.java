package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Renames a reference to an undefined member to the declared member whose name is closest to it (a typo fix). */
public final class PhpRenameWrongReferenceQuickFix implements LocalQuickFix {
  private final String myNewName;

  public PhpRenameWrongReferenceQuickFix(String newName) {
    myNewName = newName;
  }

  /**
   * The fixes with a rename fix added when one declared name is close to the reference's name: at most a third of
   * its letters (at least one) differ. Only method references get candidates, from the classes of the reference's
   * object type; with none, or with two equally close, the fixes are returned as they are.
   */
  public static LocalQuickFix[] appendQuickFix(PhpReference reference, LocalQuickFix[] fixes) {
    String name = reference.getName();
    if (name == null || name.isEmpty()) return fixes;
    String best = null;
    // The bound starts one above the allowed distance, so a kept candidate is within it. A
    // 7-letter name allows 7/3 = 2 edits, and a 2-letter name allows 1.
    int bestDistance = Math.max(1, name.length() / 3) + 1;
    boolean tie = false;
    for (String candidate : candidates(reference)) {
      // A name that differs only in case is the same method name in PHP, not a typo.
      if (candidate.equalsIgnoreCase(name)) continue;
      // Both sides are lowercased, so case differences cost nothing.
      int distance = distance(name.toLowerCase(Locale.ROOT), candidate.toLowerCase(Locale.ROOT));
      if (distance < bestDistance) {
        best = candidate;
        bestDistance = distance;
        tie = false;
      }
      else if (distance == bestDistance && best != null && !best.equalsIgnoreCase(candidate)) {
        tie = true;
      }
    }
    return best == null || tie ? fixes : ArrayUtil.append(fixes, new PhpRenameWrongReferenceQuickFix(best));
  }

  private static List<String> candidates(PhpReference reference) {
    List<String> result = new ArrayList<>();
    if (!(reference instanceof MethodReference)) return result;
    PhpExpression object = ((MethodReference)reference).getClassReference();
    if (object == null) return result;
    PhpIndex index = PhpIndex.getInstance(reference.getProject());
    // Every class the object's type may stand for contributes its method names, and duplicates are
    // kept.
    for (String type : object.getGlobalType().getTypes()) {
      for (PhpClass aClass : index.getAnyByFQN(type)) {
        for (Method method : aClass.getMethods()) {
          if (method.getName() != null) result.add(method.getName());
        }
      }
    }
    return result;
  }

  /** The Levenshtein distance: the fewest one-letter insertions, deletions and replacements from a to b. */
  static int distance(String a, String b) {
    int[] previous = new int[b.length() + 1];
    int[] current = new int[b.length() + 1];
    for (int j = 0; j <= b.length(); j++) previous[j] = j;
    for (int i = 1; i <= a.length(); i++) {
      current[0] = i;
      for (int j = 1; j <= b.length(); j++) {
        int replace = previous[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1);
        // This takes the cheapest of replacing, deleting (previous[j]) and inserting (current[j -
        // 1]).
        current[j] = Math.min(replace, Math.min(previous[j], current[j - 1]) + 1);
      }
      int[] swap = previous;
      previous = current;
      current = swap;
    }
    // After the last swap, the final row is in previous.
    return previous[b.length()];
  }

  public String getNewName() {
    return myNewName;
  }

  @Override
  public String getName() {
    return PhpBundle.message("quickfix.rename.reference.to.0", myNewName);
  }

  @Override
  public String getFamilyName() {
    return PhpBundle.message("quickfix.rename.reference.family");
  }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    // The problem element may be a part of the reference, so the search starts at the element
    // itself.
    PhpReference reference = PsiTreeUtil.getParentOfType(element, PhpReference.class, false);
    if (reference != null) reference.handleElementRename(myNewName);
  }
}
