/*
 * A quick fix on a member reference. When invoked, it resolves the reference and swaps the
 * member's modifier list for a new one, built from the member's current modifier with the access
 * set to the one given at construction. That access is kept in a field and also fills the fix's
 * text.
 */
package com.jetbrains.php.lang.annotator;

import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.PhpBundle;

/** Changes the visibility of the member a reference cannot reach to the one it can. */
public class PhpAdjustMemberAccessFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  private final PhpModifier.Access myAccess;

  public PhpAdjustMemberAccessFix(MemberReference reference, PhpModifier.Access access) {
    super(reference);
    myAccess = access;
  }

  @Override
  public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement) {
    // startElement is the reference passed to the constructor, so the cast holds; a reference that
    // no longer resolves to a class member ends the fix without change.
    PsiElement member = ((MemberReference)startElement).resolve();
    if (!(member instanceof PhpClassMember)) return;
    // A field's modifier list is looked for on its parent, while a method's is looked for on the
    // method itself; if neither holds a list, nothing is changed.
    PhpModifierList modifiers = PsiTreeUtil.getChildOfType(member instanceof Field ? member.getParent() : member, PhpModifierList.class);
    if (modifiers == null) return;
    PhpModifier modifier = ((PhpClassMember)member).getModifier();
    // The member's modifier is copied with the given access, turned into a fresh modifier list,
    // and that list takes the old list's place in the tree.
    modifiers.replace(PhpPsiElementFactory.createModifierList(project, modifier.copy(myAccess)));
  }

  @Override
  public String getText() {
    return PhpBundle.message("quickfix.make.member.0", myAccess.toString());
  }

  @Override
  public String getFamilyName() {
    return PhpBundle.message("quickfix.make.member.family");
  }
}
