package com.jetbrains.php.refactoring;

import com.intellij.application.options.CodeStyle;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.lang.formatter.PhpCodeStyleSettings;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;

import java.util.Locale;

/** Writes the text of functions. */
public abstract class PhpFunctionCodeGenerator {
  /**
   * The declaration of a function without its body, e.g. {@code public static function f(int $a): int}: a method's
   * visibility and static modifier, the name, the parameters as written and the return type as written.
   */
  public static final DeclarationGenerator DECLARATION = new DeclarationGenerator();

  /** Writes the declaration line of an existing function. */
  public static final class DeclarationGenerator {
    private DeclarationGenerator() {
    }

    public String generate(Function function) {
      StringBuilder text = new StringBuilder();
      if (function instanceof Method) {
        Method method = (Method)function;
        // Lower-cased in the root locale so the keyword does not depend on the user's locale.
        text.append(method.getAccess().toString().toLowerCase(Locale.ROOT)).append(' ');
        if (method.isStatic()) text.append("static ");
      }
      text.append("function ").append(function.getName()).append('(');
      // The list text keeps default values and comments as written. Without a parameter list the
      // parentheses stay empty.
      ParameterList parameterList = PhpPsiUtil.getChildByCondition(function, ParameterList.INSTANCEOF);
      if (parameterList != null) text.append(parameterList.getText());
      text.append(')');
      PhpReturnType returnType = function.getTypeDeclaration();
      // The return type is copied as written, e.g. ?int or A|B.
      if (returnType != null) text.append(": ").append(returnType.getText());
      return text.toString();
    }
  }

  /** Whether the code style puts a comma after the last parameter of the function's file. */
  public static boolean useTrailingCommaInParametersList(Function function) {
    PsiFile file = function.getContainingFile();
    // Without a file or a project there are no code style settings to read, so the answer is no
    // trailing comma.
    return file != null && file.getProject() != null &&
           CodeStyle.getCustomSettings(file, PhpCodeStyleSettings.class).PARAMETERS_LIST_TRAILING_COMMA;
  }

  /** The signature shown while a new method is being defined. */
  public static final PhpFunctionCodeGenerator PREVIEW = new PhpFunctionCodeGenerator() {
  };

  /** What the text of a new function is made of. */
  public interface FunctionSettings {
    /** The visibility of a method; null for a function. */
    com.jetbrains.php.lang.psi.elements.PhpModifier.Access getVisibility();

    boolean isDeclareStatic();

    String getName();

    /** The parameters as declared, in order. */
    java.util.List<String> getParameterTexts();

    boolean useTrailingCommaInParametersList();

    /** The declared return type; empty for none. */
    String getReturnType();

    String getFunctionBody();
  }

  /** The text of the function a refactoring makes from its settings. */
  public String generate(FunctionSettings settings) {
    StringBuilder builder = new StringBuilder();
    // A null visibility means a plain function, so no modifier is written.
    if (settings.getVisibility() != null) builder.append(settings.getVisibility().toString().toLowerCase(Locale.ROOT)).append(' ');
    if (settings.isDeclareStatic()) builder.append("static ");
    java.util.List<String> parameters = settings.getParameterTexts();
    // Parameters are joined with ", ", e.g. ["$a", "int $b"] gives ($a, int $b).
    builder.append("function ").append(settings.getName()).append('(').append(String.join(", ", parameters));
    // The trailing comma is added only after at least one parameter, so an empty list never
    // becomes "(,)".
    if (settings.useTrailingCommaInParametersList() && !parameters.isEmpty()) builder.append(',');
    builder.append(')');
    appendReturnTypePart(builder, settings.getReturnType());
    // The base class writes no body, so PREVIEW gives the signature alone.
    appendBody(builder, settings.getFunctionBody());
    return builder.toString();
  }

  protected void appendReturnTypePart(StringBuilder builder, String returnTypeText) {
    // Null and empty both mean no return type.
    if (returnTypeText != null && !returnTypeText.isEmpty()) builder.append(": ").append(returnTypeText);
  }

  /** Declarations have no body; implementations write it in braces. */
  protected void appendBody(StringBuilder builder, String body) {
  }

  /** Writes functions with their body. */
  public static class PhpFunctionImplementationGenerator extends PhpFunctionCodeGenerator {
    @Override
    protected void appendBody(StringBuilder builder, String body) {
      // The body is placed between braces on lines of its own, exactly as given, with no
      // indentation added.
      builder.append(" {\n").append(body).append("\n}");
    }
  }
}
