/*
 * Fills in the parameter case of the shared type-change fix. The base invoke asks for the declared
 * type of the parameter around the default value, then replaces it with a parameter type built
 * from the computed type text.
 */
package com.jetbrains.php.lang.annotator;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

/** Changes a parameter's declared type to one its default value fits. */
public class PhpChangeParameterTypeToMatchDefaultValueFix extends PhpChangeTypeToMatchDefaultValueFix {
  public PhpChangeParameterTypeToMatchDefaultValueFix(PsiElement defaultValue, PhpType declaredType, PhpType newType) {
    super(defaultValue, declaredType, newType);
  }

  @Override
  protected PhpTypeDeclaration getTypeDeclaration(PsiElement defaultValue) {
    // Without an enclosing parameter the declaration is null, and the base fix leaves the code
    // alone.
    Parameter parameter = PsiTreeUtil.getParentOfType(defaultValue, Parameter.class);
    return parameter == null ? null : parameter.getTypeDeclaration();
  }

  @Override
  protected PsiElement createTypeDeclaration(Project project, String typeText) {
    // The type is built through the factory's own parameter-type method rather than by parsing a
    // throwaway declaration as the field variant does.
    return PhpPsiElementFactory.createParameterType(project, typeText);
  }
}
