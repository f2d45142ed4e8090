package com.jetbrains.php.refactoring.move.member;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.usageView.UsageInfo;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocRef;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Moves static members (fields, constants, methods) of a class to another class and points their usages there. */
public final class PhpMoveMemberProcessor {
  private PhpMoveMemberProcessor() {
  }

  /** The usages of the members everywhere. */
  public static Collection<UsageInfo> findUsages(List<? extends PhpClassMember> members) {
    List<UsageInfo> usages = new ArrayList<>();
    for (PhpClassMember member : members) {
      for (PsiReference reference : ReferencesSearch.search(member).findAll()) usages.add(new UsageInfo(reference.getElement()));
    }
    return usages;
  }

  /**
   * Copies each member into the target class, makes the usages name the target class, and deletes the members from the
   * source class; gives the members as they stand in the target class.
   */
  public static Collection<PsiElement> performRefactoring(Project project, Collection<UsageInfo> usages, List<? extends PhpClassMember> members,
                                                          PhpClass targetClass, PhpClass sourceClass) {
    List<PsiElement> moved = new ArrayList<>();
    for (PhpClassMember member : members) {
      // A member that stands directly in the class is copied alone. Otherwise its parent
      // statement, which may list several fields or constants, is copied.
      PsiElement declaration = PsiTreeUtil.getParentOfType(member, PhpPsiElement.class, true) instanceof PhpClass ? member : member.getParent();
      PsiElement declarationCopy = declaration.copy();
      if (declaration != member) {
        // The original and copied members are matched by position. In the copy, every member
        // except the one being moved is removed, so moving B out of "const A = 1, B = 2;" inserts
        // "const B = 2;".
        List<PhpClassMember> originals = new ArrayList<>(PsiTreeUtil.findChildrenOfType(declaration, member.getClass()));
        List<PhpClassMember> copies = new ArrayList<>(PsiTreeUtil.findChildrenOfType(declarationCopy, member.getClass()));
        for (int i = 0; i < copies.size() && i < originals.size(); i++) {
          if (originals.get(i) != member) PhpCodeEditUtil.removeStatementWithDelivery(copies.get(i), com.jetbrains.php.lang.lexer.PhpTokenTypes.opCOMMA);
        }
      }
      PsiElement inserted = PhpCodeEditUtil.insertClassMember(targetClass, declarationCopy);
      PhpClassMember copy = PsiTreeUtil.findChildOfType(inserted, member.getClass(), false);
      // If no member of that class is found in the inserted element, the inserted element itself
      // is recorded.
      moved.add(copy != null ? copy : inserted);
    }
    for (UsageInfo usage : usages) {
      PsiElement element = usage.getElement();
      // Only qualified references such as Foo::bar have their class part rewritten; other usages
      // stay as they are.
      if (element instanceof MemberReference && ((MemberReference)element).getClassReference() != null) {
        String className = importClassAndGetName((PhpPsiElement)element, moved, targetClass.getFQN());
        PsiElement classReference = PhpPsiElementFactory.createClassReference(project, className);
        ((MemberReference)element).getClassReference().replace(classReference);
      }
    }
    // The originals are deleted only after every usage has been rewritten, while usage elements
    // inside them are still valid.
    for (PhpClassMember member : members) {
      PhpCodeEditUtil.removeStatementWithDelivery(member, com.jetbrains.php.lang.lexer.PhpTokenTypes.opCOMMA);
    }
    return moved;
  }

  /**
   * How the class is named where the element stands: {@code self} inside the class or the moved members, else its name as
   * the element's scope sees it (short when imported or in the same namespace, else fully qualified).
   */
  public static String importClassAndGetName(PhpPsiElement element, Collection<? extends PsiElement> movedElements, String classFqn) {
    PhpClass containingClass = PsiTreeUtil.getParentOfType(element, PhpClass.class);
    // Inside the target class the members are named through self.
    if (containingClass != null && PhpLangUtil.equalsClassNames(containingClass.getFQN(), classFqn)) return "self";
    for (PsiElement moved : movedElements) {
      // A usage inside a moved copy is already in the target class, so it also uses self.
      if (PsiTreeUtil.isAncestor(moved, element, false)) return "self";
    }
    PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(element);
    // With no scope for a use statement, the fully qualified name is used.
    return scope == null ? classFqn : PhpCodeInsightUtil.createQualifiedName(scope, classFqn);
  }

  /** Replaces the text of the doc reference up to the offset (within it) with the new text. */
  public static void replaceDocReferenceToOffset(Project project, PhpDocRef reference, String newText, int offset) {
    // The offset is clamped to the reference's length, so a larger offset replaces the whole text.
    // "Foo::bar" with "\A\B" and offset 3 gives "\A\B::bar".
    String text = newText + reference.getText().substring(Math.min(offset, reference.getTextLength()));
    reference.replace(PhpPsiElementFactory.createPhpDocRef(project, text));
  }
}
