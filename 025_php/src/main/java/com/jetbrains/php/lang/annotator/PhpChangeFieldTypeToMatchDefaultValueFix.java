/*
 * Fills in the two steps the shared type-change fix leaves open for fields: finding the type
 * declaration of the field that encloses the default value, and building a field type from text.
 * The base invoke calls the first, computes the type text, then replaces the found declaration
 * with what the second builds.
 */
package com.jetbrains.php.lang.annotator;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpFieldType;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

/** Changes a field's declared type to one its default value fits. */
public class PhpChangeFieldTypeToMatchDefaultValueFix extends PhpChangeTypeToMatchDefaultValueFix {
  public PhpChangeFieldTypeToMatchDefaultValueFix(PsiElement defaultValue, PhpType declaredType, PhpType newType) {
    super(defaultValue, declaredType, newType);
  }

  @Override
  protected PhpTypeDeclaration getTypeDeclaration(PsiElement defaultValue) {
    // With no enclosing field this yields null, and the base fix then changes nothing.
    Field field = PsiTreeUtil.getParentOfType(defaultValue, Field.class);
    return field == null ? null : field.getTypeDeclaration();
  }

  @Override
  protected PsiElement createTypeDeclaration(Project project, String typeText) {
    // The type is parsed inside a throwaway class declaration and the PhpFieldType found in it is
    // returned; for int|null the parsed text is class A { public int|null $a; }.
    return PhpPsiElementFactory.createFromText(project, PhpFieldType.class, "class A { public " + typeText + " $a; }");
  }
}
