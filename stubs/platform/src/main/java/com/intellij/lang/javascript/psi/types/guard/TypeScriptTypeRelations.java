// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types.guard;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.types.JSGenericParameterType;
import com.intellij.lang.javascript.psi.types.JSKeyofType;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.JSTemplateLiteralType;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.primitives.JSBigIntType;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverJSTypeImpl;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.Function;

/** The relations between TypeScript types that the type classes rest on, as the TypeScript language defines them. */
public final class TypeScriptTypeRelations {
  /** The largest number of types a union made by distributing over unions may have. */
  private static final int MAX_CROSS_PRODUCT = 100_000;

  private TypeScriptTypeRelations() {
  }

  /** Applies the function to each type of a union and joins the results; never stays never, other types are mapped. */
  public static JSType mapType(JSType type, Function<? super JSType, ? extends JSType> function) {
    if (type instanceof TypeScriptNeverJSTypeImpl) return type;
    if (!(type instanceof JSUnionType)) return function.apply(type);
    List<JSType> mapped = new ArrayList<>();
    for (JSType member : ((JSUnionType)type).getTypes()) mapped.add(function.apply(member));
    return JSCompositeTypeImpl.createUnion(type.getSource(), mapped);
  }

  /** Whether the type is (or is made from) a generic parameter, so that its keys are known only once it is applied. */
  public static boolean isGenericIndexType(JSType type) {
    if (type instanceof JSGenericParameterType) return true;
    if (!(type instanceof JSKeyofType) && !(type instanceof JSTemplateLiteralType) && !(type instanceof JSType.CompositeStructure)) return false;
    boolean[] found = {false};
    new JSRecursiveTypeVisitor(false) {
      @Override
      public void visitJSType(JSType nested) {
        if (nested instanceof JSGenericParameterType) found[0] = true;
        else if (!found[0]) super.visitJSType(nested);
      }
    }.visitJSType(type);
    return found[0];
  }

  /** Whether the type may stand in a pattern template literal: any, string, number, bigint, or a pattern literal itself. */
  public static boolean isPatternLiteralPlaceholderType(JSType type) {
    return type instanceof JSAnyType || type instanceof JSStringType || type instanceof JSNumberType || type instanceof JSBigIntType
           || isPatternLiteralType(type);
  }

  /** Whether the type is a template literal type whose spans are all placeholders, as {@code `a${string}`}. */
  public static boolean isPatternLiteralType(JSType type) {
    if (!(type instanceof JSTemplateLiteralType)) return false;
    for (JSType span : ((JSTemplateLiteralType)type).getTypes()) {
      if (!isPatternLiteralPlaceholderType(span)) return false;
    }
    return true;
  }

  /** Whether distributing over the unions among the types makes few enough types. */
  public static boolean checkCrossProductUnion(List<? extends JSType> types) {
    long size = 1;
    for (JSType type : types) {
      if (type instanceof JSUnionType) size *= ((JSUnionType)type).getTypes().size();
      if (size > MAX_CROSS_PRODUCT) return false;
    }
    return true;
  }

  /** Whether the lists have the same size and the predicate holds for each pair of types at one position. */
  public static boolean everyType(List<? extends JSType> targets, List<? extends JSType> sources, BiPredicate<JSType, JSType> predicate) {
    if (targets.size() != sources.size()) return false;
    for (int i = 0; i < targets.size(); i++) {
      if (!predicate.test(targets.get(i), sources.get(i))) return false;
    }
    return true;
  }

  /** What {@code keyof any} is: {@code string | number | symbol}. */
  public static JSType getKeyOfConstraintType(PsiElement context) {
    JSTypeSource source = context == null ? JSTypeSource.EMPTY_TS : JSTypeSourceFactory.createTypeSource(context, true);
    return new JSUnionType(source, List.of(new JSStringType(true, source, JSTypeContext.INSTANCE),
                                           new JSNumberType(true, source, JSTypeContext.INSTANCE),
                                           new JSTypeImpl(source, "symbol", JSTypeContext.INSTANCE)));
  }

  /** The best common type of two types: the one the other fits, else their union. */
  public static JSType getBestChoiceType(JSType left, JSType right, PsiElement context) {
    if (left.isDirectlyAssignableType(right, null)) return left;
    if (right.isDirectlyAssignableType(left, null)) return right;
    return JSCompositeTypeImpl.createUnion(left.getSource(), List.of(left, right));
  }

  /** The type substituted, with its unions simplified. */
  public static JSType expandAndOptimizeTypeRecursive(JSType type) {
    return type == null ? null : JSCompositeTypeImpl.optimizeTypeIfComposite(type.substitute());
  }
}
