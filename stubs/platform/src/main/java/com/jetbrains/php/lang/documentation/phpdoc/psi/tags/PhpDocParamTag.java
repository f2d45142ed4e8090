// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.documentation.phpdoc.psi.tags;

import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocVariable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

/** A {@code @param} or {@code @var} tag. */
public interface PhpDocParamTag extends PhpDocTag {
  /** The name of the variable the tag is about, without "$"; null when it names none. */
  default String getVarName() {
    PhpDocVariable variable = PsiTreeUtil.findChildOfType(this, PhpDocVariable.class);
    String name = variable == null ? null : variable.getText();
    return name != null && name.startsWith("$") ? name.substring(1) : name;
  }

  /** Whether it is written {@code ...$name}. */
  default boolean isVariadic() {
    return getText().contains("...$");
  }

  /** Whether the type allows null or the text says the parameter is optional. */
  default boolean isOptional() {
    return getType().isNullable() || getText().toLowerCase().contains("optional");
  }

  default PhpType getDocType() {
    return getType();
  }
}
