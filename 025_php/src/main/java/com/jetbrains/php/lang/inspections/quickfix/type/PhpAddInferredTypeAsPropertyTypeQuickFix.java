package com.jetbrains.php.lang.inspections.quickfix.type;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.intentions.changeVisibility.PhpChangeVisibilityIntentionBase;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClassFieldsList;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

/** Declares the type inferred for an untyped property: {@code public $a = 1;} becomes {@code public int $a = 1;}. */
public class PhpAddInferredTypeAsPropertyTypeQuickFix implements LocalQuickFix {
  /**
   * Only checked for emptiness; myTypeText is what gets written.
   */
  private final PhpType myType;
  private final String myTypeText;

  /** The inferred type and its declaration text, relative to the property's place; the text is what is written. */
  public PhpAddInferredTypeAsPropertyTypeQuickFix(PhpType type, String typeText, boolean isOnTheFly) {
    myType = type;
    myTypeText = typeText;
  }

  /** Only a property declared on its own takes the type: a declared type applies to every property of its list. */
  public static boolean canApplyFix(Field field) {
    // Class constants and fields that are also parameters never take a type here.
    if (field.isConstant() || field instanceof Parameter) return false;
    PhpClassFieldsList list = PhpPsiUtil.getParentByCondition(field, PhpClassFieldsList.class::isInstance);
    // A list with two properties, as in "public $a, $b;", is refused, since typing one would type
    // both.
    return list != null && list.getFields().size() == 1;
  }

  @Override
  public String getFamilyName() {
    return PhpBundle.message("quickfix.add.inferred.type.as.property.type");
  }

  @Override
  public String getName() {
    return PhpBundle.message("quickfix.add.inferred.type.as.property.type.name", myTypeText);
  }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    Field field = PsiTreeUtil.getParentOfType(descriptor.getPsiElement(), Field.class, false);
    // Checks again at apply time: a property typed meanwhile, a list no longer single or an empty
    // type leaves the code unchanged.
    if (field == null || field.getTypeDeclaration() != null || !canApplyFix(field) || myType.isEmpty()) return;
    PhpClassFieldsList list = PhpPsiUtil.getParentByCondition(field, PhpClassFieldsList.class::isInstance);
    // The declaration is rebuilt from modifier, name, default value text and the type text rather
    // than edited in place.
    list.replace(PhpPsiElementFactory.createClassField(project, field.getModifier(), field.getName(),
                                                       PhpChangeVisibilityIntentionBase.getDefaultValueText(field), myTypeText));
  }
}
