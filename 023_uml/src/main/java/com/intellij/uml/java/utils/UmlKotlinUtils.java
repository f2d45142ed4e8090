package com.intellij.uml.java.utils;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiType;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How Kotlin declarations look in their Java view: file facades ending in "Kt", data classes,
 * objects, DefaultImpls of interfaces, delegated properties, suspend functions and internal names.
 * Each check holds only for elements from Kotlin.
 */
public final class UmlKotlinUtils {
  private static final String KOTLIN = "kotlin";
  private static final String CONTINUATION = "kotlin.coroutines.Continuation";

  private UmlKotlinUtils() {
  }

  public static boolean isFromKotlin(@Nullable PsiElement element) {
    // Language ids are compared ignoring case.
    return element != null && KOTLIN.equalsIgnoreCase(element.getLanguage().getID());
  }

  /** Internal members get the module name after a '$'. */
  public static boolean isInternal(@NotNull PsiMethod method) {
    // Any '$' in a Kotlin method name counts, not only the module suffix.
    return isFromKotlin(method) && method.getName().contains("$");
  }

  /** Names in backticks may hold characters that Java names cannot. */
  public static boolean isBacktickNamedMethod(@NotNull PsiMethod method) {
    String name = method.getName();
    // A Kotlin method named "my test" holds a space, which no Java name can, so this gives true.
    return isFromKotlin(method) && name.chars().anyMatch(c -> !Character.isJavaIdentifierPart(c));
  }

  /** Kotlin's name of the type, with '?' when nullable. */
  public static void appendPresentableNameForKotlinType(@NotNull StringBuilder sb, @NotNull PsiType type, @Nullable Project project, boolean isNullable) {
    // Only these exact texts are mapped; arrays, boxed and generic types keep their Java names,
    // e.g. "int[]" stays "int[]".
    String text = type.getPresentableText();
    switch (text) {
      case "int" -> text = "Int";
      case "long" -> text = "Long";
      case "boolean" -> text = "Boolean";
      case "double" -> text = "Double";
      case "void" -> text = "Unit";
      case "Object" -> text = "Any";
      default -> { }
    }
    sb.append(text);
    // The '?' comes from the caller's flag, not from the type.
    if (isNullable) sb.append('?');
  }

  public static final class TopLevel {
    private TopLevel() {
    }

    /** The class "FileKt" that holds a file's top-level functions. */
    public static boolean isImplicitClassForTopLevelDeclarations(@NotNull PsiClass psiClass) {
      String name = psiClass.getName();
      // Any Kotlin class whose name ends in "Kt" counts, e.g. "UtilsKt"; a class without a name
      // gives false.
      return isFromKotlin(psiClass) && name != null && name.endsWith("Kt");
    }
  }

  public static final class DataClasses {
    private static final Set<String> GENERATED = Set.of("copy", "equals", "hashCode", "toString");

    private DataClasses() {
    }

    /** A data class has the generated component1 and copy. */
    public static boolean isDataClass(@NotNull PsiClass psiClass) {
      if (!isFromKotlin(psiClass)) return false;
      PsiMethod[] methods = psiClass.getMethods();
      // Both names must be present; a class with only copy is not a data class.
      return Arrays.stream(methods).anyMatch(m -> "component1".equals(m.getName())) &&
             Arrays.stream(methods).anyMatch(m -> "copy".equals(m.getName()));
    }

    public static boolean isGeneratedMethod(@NotNull PsiMethod method) {
      String name = method.getName();
      // Checks the name alone, in any class; "component12" matches, a bare "component" does not.
      return GENERATED.contains(name) || name.matches("component\\d+");
    }

    public static Stream<PsiMethod> filterOutDataClassGeneratedMethods(@NotNull Stream<PsiMethod> methods) {
      // Keeps the stream's order; only the names isGeneratedMethod accepts drop out.
      return methods.filter(m -> !isGeneratedMethod(m));
    }
  }

  public static final class Objects {
    private Objects() {
    }

    /** An object declaration holds its instance in a static INSTANCE field. */
    public static boolean isObject(@NotNull PsiClass psiClass) {
      // Only the field name INSTANCE is checked.
      return isFromKotlin(psiClass) && Arrays.stream(psiClass.getFields()).anyMatch(f -> "INSTANCE".equals(f.getName()));
    }

    public static boolean isCompanionObject(@NotNull PsiClass psiClass) {
      // Matched by the default companion name only; a companion given its own name does not count.
      return isFromKotlin(psiClass) && "Companion".equals(psiClass.getName());
    }
  }

  public static final class DefaultImpls {
    private DefaultImpls() {
    }

    /** The class an interface's default method bodies are compiled into. */
    public static boolean isDefaultImplsCompanion(@NotNull PsiClass psiClass) {
      return isFromKotlin(psiClass) && "DefaultImpls".equals(psiClass.getName());
    }
  }

  public static final class Properties {
    private Properties() {
    }

    /** The hidden field holding a delegated property's delegate. */
    public static boolean isNonPhysicalFieldForDelegatedProperty(@NotNull PsiField field) {
      // A property "name" declared with "by lazy" gives the field "name$delegate".
      return isFromKotlin(field) && field.getName().endsWith("$delegate");
    }
  }

  public static final class Coroutines {
    private Coroutines() {
    }

    /** A suspend function takes a continuation as its last parameter. */
    public static boolean isSuspendFun(@NotNull PsiMethod method) {
      if (!isFromKotlin(method)) return false;
      PsiParameter[] parameters = method.getParameterList().getParameters();
      // Compared by canonical text prefix, so "kotlin.coroutines.Continuation<? super String>"
      // matches.
      return parameters.length > 0 && parameters[parameters.length - 1].getType().getCanonicalText().startsWith(CONTINUATION);
    }

    /** What the function returns to its caller: the continuation's type argument. */
    @Nullable
    public static PsiType getSuspendFunPresentableReturnType(@NotNull PsiMethod method) {
      // Call only after isSuspendFun is true: with no parameters the last-index read throws.
      PsiParameter[] parameters = method.getParameterList().getParameters();
      PsiType continuation = parameters[parameters.length - 1].getType();
      if (continuation instanceof com.intellij.psi.PsiClassType) {
        PsiType[] arguments = ((com.intellij.psi.PsiClassType)continuation).getParameters();
        if (arguments.length == 1) {
          // A bounded wildcard gives its bound: Continuation<? super String> yields String.
          if (arguments[0] instanceof com.intellij.psi.PsiWildcardType && ((com.intellij.psi.PsiWildcardType)arguments[0]).getBound() != null) {
            return ((com.intellij.psi.PsiWildcardType)arguments[0]).getBound();
          }
          return arguments[0];
        }
      }
      // Without a single type argument the declared return type is used.
      return method.getReturnType();
    }
  }
}
