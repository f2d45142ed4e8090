package com.jetbrains.php.lang.documentation;

import com.intellij.openapi.util.text.HtmlChunk;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

/** Writes function signatures in quick documentation. */
public final class PhpFunctionDocSource {
  private PhpFunctionDocSource() {
  }

  /**
   * A parameter as it is declared: its type, "&amp;" and "..." where they apply, its name and default value; a parameter of
   * a doc comment's {@code @method} shows its doc type.
   */
  public static void appendParameterSignature(Parameter parameter, StringBuilder buf, boolean fromDocMethod) {
    // An untyped parameter has an empty type, and then neither the type nor its space is written.
    PhpType type = fromDocMethod ? parameter.getType() : parameter.getDeclaredType();
    // The type and default value are escaped through HtmlChunk.text; the "&" below is appended
    // already escaped.
    if (!type.isEmpty()) buf.append(HtmlChunk.text(type.toStringResolved())).append(' ');
    if (parameter.isPassByRef()) buf.append("&amp;");
    if (parameter.isVariadic()) buf.append("...");
    buf.append('$').append(parameter.getName());
    String defaultValue = parameter.getDefaultValuePresentation();
    if (defaultValue != null) buf.append(" = ").append(HtmlChunk.text(defaultValue));
  }
}
