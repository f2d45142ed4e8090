package com.jetbrains.php.refactoring.validation;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.refactoring.extractMethod.PhpExtractMethodParameterInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

/** Checks the parameters typed for a new method: each one a declaration of a parameter, each name a valid and unique one. */
public final class PhpParameterValidator {
  private PhpParameterValidator() {
  }

  /**
   * Checks one typed declaration. Null means the text did not parse as a parameter. The problem is
   * shown at the component, or at no component when it is null.
   */
  public static ValidationInfo validateParameter(Project project, Parameter parameter, String text, JComponent component) {
    if (parameter == null) return new ValidationInfo(PhpBundle.message("validation.invalid.parameter", text), component);
    String name = parameter.getName();
    // The name must be a PHP identifier and must not refer to this.
    if (!PhpLangUtil.isPhpIdentifier(name) || PhpLangUtil.isThisReference(name)) {
      return new ValidationInfo(PhpBundle.message("validation.invalid.identifier", name), component);
    }
    return null;
  }

  public static ValidationInfo validate(Project project, List<PhpExtractMethodParameterInfo> parameters) {
    // Names seen so far; the first repeated one is reported.
    Set<String> names = new HashSet<>();
    for (PhpExtractMethodParameterInfo info : parameters) {
      String text = info.getParameterPreviewText();
      // The typed preview text is parsed again, so the check covers what was typed.
      ValidationInfo problem = validateParameter(project, PhpExtractMethodParameterInfo.constructParameter(project, text), text, null);
      // The first problem in list order is returned; later parameters are not checked.
      if (problem != null) return problem;
      // Uniqueness is checked on the new names, compared exactly, so case matters.
      if (!names.add(info.getNewName().toString())) {
        return new ValidationInfo(PhpBundle.message("validation.duplicate.parameter", info.getNewName()));
      }
    }
    return null;
  }

  /** Checks the parameters; the declarations typed stand as they are, in the namespace of the new method. */
  public static ValidationInfo validateAndCommit(Project project, List<PhpExtractMethodParameterInfo> parameters, String namespace) {
    return validate(project, parameters);
  }
}
