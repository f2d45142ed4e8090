package com.jetbrains.php.lang.inspections.phpdoc;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

/** Writes PHPDoc comments for functions. */
public final class PhpDocCommentGenerator {
  private PhpDocCommentGenerator() {
  }

  /**
   * A doc comment with a {@code @param} tag for each parameter and a {@code @return} tag for a typed function; for an
   * element that is no function, an empty doc comment.
   */
  public static PhpDocComment constructDocComment(Project project, PsiElement element, boolean withDescription) {
    StringBuilder text = new StringBuilder("/**\n");
    if (!(element instanceof Function function)) {
      return PhpPsiElementFactory.createFromText(project, PhpDocComment.class, text + " */\nfunction f() {}");
    }
    // The description line is the function's name.
    if (withDescription) text.append(" * ").append(function.getName()).append("\n");
    for (Parameter parameter : function.getParameters()) {
      String type = globalPreserving$This(parameter.getType(), parameter).toStringResolved();
      // An untyped parameter gives "@param $x", without a doubled space.
      text.append(" * @param ").append(type.isEmpty() ? "" : type + " ").append('$').append(parameter.getName()).append("\n");
    }
    String returnType = globalPreserving$This(function.getType(), function).toStringResolved();
    // An empty return type writes no @return line.
    if (!returnType.isEmpty()) text.append(" * @return ").append(returnType).append("\n");
    text.append(" */");
    return PhpPsiElementFactory.createFromText(project, PhpDocComment.class, text + "\nfunction f() {}");
  }

  /** The type resolved through the index, but with {@code static} and {@code $this} kept as they are. */
  public static PhpType globalPreserving$This(PhpType type, PsiElement context) {
    // kept holds only \static and \$this. The rest is resolved through global(), and these two are
    // added back as they are.
    PhpType kept = type.filterOut(t -> !t.equals("\\static") && !t.equals("\\$this"));
    return new PhpType().add(type.filter(kept).global(context.getProject())).add(kept);
  }
}
