package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.ArrayList;
import java.util.List;

/** Adds the called method, with a parameter for each argument, to the class it is called on. */
public class PhpAddMethodDeclarationQuickFix extends PhpQuickFixBase {
  public static final PhpAddMethodDeclarationQuickFix INSTANCE = new PhpAddMethodDeclarationQuickFix();

  @Override
  public String getFamilyName() {
    return PhpBundle.message("quickfix.add.method");
  }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    MethodReference reference = PsiTreeUtil.getParentOfType(descriptor.getPsiElement(), MethodReference.class, false);
    PhpClass aClass = resolveClass(reference, true);
    if (aClass == null) return;
    List<String> parameters = new ArrayList<>();
    // Parameters are named by position and untyped: two arguments give "$p0, $p1".
    for (int i = 0; i < reference.getParameters().length; i++) parameters.add("$p" + i);
    // Always public with an empty body. static is added only for a static call.
    String text = "public " + (reference.isStatic() ? "static " : "") + "function " + reference.getName() + "(" +
                  String.join(", ", parameters) + ") {}";
    PhpCodeEditUtil.insertClassMember(aClass, PhpPsiElementFactory.createMethod(project, text));
  }

  /** The types a parameter may declare: resolved types only, arrays of any element as array. */
  public static PhpType collectSuitableForParameterTypeHint(Project project, PhpType type) {
    PhpType result = new PhpType();
    for (String t : type.global(project).getTypes()) {
      // Unresolved types cannot be declared, so they are skipped.
      if (PhpType.isUnresolved(t)) continue;
      // Any plural type, such as "int[]", becomes array.
      result.add(PhpType.isPluralType(t) ? PhpType._ARRAY : t);
    }
    return result;
  }

  /**
   * The type declaration for the type, names relative to the scope: {@code ?T} for a single type with null, a union
   * when unions are supported; null when the type cannot be declared (several types without unions, or none).
   */
  public static String createParameterTypeHint(Project project, PhpType type, PhpPsiElement scope, boolean forReturnType,
                                               boolean isUnionTypeSupported) {
    PhpType suitable = collectSuitableForParameterTypeHint(project, type);
    boolean nullable = suitable.isNullable();
    PhpType withoutNull = suitable.filterNull();
    // Null when nothing is left, or when several types remain and unions are not supported.
    if (withoutNull.isEmpty() || withoutNull.size() > 1 && !isUnionTypeSupported) return null;
    // void is allowed only as a return type.
    if (!forReturnType && withoutNull.contains(PhpType._VOID)) return null;
    List<String> names = new ArrayList<>();
    // Sorted, so the same types always give the same text.
    for (String t : withoutNull.getTypesSorted()) {
      // Primitives are written as keywords. Class names are qualified relative to the scope.
      names.add(PhpType.isPrimitiveType(t) ? PhpType.toString(t) : PhpCodeInsightUtil.createQualifiedName(scope, t));
    }
    if (!nullable) return String.join("|", names);
    // int with null gives "?int". int and string with null give "int|string|null". With mixed, the
    // "?" form is never used.
    return names.size() == 1 && !withoutNull.hasMixed() ? "?" + names.get(0) : String.join("|", names) + "|null";
  }

  /** As {@link #createParameterTypeHint}, with names relative to the scope holder the declaration goes to. */
  public static String createTypeHint(Project project, PhpType type, com.jetbrains.php.codeInsight.PhpScopeHolder scopeHolder,
                                      boolean forReturnType, boolean isUnionTypeSupported) {
    return createParameterTypeHint(project, type, scopeHolder, forReturnType, isUnionTypeSupported);
  }
}
