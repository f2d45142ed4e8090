/*
 * Static helpers for the JavaScript and TypeScript type model. They parse type text into JSType
 * objects, classify types (promise, array-like, iterable, map, literal, any), extract element
 * types from arrays, tuples, generics, records and iterator protocols, merge union signatures,
 * check argument lists against parameter lists, and apply generic substitutions across type trees.
 * Most queries first peel wrappers with unwrapDecorations, unwrapType or substitute, then branch
 * on the concrete type class, recursing into generic bases, parameter constraints or union
 * members. processExpandedType is the shared expansion walker behind several predicates; it keeps
 * a set of resolved type ids so alias cycles end. The class keeps no mutable state between calls,
 * and a failed @NotNull check goes through $$$reportNull$$$0, which throws.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.codeInsight.completion.CompletionUtilCoreImpl;
import com.intellij.lang.ecmascript6.psi.JSClassExpression;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.ecmascript6.TypeScriptSignatureChooser;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.ecmascript6.types.JSTypeSignatureChooser;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.ecma6.impl.ES6ReferenceListImpl;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSUseScopeProvider;
import com.intellij.lang.javascript.psi.resolve.ImplicitJSVariableImpl;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluator;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluatorBase;
import com.intellij.lang.javascript.psi.resolve.JSTypeProcessor;
import com.intellij.lang.javascript.psi.resolve.JSTypeResolveResult;
import com.intellij.lang.javascript.psi.stubs.JSGenericsIndex;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.impl.JSImplicitElementImpl;
import com.intellij.lang.javascript.psi.types.JSAliasTypeImpl;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSArrayType;
import com.intellij.lang.javascript.psi.types.JSArrayTypeImpl;
import com.intellij.lang.javascript.psi.types.JSBigIntLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSBooleanLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSCacheableTypeTransformerBase;
import com.intellij.lang.javascript.psi.types.JSCodeBasedType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSDecoratedType;
import com.intellij.lang.javascript.psi.types.JSDecoratedTypeImpl;
import com.intellij.lang.javascript.psi.types.JSEvaluableType;
import com.intellij.lang.javascript.psi.types.JSFreshObjectLiteralType;
import com.intellij.lang.javascript.psi.types.JSFunctionReturnWrapperType;
import com.intellij.lang.javascript.psi.types.JSFunctionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSGenericParameterImpl;
import com.intellij.lang.javascript.psi.types.JSGenericParameterType;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSIntersectionType;
import com.intellij.lang.javascript.psi.types.JSKeyofType;
import com.intellij.lang.javascript.psi.types.JSLiteralType;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSNumberLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSParameterTypeDecoratorImpl;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSRecursiveExpandTransformer;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.lang.javascript.psi.types.JSResolvedTypeInfo;
import com.intellij.lang.javascript.psi.types.JSRestType;
import com.intellij.lang.javascript.psi.types.JSRestTypeImpl;
import com.intellij.lang.javascript.psi.types.JSSimpleRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSSpecialNamedTypeImpl;
import com.intellij.lang.javascript.psi.types.JSSpreadOrRestType;
import com.intellij.lang.javascript.psi.types.JSSpreadType;
import com.intellij.lang.javascript.psi.types.JSSpreadTypeImpl;
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTemplateLiteralType;
import com.intellij.lang.javascript.psi.types.JSTupleType;
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeCastUtil;
import com.intellij.lang.javascript.psi.types.JSTypeComparingContextService;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeParser;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.types.JSTypeWithGenericParameters;
import com.intellij.lang.javascript.psi.types.JSTypeWithOuterGenerics;
import com.intellij.lang.javascript.psi.types.JSTypeWithWidening;
import com.intellij.lang.javascript.psi.types.JSTypeofTypeImpl;
import com.intellij.lang.javascript.psi.types.JSUnionOrIntersectionType;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.JSWidenType;
import com.intellij.lang.javascript.psi.types.JSWrapperType;
import com.intellij.lang.javascript.psi.types.TypeScriptConditionalTypeJSTypeImpl;
import com.intellij.lang.javascript.psi.types.TypeScriptGenericThisTypeImpl;
import com.intellij.lang.javascript.psi.types.TypeScriptJSFunctionTypeImpl;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeOperatorJSTypeImpl;
import com.intellij.lang.javascript.psi.types.TypeScriptTypePredicateTypeImpl;
import com.intellij.lang.javascript.psi.types.evaluable.JSApplyCallType;
import com.intellij.lang.javascript.psi.types.evaluable.JSApplyTypeofType;
import com.intellij.lang.javascript.psi.types.evaluable.JSClassExpressionType;
import com.intellij.lang.javascript.psi.types.evaluable.JSEvaluableOnlyType;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeGuard;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.JSBigIntType;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.lang.javascript.psi.types.primitives.JSIntType;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSObjectType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveFunctionType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.types.primitives.JSUintType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverJSTypeImpl;
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptGenericParameterImpl;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.intellij.util.Processor;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSTypeUtils {
  /**
   * The two names matched by isPromiseOrPromiseLike through JSNamedType.isNamedTypeWithNames;
   * isPromiseNamedType compares the same two strings by hand against the type's qualified name.
   */
  private static final @NotNull Set<String> PROMISE_LIKE_NAMES = ContainerUtil.immutableSet(new String[]{"Promise", "PromiseLike"});

  /**
   * Maps an element that may belong to a completion copy of a file back to the original tree.
   * Implicit variables are returned as they are, the recorded original element is preferred next,
   * and the last resort is whatever leaf sits at the same start offset in the original file. That
   * leaf can be null and need not be the same kind of element as scope.
   */
  public static @Nullable PsiElement getScopeInOriginalTree(@NotNull PsiElement scope) {
    // A null argument behind the @NotNull contract is reported through $$$reportNull$$$0, which
    // always throws, so the code after such a check never sees null.
    if (scope == null) {
      $$$reportNull$$$0(0);
    }
    if (scope instanceof ImplicitJSVariableImpl) {
      return scope;
    }
    PsiElement originalElement = CompletionUtilCoreImpl.getOriginalElement(scope);
    if (originalElement != null) {
      return originalElement;
    }
    // Offset-based fallback: the copy and the original file are matched only by start offset, not
    // by element identity.
    PsiElement someElementAtOriginalTree = scope.getContainingFile().getOriginalFile().findElementAt(
      scope.getTextRange().getStartOffset()
    );
    return someElementAtOriginalTree;
  }

  private JSTypeUtils() {
  }

  /**
   * ActionScript int and uint both become Number; every other string, null included, passes
   * through unchanged.
   */
  public static String transformActionScriptSpecificTypesIntoEcma(String type) {
    if ("int".equals(type) || "uint".equals(type)) type = "Number";
    return type;
  }

  /**
   * True only for a namespace type in instance context that is not the declaration itself. Unlike
   * isInstanceOrPrototype it neither substitutes nor strips decorations, so a decorated instance
   * type yields false here.
   */
  public static boolean isInstanceType(@Nullable JSType type) {
    return type instanceof JSNamespace &&
           ((JSNamespace)type).getJSContext() == JSContext.INSTANCE &&
           !((JSNamespace)type).isDeclaration();
  }

  /**
   * Substitutes and strips one decoration layer first, and does not exclude declarations, so it
   * also accepts the instance-context declaration that isInstanceType rejects.
   */
  public static boolean isInstanceOrPrototype(@Nullable JSType type) {
    type = getValuableType(type);
    return type instanceof JSNamespace && ((JSNamespace)type).getJSContext() == JSContext.INSTANCE;
  }

  /**
   * Decides whether assigning a property that the type does not declare is acceptable. Open types
   * (any, Object, arrays, tuples, functions, two-argument map-like generics) and non-strict
   * sources allow it, a strict instance type forbids it, fresh object literals allow it, and a
   * JavaScript record type whose source is a comment or an implicit element forbids it. A null
   * type is treated as unknown and allows it.
   */
  public static boolean isNewPropertiesDefinitionAllowed(@Nullable JSType type, boolean allowResolve) {
    if (type == null) return true;

    // Substitution happens only when the caller permits resolving; one decoration layer is
    // stripped in both cases so the instanceof tests below see the inner type.
    if (allowResolve) type = type.substitute();
    type = unwrapDecorations(type);

    if (type instanceof JSAnyType ||
        type instanceof JSObjectType ||
        type instanceof JSArrayType ||
        type instanceof JSTupleType ||
        type instanceof JSPrimitiveFunctionType ||
        type instanceof JSFunctionTypeImpl ||
        isMapType(type)) {
      return true;
    }
    else if (!type.isSourceStrict()) {
      return true;
    }
    else if (isInstanceType(type)) {
      return false;
    }
    else if (type instanceof JSFreshObjectLiteralType) {
      return true;
    }
    else if (type instanceof JSRecordType &&
             type.isJavaScript() &&
             (type.getSourceElement() instanceof PsiComment || type.getSourceElement() instanceof JSImplicitElement)) {
      // A record type described in a JSDoc comment or carried by an implicit element rejects new
      // properties when the source language is JavaScript.
      return false;
    }
    return true;
  }

  /**
   * Only one layer is removed, through getOriginalType, before testing that the type is
   * restrictive and comes from a strict source.
   */
  public static boolean isStrictType(@Nullable JSType type) {
    if (type instanceof JSDecoratedType) type = ((JSDecoratedType)type).getOriginalType();
    return isRestrictiveType(type) && type.isSourceStrict();
  }

  /**
   * Any, a union flagged as any and Object are the non-restrictive types; null is rejected too,
   * matching the contract.
   */
  @Contract("null -> false")
  public static boolean isRestrictiveType(@Nullable JSType type) {
    return type != null &&
           !(type instanceof JSAnyType) &&
           !(type instanceof JSUnionType && ((JSUnionType)type).isAnyType()) &&
           !(type instanceof JSObjectType);
  }

  public static boolean isNullOrAny(@Nullable JSType type) {
    return type == null || type instanceof JSAnyType;
  }

  /**
   * ECMAScript-sourced types use their simple type text; all other types are written by
   * JSTypeSerializer.TYPE_SERIALIZER into a fresh builder.
   */
  @Contract("null -> null; !null -> !null")
  public static @Nullable String serializeType(@Nullable JSType type) {
    if (type == null) return null;
    if (type.getSource().isEcma()) return type.getTypeText(JSType.TypeTextFormat.SIMPLE);
    StringBuilder builder = new StringBuilder();
    JSTypeSerializer.TYPE_SERIALIZER.write(type, builder);
    return builder.toString();
  }

  /**
   * Both parse entry points delegate to the two-argument createType, so trailing comments are
   * rejected and null or empty text gives null.
   */
  @Contract("null, _ -> null; !null, _ -> !null")
  public static @Nullable JSType parseSerializedOrJSDocType(@Nullable String typeString, @NotNull JSTypeSource source) {
    if (source == null) {
      $$$reportNull$$$0(1);
    }
    return createType(typeString, source);
  }

  @Contract("null, _ -> null; !null, _ -> !null")
  public static @Nullable JSType parseSerializedType(@Nullable String typeString, @NotNull JSTypeSource source) {
    if (source == null) {
      $$$reportNull$$$0(2);
    }
    return createType(typeString, source);
  }

  /**
   * Unlike createType, the parser is constructed with its JSDoc flag set; null or empty text
   * returns null before any parser is created, and comments after the type are not accepted.
   */
  public static @Nullable JSType createTypeFromJSDoc(@Nullable String typeString, @NotNull JSTypeSource source) {
    if (source == null) {
      $$$reportNull$$$0(3);
    }
    if (StringUtil.isEmpty(typeString)) return null;
    JSTypeParser parser = new JSTypeParser(typeString, source, true);
    return parser.parse(false);
  }

  public static @Nullable JSType createType(@Nullable String typeString, @NotNull JSTypeSource source) {
    if (source == null) {
      $$$reportNull$$$0(4);
    }
    return createType(typeString, source, false);
  }

  /**
   * Null or empty text yields null; otherwise a fresh JSTypeParser reads the string and
   * allowCommentAfterType is handed straight to parse.
   */
  public static @Nullable JSType createType(@Nullable String typeString, @NotNull JSTypeSource source, boolean allowCommentAfterType) {
    if (source == null) {
      $$$reportNull$$$0(5);
    }
    if (StringUtil.isEmpty(typeString)) return null;

    JSTypeParser parser = new JSTypeParser(typeString, source);
    return parser.parse(allowCommentAfterType);
  }

  public static @Nullable JSParameterTypeDecorator createParameterType(@Nullable String typeString, @NotNull JSTypeSource source) {
    if (source == null) {
      $$$reportNull$$$0(6);
    }
    return createParameterType(typeString, source, false, false);
  }

  /**
   * Parses text as a parameter type, producing a decorator that carries optional and rest flags
   * alongside the type; isFromJSDoc switches the parser into the same JSDoc mode
   * createTypeFromJSDoc uses.
   */
  public static @Nullable JSParameterTypeDecorator createParameterType(@Nullable String typeString,
                                                                @NotNull JSTypeSource source,
                                                                boolean allowCommentAfterType,
                                                                boolean isFromJSDoc) {
    if (source == null) {
      $$$reportNull$$$0(7);
    }
    if (StringUtil.isEmpty(typeString)) return null;

    JSTypeParser parser = new JSTypeParser(typeString, source, isFromJSDoc);
    return parser.parseParameterType(allowCommentAfterType);
  }

  /**
   * Expands aliases and optimizes the type before checking. Arrays, generic arrays and tuples
   * qualify directly, and a generic parameter qualifies when its constraint is an iterable
   * collection; every other expanded form, null included, gives false.
   */
  @Contract("null -> false")
  public static boolean isArrayLikeType(@Nullable JSType type) {
    type = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(type);
    if (type instanceof JSArrayType) {
      return true;
    }
    else{
      // Generic Array<T> forms count like T[]; tuples count because they are fixed arrays.
      if ((type instanceof JSGenericTypeImpl && JSArrayType.isGenericArray(((JSGenericTypeImpl)type)))
          || type instanceof JSTupleType) {
        return true;
      }
      if (type instanceof JSGenericParameterImpl) {
        JSType constraintType = ((JSGenericParameterImpl)type).getConstraintType();
        return constraintType != null && isIterableCollectionType(constraintType);
      }
    }
    return false;
  }

  /**
   * Tests from cheapest to most expensive: an indexable component found without counting index
   * signatures, a typed array name, IArguments, and finally a record form with a member named
   * exactly [Symbol.iterator].
   */
  public static boolean isIterableCollectionType(@NotNull JSType type) {
    if (type == null) {
      $$$reportNull$$$0(8);
    }
    if (isIndexableType(type)) return true;
    if (JSNamedType.isNamedTypeWithNames(type, JSCommonTypeNames.TYPED_ARRAY_NAMES)) return true;
    if (JSNamedType.isNamedTypeWithName(type, "IArguments")) return true;
    return type.asRecordType().hasProperty("[Symbol.iterator]");
  }

  public static boolean isIndexableType(@NotNull JSType type) {
    if (type == null) {
      $$$reportNull$$$0(9);
    }
    // With includeIndexers false, record index signatures do not count, so only arrays, tuples,
    // recognized single-component generics and spread types are indexable here.
    return getIndexableComponentType(type, false) != null;
  }

  /**
   * Matches a generic with exactly two type arguments over a named base whose simple text is
   * Array, Object, Map or WeakMap. Map<string, number> matches, while Set<string> or a
   * one-argument Map<K> do not.
   */
  public static boolean isMapType(@NotNull JSType type) {
    if (type == null) {
      $$$reportNull$$$0(10);
    }
    if (type instanceof JSGenericTypeImpl) {
      if (((JSGenericTypeImpl)type).getArguments().size() == 2) {
        JSType baseType = ((JSGenericTypeImpl)type).getType();
        if (baseType instanceof JSNamedType) {
          final String typeText = baseType.getTypeText(JSType.TypeTextFormat.SIMPLE);
          return "Array".equals(typeText) || "Object".equals(typeText) || "Map".equals(typeText) || "WeakMap".equals(typeText);
        }
      }
    }
    return false;
  }

  /**
   * Substitutes and unwraps only the type itself; a generic Promise<T> is still accepted because
   * getQualifiedNameMatchingType looks through JSGenericTypeImpl to its base name.
   */
  public static boolean isExactlyPromiseLikeType(@Nullable JSType type) {
    type = getValuableType(type);
    if (type == null) return false;
    return isPromiseNamedType(type);
  }

  public static boolean isPromiseNamedType(@NotNull JSType type) {
    if (type == null) {
      $$$reportNull$$$0(11);
    }
    String qualifiedName = getQualifiedNameMatchingType(type, false);
    return "Promise".equals(qualifiedName) || "PromiseLike".equals(qualifiedName);
  }

  /**
   * A union counts only when every member is promise-like or a non-strict any, so Promise<A> | any
   * passes for a loosely inferred any while Promise<A> | string fails. An empty union passes,
   * since allMatch holds over no elements.
   */
  public static boolean isPromiseLikeType(@Nullable JSType type) {
    if (type == null) return false;
    type = type.substitute();
    if (isExactlyPromiseLikeType(type)) return true;

    if (type instanceof JSGenericTypeImpl && isExactlyPromiseLikeType(((JSGenericTypeImpl)type).getType())) {
      return true;
    }

    // Members are checked with the full recursive test, so nested unions of promises also qualify.
    if (type instanceof JSUnionType) {
      return ((JSUnionType)type).getTypes()
        .stream()
        .allMatch(
          type1 -> type1 instanceof JSAnyType && !type1.isSourceStrict() || isPromiseLikeType(type1)
        );
    }

    return false;
  }

  /**
   * Builds Promise<jsType>, the Promise reference being created as explicitly declared at the
   * source element of typeSource; jsType is not examined, so a promise argument produces a nested
   * promise.
   */
  public static @NotNull JSType wrapInPromiseType(@NotNull JSType jsType, @NotNull JSTypeSource typeSource) {
    if (jsType == null) {
      $$$reportNull$$$0(12);
    }
    if (typeSource == null) {
      $$$reportNull$$$0(13);
    }
    JSType promiseType = JSNamedTypeFactory.createExplicitlyDeclaredType("Promise", typeSource.getSourceElement());
    return new JSGenericTypeImpl(typeSource, promiseType, jsType);
  }

  /**
   * First tries a direct Promise<X> or PromiseLike<X> and returns X. Otherwise a generic type
   * contributes a substitutor built from its arguments and its base type is searched as a class
   * hierarchy for a promise supertype; a type that is not generic is searched with an empty
   * substitutor.
   */
  public static @Nullable JSType getPromiseComponentTypeOrNull(@NotNull JSType type) {
    if (type == null) {
      $$$reportNull$$$0(14);
    }
    JSType promiseArg = getIfGenericPromise(type);
    if (promiseArg != null) return promiseArg;
    JSTypeSubstitutor externalSubstitutor = JSTypeSubstitutor.EMPTY;
    if (type instanceof JSGenericTypeImpl) {
      externalSubstitutor = getSubstitutorFromType((JSGenericTypeImpl)type);
      type = ((JSGenericTypeImpl)type).getType();
    }

    // A bare Promise or PromiseLike reaching this point had no argument to report, so the
    // hierarchy walk is skipped and null returned.
    if (isPromiseOrPromiseLike(type)) return null;

    return processPromiseInHierarchy(type, externalSubstitutor);
  }

  /**
   * Resolves the type to its class declarations and walks each hierarchy with the external
   * substitutor, so type arguments given at the use site flow into supertypes. The first class
   * whose own type is Promise or PromiseLike and that becomes a generic promise after applying the
   * walk's substitutor supplies the answer.
   */
  private static @Nullable JSType processPromiseInHierarchy(@NotNull JSType type,
                                                    @NotNull JSTypeSubstitutor externalSubstitutor) {
    if (type == null) {
      $$$reportNull$$$0(15);
    }
    if (externalSubstitutor == null) {
      $$$reportNull$$$0(16);
    }
    if (!(type instanceof JSResolvableType)) return null;
    JSResolvedTypeInfo info = ((JSResolvableType)type).resolveType();
    // Declarations are tried in order; the first whose hierarchy produces a promise argument wins
    // and later ones are not visited.
    for (JSClass aClass : info.getDeclarationsOfType(JSClass.class)) {
      Ref<JSType> result = Ref.create(null);
      JSClassUtils.JSClassHierarchyProcessor processor = (aClass1, typeSubstitutor, fromImplements, isStatic, depth) -> {
        JSType jsType = aClass1.getJSType();
        if (isPromiseOrPromiseLike(jsType)) {
          // A class with type parameters gets them as unsubstituted placeholders first, because a
          // plain Promise type carries no arguments for applyGenericArguments to replace.
          if (aClass1 instanceof TypeScriptTypeParameterListOwner) {
            jsType = createNotSubstitutedGenericType((TypeScriptTypeParameterListOwner)aClass1, jsType);
          }
          JSType genericType = applyGenericArguments(jsType, typeSubstitutor);
          JSType promiseType = getIfGenericPromise(genericType);
          if (promiseType != null) {
            result.set(promiseType);
            // Returning false stops processClassesInHierarchy; the stored result is then returned
            // before any other declaration is tried.
            return false;
          }
        }
        return true;
      };
      JSClassUtils.processClassesInHierarchy(
        aClass,
        true,
        processor,
        Conditions.alwaysTrue(),
        externalSubstitutor
      );
      if (!result.isNull()) return result.get();
    }
    return null;
  }

  /**
   * Builds owner<T1..Tn>, where each argument is a JSGenericParameterImpl holding the parameter's
   * id, a strict source at the parameter, generic state NON and the constraint's type when one
   * exists. An owner without parameters gives a generic with an empty argument list.
   */
  public static @NotNull JSGenericTypeImpl createNotSubstitutedGenericType(@NotNull TypeScriptTypeParameterListOwner aClass1,
                                                                    @NotNull JSType jsType) {
    if (aClass1 == null) {
      $$$reportNull$$$0(17);
    }
    if (jsType == null) {
      $$$reportNull$$$0(18);
    }
    return new JSGenericTypeImpl(jsType.getSource(), jsType,
                                 ContainerUtil.map(aClass1.getTypeParameters(), typeParameter -> {
                                   TypeScriptType typeConstraint = typeParameter.getTypeConstraint();
                                   JSType type = typeConstraint == null ? null : typeConstraint.getJSType();
                                   return new JSGenericParameterImpl(typeParameter.getGenericId(),
                                                                     JSTypeSourceFactory.createTypeSource(typeParameter, true),
                                                                     JSGenericParameterType.JSGenericState.NON,
                                                                     type);
                                 }));
  }
  /**
   * Maps the generic's arguments onto the type parameters of the first declaration of its base
   * that yields a non-empty substitutor. A base that is not resolvable, or no declaration
   * producing a mapping, gives JSTypeSubstitutor.EMPTY rather than null.
   */
  private static @NotNull JSTypeSubstitutor getSubstitutorFromType(@NotNull JSGenericTypeImpl type) {
    if (type == null) {
      $$$reportNull$$$0(19);
    }
    JSType inner = type.getType();
    if (!(inner instanceof JSResolvableType)) {
      JSTypeSubstitutor substitutor = JSTypeSubstitutor.EMPTY;
      if (substitutor == null) {
        $$$reportNull$$$0(20);
      }
      return substitutor;
    }
    JSResolvedTypeInfo info = ((JSResolvableType)inner).resolveType();
    for (TypeScriptTypeParameterListOwner owner : info.getDeclarationsOfType(TypeScriptTypeParameterListOwner.class)) {
      JSTypeSubstitutor typeSubstitutor = TypeScriptGenericTypesEvaluator.getSubstitutorForTypeArguments(owner, type);
      if (typeSubstitutor != null && !typeSubstitutor.isEmpty()) {
        if (typeSubstitutor == null) {
          $$$reportNull$$$0(21);
        }
        return typeSubstitutor;
      }
    }
    JSTypeSubstitutor substitutor = JSTypeSubstitutor.EMPTY;
    if (substitutor == null) {
      $$$reportNull$$$0(22);
    }
    return substitutor;
  }

  /**
   * Returns X for Promise<X> or PromiseLike<X>, and with hierarchy traversal also for another
   * generic class that extends a promise; non-generic types give null.
   */
  private static @Nullable JSType getIfGenericPromise(@NotNull JSType type) {
    if (type == null) {
      $$$reportNull$$$0(23);
    }
    if (!(type instanceof JSGenericTypeImpl)) return null;
    return getSingleGenericArgTypeFromGenericType((JSGenericTypeImpl)type, JSTypeUtils::isPromiseOrPromiseLike, true);
  }

  private static boolean isPromiseOrPromiseLike(JSType el) {
    return JSNamedType.isNamedTypeWithNames(el, PROMISE_LIKE_NAMES);
  }

  /**
   * Convenience form that also consults numeric and string index signatures of record types.
   */
  public static JSType getIndexableComponentType(@Nullable JSType type) {
    return getIndexableComponentType(type, true);
  }

  /**
   * Element type by shape after peeling wrapper layers: an array's element type, a tuple through
   * its array form, the chosen argument of a recognized collection generic, a record's numeric
   * indexer falling back to its string indexer, or a spread's component. Every other shape gives
   * null.
   */
  public static @Nullable JSType getIndexableComponentType(@Nullable JSType type, boolean includeIndexers) {
    type = unwrapType(type);
    if (type instanceof JSArrayType) {
      // An array without an element type yields loose any in the array's source language rather
      // than null.
      return ObjectUtils.coalesce(((JSArrayType)type).getType(), JSAnyType.getWithLanguage(type.getSource().getLanguage(), false));
    }
    if (type instanceof JSTupleType) {
      // The recursion works on the tuple's array form with index signatures excluded.
      return getIndexableComponentType(((JSTupleType)type).toArrayType(true), false);
    }
    if (type instanceof JSGenericTypeImpl) {
      return getSingleGenericArgTypeFromGenericType((JSGenericTypeImpl)type, JSTypeUtils::isSingleGenericComponentType, true);
    }
    else if (type instanceof JSRecordType && includeIndexers) {
      final JSRecordType recordType = (JSRecordType)type;
      JSRecordType.IndexSignature indexer = recordType.findIndexer(JSRecordType.IndexSignatureKind.NUMERIC);
      // Numeric index signatures win over string ones, so a record with [i: number]: A and [k:
      // string]: B yields A.
      if (indexer == null) indexer = recordType.findIndexer(JSRecordType.IndexSignatureKind.STRING);
      if (indexer != null) return indexer.getMemberType();
    }
    else if (type instanceof JSSpreadType) {
      return ((JSSpreadType)type).getComponentType();
    }

    return null;
  }

  /**
   * If acceptType accepts the base directly, Generator and AsyncGenerator give their first
   * argument and other bases their last, except that a TypeScript base with several arguments
   * gives null; Array<T> gives T and Generator<Y, R, N> gives Y. Otherwise, when traversal is
   * allowed, each class the base resolves to is searched and a result is kept only while all
   * classes agree on an equivalent type.
   */
  public static @Nullable JSType getSingleGenericArgTypeFromGenericType(@NotNull JSGenericTypeImpl genericType,
                                                                 @NotNull Predicate<? super JSType> acceptType,
                                                                 boolean traverseClassHierarchy) {
    if (genericType == null) {
      $$$reportNull$$$0(24);
    }
    if (acceptType == null) {
      $$$reportNull$$$0(25);
    }
    JSType baseType = genericType.getType();
    if (!(baseType instanceof JSNamedType)) return null;
    List<JSType> genericArguments = genericType.getArguments();
    if (genericArguments.isEmpty()) return null;
    if (acceptType.test(baseType)) {
      // These two generator bases list the yielded type first, so the first argument is taken
      // instead of the last.
      if (isNewKindGenerator(baseType)) {
        return ContainerUtil.getFirstItem(genericArguments);
      }
      else {
        // JavaScript sources take the last argument whatever the count, so Object<K, V> yields V;
        // in TypeScript an accepted base with more than one argument yields null.
        return genericArguments.size() != 1 && baseType.isTypeScript() ? null : genericArguments.get(genericArguments.size() - 1);
      }
    }
    // Without traversal, a base that acceptType rejects ends the search.
    if (!traverseClassHierarchy) return null;

    if (!(baseType instanceof JSResolvableType)) return null;
    JSResolvedTypeInfo resolvedTypeInfo = ((JSResolvableType)baseType).resolveType();
    Collection<JSClass> classes = resolvedTypeInfo.getDeclarationsOfType(JSClass.class);
    if (classes.isEmpty()) return null;
    JSType result = null;
    for (JSClass aClass : classes) {
      JSType genericArgTypeCandidate = getSingleGenericArgTypeFromClassHierarchy(aClass, genericArguments, acceptType);
      // A null candidate never wins over an earlier one: while result is still null the next
      // candidate replaces it, and a later disagreeing candidate makes the whole lookup return
      // null.
      if (result == null) {
        result = genericArgTypeCandidate;
      }
      else {
        if (!result.isEquivalentTo(genericArgTypeCandidate, null, false)) {
          return null;
        }
      }
    }
    return result;
  }

  /**
   * Seeds the hierarchy walk with a substitutor built from the use-site arguments, then finds the
   * first TypeScript supertype, other than the start class, that has a qualified name and passes
   * acceptType. That supertype's first type parameter, mapped through the walk's substitutor, is
   * the result; for class MyList<T> extends Array<T> used as MyList<string>, Array's parameter
   * maps to string.
   */
  private static @Nullable JSType getSingleGenericArgTypeFromClassHierarchy(@NotNull JSClass sourceElement,
                                                                    @NotNull List<JSType> genericArguments,
                                                                    @NotNull Predicate<? super JSType> acceptType) {
    if (sourceElement == null) {
      $$$reportNull$$$0(26);
    }
    if (genericArguments == null) {
      $$$reportNull$$$0(27);
    }
    if (acceptType == null) {
      $$$reportNull$$$0(28);
    }
    // Only a TypeScript owner can map the given arguments; other classes start the walk with an
    // empty substitutor.
    JSTypeSubstitutor typeArguments =
      sourceElement instanceof TypeScriptTypeParameterListOwner
      ? TypeScriptGenericTypesEvaluator.getSubstitutorForTypeArguments((TypeScriptTypeParameterListOwner)sourceElement, genericArguments)
      : JSTypeSubstitutor.EMPTY;
    Ref<JSType> indexerType = new Ref<>();
    JSClassUtils.processClassesInHierarchy(
      sourceElement, true,
      (@NotNull JSClass klass, @NotNull JSTypeSubstitutor typeSubstitutor, boolean fromImplements, boolean fromStaticContext, int depth) -> {
        if (sourceElement == null) {
          $$$reportNull$$$0(131);
        }
        if (acceptType == null) {
          $$$reportNull$$$0(132);
        }
        // The start class is skipped because its own arguments were already tested by the caller,
        // and supertypes that cannot declare type parameters are passed over.
        if (!(klass instanceof TypeScriptTypeParameterListOwner) ||
            klass == sourceElement) {
          return true;
        }
        String qualifiedName = klass.getQualifiedName();
        if (qualifiedName == null) {
          return true;
        }
        JSType type = klass.getJSType();
        if (acceptType.test(type)) {
          TypeScriptTypeParameter[] parameters = ((TypeScriptTypeParameterListOwner)klass).getTypeParameters();
          // A matching supertype without type parameters does not stop the walk; only a successful
          // mapping returns false and ends it.
          if (parameters.length == 0) {
            return true;
          }
          List<JSType> generics = TypeScriptGenericTypesEvaluator.buildGenericParameters(parameters);
          if (generics.size() == 0) {
            return true;
          }
          // Only the first type parameter is mapped, which suits single-component bases such as
          // Set<T> or Array<T>.
          indexerType.set(applyGenericArguments(generics.get(0), typeSubstitutor));
          return false;
        }
        return true;
      },
      Conditions.alwaysTrue(),
      typeArguments);
    return indexerType.get();
  }

  /**
   * Only plain JSTypeImpl bases are checked, by their resolved text; other named forms are not
   * treated as generators here.
   */
  private static boolean isNewKindGenerator(JSType type) {
    if (!(type instanceof JSTypeImpl)) {
      return false;
    }
    final String typeText = type.getResolvedTypeText();
    return "AsyncGenerator".equals(typeText) || "Generator".equals(typeText);
  }

  /**
   * Compares the simple type text, so a qualified or differently printed name does not match.
   * These are the bases whose element type getIndexableComponentType reads from a generic
   * argument.
   */
  public static boolean isSingleGenericComponentType(@NotNull JSType baseType) {
    if (baseType == null) {
      $$$reportNull$$$0(29);
    }
    final String s = baseType.getTypeText(JSType.TypeTextFormat.SIMPLE);
    switch (s) {
      case "Vector":
      case "Array":
      case "Object":
      case "ReadonlyArray":
      case "ArrayLike":
      case "Iterable":
      case "AsyncIterable":
      case "Iterator":
      case "Generator":
      case "AsyncIterator":
      case "AsyncGenerator":
      case "IterableIterator":
      case "AsyncIterableIterator":
      case "Set":
      case "WeakSet":
        return true;
    }
    return false;
  }

  public static @Nullable JSType getIterableComponentType(@NotNull JSType type) {
    if (type == null) {
      $$$reportNull$$$0(30);
    }
    return getIterableComponentType(type, true, true);
  }

  /**
   * Tries in order: the indexable component without index signatures, the [Symbol.iterator]
   * protocol when sync iteration is allowed, the [Symbol.asyncIterator] protocol when async
   * iteration is allowed, and finally record index signatures. Set<number> stops at the first step
   * with number.
   */
  public static @Nullable JSType getIterableComponentType(@NotNull JSType type,
                                                  boolean allowAsyncIterable,
                                                  boolean allowNonAsyncIterable) {
    if (type == null) {
      $$$reportNull$$$0(31);
    }
    // Substituting first lets aliases and evaluable types reach their concrete form before the
    // shape checks.
    type = type.substitute();
    JSType componentType = getIndexableComponentType(type, false);
    if (componentType == null) {
      JSRecordType recordType = type.asRecordType();
      // With both flags true the sync protocol is tried before the async one, so a type with both
      // iterators reports the sync component.
      JSType genericType = allowNonAsyncIterable ? getIteratorComponentType(recordType) : null;
      if (genericType != null) return genericType;
      genericType = allowAsyncIterable ? getAsyncIteratorComponentType(recordType) : null;
      if (genericType != null) return genericType;
      // This last fallback does not consult either flag; it reads index signatures through the
      // one-argument overload.
      return getIndexableComponentType(type, true);
    }
    return componentType;
  }

  /**
   * Reads [Symbol.iterator] and accepts Iterator, IterableIterator or Generator as the returned
   * type.
   */
  public static @Nullable JSType getIteratorComponentType(JSRecordType recordType) {
    return getCustomIteratorComponentType(recordType, "[Symbol.iterator]", "Iterator", "IterableIterator", "Generator");
  }

  private static @Nullable JSType getAsyncIteratorComponentType(JSRecordType recordType) {
    return getCustomIteratorComponentType(recordType,
                                          "[Symbol.asyncIterator]",
                                          "AsyncIterator",
                                          "AsyncIterableIterator",
                                          "AsyncGenerator");
  }

  /**
   * Finds the iterator property, determines what calling it returns, and if that is a generic
   * whose qualified name is one of iteratorClassNames returns its first argument. For
   * [Symbol.iterator](): IterableIterator<number> the result is number; a missing property or any
   * other return type gives null.
   */
  private static @Nullable JSType getCustomIteratorComponentType(JSRecordType recordType, String iteratorSymbol, String... iteratorClassNames) {
    final JSRecordType.PropertySignature propertySignature = recordType.findPropertySignature(iteratorSymbol);
    if (propertySignature == null) {
      return null;
    }

    final JSType iteratorType = propertySignature.getJSType();
    JSType returnType = iteratorType;
    // A record-typed property holds call signatures, so a call is applied to it and substituted to
    // obtain the call's result.
    if (returnType instanceof JSRecordType) {
      returnType = new JSApplyCallType(iteratorType, iteratorType.getSource()).substitute();
    }
    // A plain function type gives its declared return type directly.
    if (returnType instanceof JSFunctionTypeImpl) {
      returnType = ((JSFunctionTypeImpl)returnType).getReturnType();
    }
    // A wrapped return is substituted once more so the generic check below sees the underlying
    // type.
    if (returnType instanceof JSFunctionReturnWrapperType) {
      returnType = returnType.substitute();
    }

    // Only a generic return can carry the component; a non-generic iterator type yields null.
    if (returnType instanceof JSGenericTypeImpl) {
      final JSGenericTypeImpl genericType = (JSGenericTypeImpl)returnType;
      final String typeName = getQualifiedNameMatchingType(returnType, false);
      if (ArrayUtil.contains(typeName, iteratorClassNames)) {
        return ContainerUtil.getFirstItem(genericType.getArguments());
      }
    }
    return null;
  }

  /**
   * Conservative check on the left-hand type. Number accepts int, uint and number; int and uint
   * accept each other only; Object accepts anything; special named, undefined, null and void need
   * equivalence; a union needs one member to accept. For any other left type the right side must
   * be known and not any, Object, undefined, null or void, so number := int is true and int :=
   * number is false.
   */
  public static boolean typeCanBeAssignedWithoutCoercion(@NotNull JSType lOpType, @Nullable JSType rOpType) {
    if (lOpType == null) {
      $$$reportNull$$$0(32);
    }

    if (lOpType instanceof JSNumberType) {
      return rOpType instanceof JSIntType ||
             rOpType instanceof JSNumberType ||
             rOpType instanceof JSUintType;
    }
    else if (lOpType instanceof JSIntType || lOpType instanceof JSUintType) {
      return rOpType instanceof JSIntType || rOpType instanceof JSUintType;

    }
    else if (lOpType instanceof JSObjectType) {
      return true;
    }
    else if (lOpType instanceof JSSpecialNamedTypeImpl ||
             lOpType instanceof JSUndefinedType ||
             lOpType instanceof JSNullType ||
             lOpType instanceof JSVoidType) {
      return lOpType.isEquivalentTo(rOpType, null);
    }
    else if (lOpType instanceof JSUnionType) {
      // Every member is tried even after a match and the results are OR-ed, so an empty union
      // gives false.
      boolean anyTypeCanBeAssignedWithoutCoercion = false;
      for (JSType lOpTypePart : ((JSUnionType)lOpType).getTypes()) {
        anyTypeCanBeAssignedWithoutCoercion |= typeCanBeAssignedWithoutCoercion(lOpTypePart, rOpType);
      }
      return anyTypeCanBeAssignedWithoutCoercion;
    }
    else if (rOpType != null &&
             !(rOpType instanceof JSAnyType) &&
             !(rOpType instanceof JSObjectType) &&
             !(rOpType instanceof JSUndefinedType) &&
             !(rOpType instanceof JSNullType) &&
             !(rOpType instanceof JSVoidType)) {
      // A concrete, non-nullish right side is taken as assignable to any left type not handled
      // above.
      return true;
    }
    return false;
  }

  /**
   * Returns the qualified name matching the given type string, or the string itself if no such name is found.
   */
  public static @NotNull String getTypeMatchingNamespace(@NotNull String type) {
    if (type == null) {
      $$$reportNull$$$0(33);
    }
    // Parses with an empty TypeScript source; text that fails to parse, or whose type has no
    // matching name such as null or undefined, is returned exactly as given.
    JSType jsType = createType(type, JSTypeSource.EMPTY_TS);
    if (jsType == null) {
      if (type == null) {
        $$$reportNull$$$0(34);
      }
      return type;
    }
    final String qName = getQualifiedNameMatchingType(jsType, false);
    final String s = qName != null ? qName : type;
    if (s == null) {
      $$$reportNull$$$0(35);
    }
    return s;
  }

  /**
   * Maps a type to a type name. Primitives map to wrapper names (string to String, number to
   * Number, bigint to BigInt, boolean and type predicates to Boolean), tuples to Array, function
   * types to Function or its strict-bind variants, and named types to their text. Decorations,
   * outer generics, generic bases, generic parameter constraints and generic this types are looked
   * through; null and undefined give null, and resolved selects resolved instead of simple text
   * for named types.
   */
  public static @Nullable String getQualifiedNameMatchingType(@NotNull JSType type, boolean resolved) {
    if (type == null) {
      $$$reportNull$$$0(36);
    }
    type = unwrapDecorations(type);
    if (type instanceof JSTypeWithOuterGenerics) {
      return getQualifiedNameMatchingType(((JSTypeWithOuterGenerics)type).getOriginalType(), resolved);
    }
    if (type instanceof JSGenericTypeImpl) {
      return getQualifiedNameMatchingType(((JSGenericTypeImpl)type).getType(), resolved);
    }
    // Only non-primitive arrays report their type name here; a primitive array is left to the
    // branches below.
    if (type instanceof JSArrayType && !((JSArrayType)type).isPrimitive()) {
      return ((JSArrayType)type).getTypeName();
    }
    else if (type instanceof JSNullType || type instanceof JSUndefinedType) {
      return null;
    }
    else if (type instanceof JSStringType) {
      return "String";
    }
    else if (type instanceof JSNumberType) {
      return "Number";
    }
    else if (type instanceof JSBigIntType) {
      return "BigInt";
    }
    else if (type instanceof JSBooleanType ||
             type instanceof TypeScriptTypePredicateTypeImpl) {
      return "Boolean";
    }
    else if (type instanceof JSGenericParameterImpl) {
      JSType constraintType = ((JSGenericParameterImpl)type).getConstraintType();
      if (constraintType == null) return null;
      return getQualifiedNameMatchingType(constraintType, resolved);
    }
    else if (type instanceof JSFunctionTypeImpl) {
      return getFunctionTypeName(type.getSource().getScope(), false);
    }
    else if (type instanceof JSTupleType) {
      return "Array";
    }
    else if (type instanceof JSNamedType) {
      String text = type.getTypeText(resolved ? JSType.TypeTextFormat.RESOLVED : JSType.TypeTextFormat.SIMPLE);
      // Every prototype. occurrence is removed, so a name such as Foo.prototype.bar becomes
      // Foo.bar.
      return StringUtil.replace(text, "prototype.", "");
    }
    else if (type instanceof TypeScriptGenericThisTypeImpl) {
      JSType ownerType = ((TypeScriptGenericThisTypeImpl)type).getOwnerType();
      return ownerType == null ? null : getQualifiedNameMatchingType(ownerType, resolved);
    }

    return null;
  }

  /**
   * Only a file whose tsconfig enables strictBindCallApply gets NewableFunction or
   * CallableFunction, picked by newable; a null scope or a missing config gives Function.
   */
  public static @NotNull String getFunctionTypeName(@Nullable PsiFile scope, boolean newable) {
    final TypeScriptConfig config = scope == null ? null : TypeScriptConfigUtil.getConfigForPsiFile(scope);
    return config != null && config.strictBindCallApply() ? newable ? "NewableFunction" :
                                                            "CallableFunction"
                                                          : "Function";
  }

  /**
   * Tries to retrieve underlying namespace from different type implementations
   *
   * @param forcedExplicitlyDeclared whether the returned namespace is copied as strict
   */
  public static @Nullable JSNamespace getNamespaceMatchingType(@NotNull JSType type, boolean forcedExplicitlyDeclared) {
    if (type == null) {
      $$$reportNull$$$0(37);
    }
    // For a generic type the base namespace is wrapped in outer generics when type arguments for
    // that class can be found through the hierarchy at the source element, so member lookups see
    // substituted parameters. Generic parameters defer to their constraint, class expression types
    // are rebuilt from the associated expression keeping their type context, and types that are
    // not namespaces give null.
    type = unwrapDecorations(type);
    if (type instanceof JSGenericTypeImpl) {
      JSNamespace namespace = getNamespaceMatchingType(((JSGenericTypeImpl)type).getType(), forcedExplicitlyDeclared);
      if (namespace != null) {
        PsiElement sourceElement = type.getSource().getSourceElement();
        JSQualifiedName name = namespace.getQualifiedName();
        if (sourceElement != null && name != null) {
          JSTypeSubstitutor typeSubstitutor = JSGenericTypesEvaluatorBase.findTypeArgumentsForClassInHierarchy(type, name, sourceElement);
          if (!typeSubstitutor.isEmpty()) {
            return new JSTypeWithOuterGenerics(namespace, typeSubstitutor);
          }
        }
      }
      return namespace;
    }
    if (type instanceof JSGenericParameterImpl) {
      JSType constraintType = ((JSGenericParameterImpl)type).getConstraintType();
      if (constraintType == null) return null;
      return getNamespaceMatchingType(constraintType, forcedExplicitlyDeclared);
    }
    if (type instanceof JSNamespace) {
      if (type instanceof JSClassExpressionType) {
        JSClassExpression classExpression = ((JSClassExpressionType)type).findAssociatedExpression();
        if (classExpression != null) {
          final JSNamespace providedNamespace = JSNamedTypeFactory.buildProvidedNamespace(classExpression,
                                                                                          forcedExplicitlyDeclared ||
                                                                                          type.isSourceStrict());

          if (providedNamespace != null) {
            return providedNamespace.copyWithTypeContext(((JSClassExpressionType)type).getTypeContext());
          }
        }
      }
      // With forcedExplicitlyDeclared false the namespace comes back as is, keeping its own
      // strictness.
      return (JSNamespace)(forcedExplicitlyDeclared ? type.copyWithStrict(true) : type);
    }
    return null;
  }

  /**
   * True when the function-type stream has at least one element; findAny lets the stream stop
   * after the first.
   */
  public static boolean hasFunctionType(@NotNull JSType _type, boolean includeConstructorSignatures, @Nullable PsiElement context) {
    if (_type == null) {
      $$$reportNull$$$0(38);
    }
    return getFunctionType(_type, includeConstructorSignatures, context).findAny().isPresent();
  }

  /**
   * A null type gives an empty stream. Otherwise a processing context with a cache is built around
   * context, and the type lists its call signatures, plus its construct signatures when
   * includeConstructorSignatures is set.
   */
  public static @NotNull Stream<JSType> getFunctionType(@Nullable JSType _type,
                                                        boolean includeConstructorSignatures,
                                                        @Nullable PsiElement context) {
    if (_type == null) {
      Stream stream = Stream.empty();
      if (stream == null) {
        $$$reportNull$$$0(39);
      }
      return stream;
    }
    final ProcessingContext processingContext = JSTypeComparingContextService.createProcessingContextWithCache(context);
    final Stream functionTypes = _type.getFunctionTypes(processingContext, includeConstructorSignatures);
    if (functionTypes == null) {
      $$$reportNull$$$0(40);
    }
    return functionTypes;
  }

  /**
   * Combines the call signatures of union members into signatures callable on the union. At most
   * one member may carry several overloads, every member needs at least one signature and all must
   * be function types, otherwise null. The overloaded member, or the first member when none is
   * overloaded, is the master list, and each other member's single signature is merged into every
   * master signature.
   */
  public static @Nullable Stream<JSType> getMergedUnionSignatureType(@NotNull List<List<JSType>> overloadPacks) {
    if (overloadPacks == null) {
      $$$reportNull$$$0(41);
    }
    int indexWithOverloads = -1;
    for (int i = 0; i < overloadPacks.size(); i++) {
      List<JSType> overloadPack = overloadPacks.get(i);

      // A second overloaded member makes the merge ambiguous, so null is returned.
      if (overloadPack.size() > 1) {
        if (indexWithOverloads != -1) return null;
        indexWithOverloads = i;
      }

      if (overloadPack.isEmpty() ||
          overloadPack.stream().anyMatch(f -> !(f instanceof JSFunctionType))) {
        return null;
      }
    }

    // With no overloaded member the index is still -1 and pack 0 becomes the master.
    final List<JSType> masterList = overloadPacks.get(indexWithOverloads == -1 ? 0 : indexWithOverloads);

    List<JSType> results = new ArrayList<>(masterList);
    for (List<JSType> pack : overloadPacks) {
      if (pack == masterList) continue;

      // The scan above guarantees that every non-master pack holds exactly one signature.
      assert pack.size() == 1;
      final JSType signature = pack.get(0);

      if (!(signature instanceof JSFunctionType)) return null;

      // A generic signature merges only when every accumulated signature is generic as well;
      // mixing generic and non-generic signatures gives null.
      if (((JSFunctionType)signature).hasGenericArguments() &&
          results.stream().anyMatch(f -> !(f instanceof JSFunctionType) || !((JSFunctionType)f).hasGenericArguments())) {
        return null;
      }

      // Merging is cumulative: packs [[f1, f2], [g]] give [f1+g, f2+g], and packs [[f], [g], [h]]
      // give combine(combine(f, g), h).
      results = ContainerUtil.map(results, sig -> combineSignaturesOfUnionMembers((JSFunctionType)sig, (JSFunctionType)signature));
    }
    return results.stream();
  }

  /**
   * Pairs parameters by position over the longer list and intersects each pair's types, since an
   * argument there must satisfy both signatures; positions beyond the shorter list reuse its last
   * parameter when it has a rest. Return types are joined in a union, and generic declarations and
   * this type come from left. For (a: A, b?: B) and (a: X) the result is (a: A & X, b?: B).
   */
  private static @NotNull JSType combineSignaturesOfUnionMembers(@NotNull JSFunctionType left, @NotNull JSFunctionType right) {
    if (left == null) {
      $$$reportNull$$$0(42);
    }
    if (right == null) {
      $$$reportNull$$$0(43);
    }
    final List<JSParameterTypeDecorator> leftParameters = left.getParameters();
    final List<JSParameterTypeDecorator> rightParameters = right.getParameters();

    // On equal lengths left counts as the longest.
    JSFunctionType longest = leftParameters.size() >= rightParameters.size() ? left : right;
    List<JSParameterTypeDecorator> longestParameters = longest == left ? leftParameters : rightParameters;
    List<JSParameterTypeDecorator> shorterParameters = longest == right ? leftParameters : rightParameters;
    JSFunctionType shorter = longest == left ? right : left;

    int longestCount = longestParameters.size();

    final boolean eitherHasEffectiveRest = hasEffectiveRestParameter(left) || hasEffectiveRestParameter(right);
    // When only the shorter signature has a rest parameter, one extra trailing rest element is
    // appended so its open-ended arguments remain accepted.
    final boolean needsExtraRestElement = eitherHasEffectiveRest && !hasEffectiveRestParameter(longest);

    final int size = longestCount + (needsExtraRestElement ? 1 : 0);

    List<JSParameterTypeDecorator> params = new ArrayList<>(size);
    JSTypeSource typeSource = left.getSource();
    for (int i = 0; i < longestCount; i++) {
      JSParameterTypeDecorator longestParamType = longestParameters.get(i);

      // Past the shorter list's end a rest-bearing shorter signature contributes its last
      // parameter; otherwise the longer parameter's type stands alone.
      JSParameterTypeDecorator shorterParamType = shorterParameters.size() > i ? shorterParameters.get(i) :
                                                  hasEffectiveRestParameter(shorter) ? shorterParameters.get(shorterParameters.size() - 1) :
                                                  null;
      JSType unionParamType =
        shorterParamType == null ? longestParamType.getSimpleType() :
        JSCompositeTypeFactory.createIntersectionType(
          Arrays.asList(longestParamType.getSimpleType(), shorterParamType.getSimpleType()),
          typeSource);

      // Only the final paired position becomes rest, and only when no extra rest element follows
      // it.
      boolean isRestParam = eitherHasEffectiveRest &&
                            !needsExtraRestElement &&
                            i == longestCount - 1;
      // A position is optional only if both signatures can be called without it, judged by their
      // counts of leading required parameters; with minimum counts 1 and 2, index 1 stays
      // required.
      boolean isOptional = i >= getMinArgumentCount(longest) &&
                           i >= getMinArgumentCount(shorter);

      String leftName = leftParameters.size() > i ? leftParameters.get(i).getName() : null;
      String rightName = rightParameters.size() > i ? rightParameters.get(i).getName() : null;
      // Matching names, or a left name without a right one, keep the left name; a lone right name
      // is used; conflicting or missing names become arg plus the index, e.g. arg2.
      String paramName = leftName != null && (Objects.equals(leftName, rightName) || rightName == null) ? leftName :
                         leftName == null && rightName != null ? rightName :
                         "arg" + i;
      params.add(new JSParameterTypeDecoratorImpl(paramName, unionParamType, isOptional, isRestParam, false));
    }
    // The extra rest element takes the shorter list's last parameter type, or any when that type
    // is null.
    if (needsExtraRestElement) {
      params.add(new JSParameterTypeDecoratorImpl(
        typeOrAny(shorterParameters.get(shorterParameters.size() - 1).getSimpleType(), typeSource),
        false, true, false));
    }

    // TypeScript function types keep left's generic declarations; other left types contribute
    // none.
    return new TypeScriptJSFunctionTypeImpl(
      typeSource,
      left instanceof TypeScriptJSFunctionTypeImpl ? ((TypeScriptJSFunctionTypeImpl)left).getGenericDeclarations()
                                                   : ContainerUtil.emptyList(),
      params,
      left.getThisType(),
      JSCompositeTypeFactory.createUnionType(
        typeSource,
        left.getReturnType(),
        right.getReturnType())
    );
  }

  /**
   * A null type becomes any built from the given source.
   */
  private static @NotNull JSType typeOrAny(@Nullable JSType unionParamType, @NotNull JSTypeSource source) {
    if (source == null) {
      $$$reportNull$$$0(44);
    }
    JSType type = unionParamType == null ? JSAnyType.get(source) : unionParamType;
    if (type == null) {
      $$$reportNull$$$0(45);
    }
    return type;
  }

  /**
   * Counts parameters before the first rest or optional one: (a, b?, c) gives 1, and a list with
   * neither gives its full size.
   */
  private static int getMinArgumentCount(JSFunctionType type) {
    int i = 0;
    for (JSParameterTypeDecorator parameter : type.getParameters()) {
      if (parameter.isRest() || parameter.isOptional()) return i;
      i += 1;
    }
    return i;
  }

  /**
   * True when any parameter in the list, not only the last, is marked rest.
   */
  private static boolean hasEffectiveRestParameter(JSFunctionType left) {
    return left.getParameters().stream().anyMatch(p -> p.isRest());
  }

  /**
   * Lazily filters members: null entries are dropped in both modes, and null or undefined types
   * are dropped unless strict is set.
   */
  public static @NotNull Stream<JSType> collectValidConstituents(JSUnionOrIntersectionType compositeType, boolean strict) {
    final Stream stream = compositeType.getTypes().stream()
      .filter(el -> strict || !isNullOrUndefinedType(el))
      .filter(el -> el != null);
    if (stream == null) {
      $$$reportNull$$$0(46);
    }
    return stream;
  }

  /**
   * Splits the types into ordinary function types, mixin constructors and non-function types. When
   * both mixins and ordinary functions exist, each ordinary function gets a return type
   * intersecting all mixin return types with its own, and the mixin constructors are dropped from
   * the result; otherwise the input is streamed back untouched.
   */
  public static @NotNull Stream<JSType> mergeWithMixins(@NotNull List<JSType> originalTypes) {
    if (originalTypes == null) {
      $$$reportNull$$$0(47);
    }
    final List<JSFunctionType> functionTypes = new SmartList<>();
    final List<JSType> mixinReturnTypes = new SmartList<>();
    final List<JSType> nonFunctionTypes = new SmartList<>();
    for (JSType type : originalTypes) {
      if (type instanceof JSFunctionType) {
        final JSFunctionType functionType = (JSFunctionType)type;
        if (ES6ReferenceListImpl.isMixinConstructor(functionType)) {
          ContainerUtil.addIfNotNull(mixinReturnTypes, functionType.getReturnType());
        }
        else {
          functionTypes.add(functionType);
        }
      }
      else {
        nonFunctionTypes.add(type);
      }
    }

    // Without mixins there is nothing to merge, and without ordinary functions there is nothing to
    // merge them into.
    if (mixinReturnTypes.size() == 0 ||
        functionTypes.size() == 0) {
      Stream stream = originalTypes.stream();
      if (stream == null) {
        $$$reportNull$$$0(48);
      }
      return stream;
    }

    // Non-function types come first in the output, followed by the rewritten function types.
    final Stream<JSType> functionWithMixin = functionTypes.stream()
      .map(
        el -> {
          // All mixin return types form one intersection, then the function's own return type
          // joins it; a null own return type is removed by nonNull.
          final JSType mixinType = JSCompositeTypeFactory.createIntersectionType(mixinReturnTypes, el.getSource());
          final JSType newReturnType =
            JSCompositeTypeFactory.createIntersectionType(StreamEx.of(mixinType, el.getReturnType()).nonNull().toList(), el.getSource());
          return el.copyWithReturnType(newReturnType);
        }
      );

    Stream stream = Stream.concat(nonFunctionTypes.stream(), functionWithMixin);
    if (stream == null) {
      $$$reportNull$$$0(49);
    }
    return stream;
  }

  /**
   * Resolves the type's qualified name through the import handler of the source element's dialect
   * and keeps only results the TypeScript interface filter maps to interfaces. A missing source
   * element or name gives an empty list.
   */
  public static @NotNull Collection<TypeScriptInterface> getTypeScriptInterfaceInJavaScriptContext(@NotNull JSType type) {
    if (type == null) {
      $$$reportNull$$$0(50);
    }
    PsiElement sourceElement = type.getSource().getSourceElement();
    final String qName = getQualifiedNameMatchingType(type, false);
    if (sourceElement == null || qName == null) {
      final List list = ContainerUtil.emptyList();
      if (list == null) {
        $$$reportNull$$$0(51);
      }
      return list;
    }
    final JSTypeResolveResult result = JSDialectSpecificHandlersFactory.forElement(sourceElement)
      .getImportHandler()
      .resolveTypeName(qName, sourceElement);
    final List list = ContainerUtil.mapNotNull(result.getElements(), TypeScriptUtil.TYPESCRIPT_INTERFACE_FILTER);
    if (list == null) {
      $$$reportNull$$$0(52);
    }
    return list;
  }

  /**
   * Checks the type itself first, then walks its recursive expansion, looking only at final types;
   * the ref is set only when some part is any or comes from a non-strict source, so a null ref
   * means every part was strict and not any.
   */
  public static boolean hasAnyTypeOrNotStrictType(@NotNull JSType type) {
    if (type == null) {
      $$$reportNull$$$0(53);
    }
    if (type instanceof JSAnyType) return true;
    if (!type.isSourceStrict()) return true;
    Ref<Boolean> ref = Ref.create();
    // The processor returning false does not end this walk, because processExpandedType ignores
    // processor results; the ref alone carries the answer.
    processExpandedType(
      el -> {
        if (!(el instanceof JSAnyType) && el.isSourceStrict()) {
          return true;
        }
        else {
          ref.set(Boolean.TRUE);
          return false;
        }
      },
      type, false, true, true
    );
    return !ref.isNull();
  }

  /**
   * Constructor signatures are candidates only for new expressions; the signature chooser, built
   * around the call, picks the matching overloads and gives their return type with generics
   * applied.
   */
  public static @Nullable JSType getReturnType(@NotNull JSType startFunction, @NotNull JSCallItem callItem) {
    if (startFunction == null) {
      $$$reportNull$$$0(54);
    }
    if (callItem == null) {
      $$$reportNull$$$0(55);
    }
    final boolean includeConstructors = callItem.isNewExpression();
    List<JSType> candidates = getFunctionType(startFunction, includeConstructors, callItem.getPsiContext()).collect(Collectors.toList());
    JSTypeSignatureChooser chooser = new JSTypeSignatureChooser(callItem);

    return chooser.resolveOverloadsReturnTypeWithApplying(candidates);
  }

  /**
   * A function type gives its return type; any other type, or null, is returned as it is.
   */
  public static @Nullable JSType getNewOrReturnType(@Nullable JSType rawType) {
    if (rawType instanceof JSFunctionType) {
      final JSFunctionType functionType = (JSFunctionType)rawType;
      return functionType.getReturnType();
    }
    return rawType;
  }

  /**
   * @return true if the call has explicit type arguments
   */
  public static boolean hasTypeArguments(@NotNull JSCallItem callItem) {
    if (callItem == null) {
      $$$reportNull$$$0(56);
    }
    return callItem.getTypeArguments().length > 0;
  }

  /**
   * Thin wrapper over JSTypeSignatureChooser; applyGenerics is passed through to
   * resolveOverloadsWithApplying.
   */
  public static @NotNull List<JSType> chooseOverloadFunctionTypes(@NotNull List<? extends JSType> candidates,
                                                          @NotNull JSCallItem callItem,
                                                          boolean applyGenerics) {

    if (candidates == null) {
      $$$reportNull$$$0(57);
    }
    if (callItem == null) {
      $$$reportNull$$$0(58);
    }
    List list = new JSTypeSignatureChooser(callItem).resolveOverloadsWithApplying(candidates, applyGenerics);
    if (list == null) {
      $$$reportNull$$$0(59);
    }
    return list;
  }

  /**
   * Looks up the generic parameter names recorded in the index for a named type's resolved text.
   * Only when their count equals the number of given generics are they zipped into a name-to-type
   * substitutor and applied to resultType; names [T, U] with [string, number] map T to string and
   * U to number. In every other case resultType is returned unchanged, even when null.
   */
  public static JSType applyJSGenericsForType(@NotNull List<JSType> generics,
                                              @NotNull JSType type,
                                              @NotNull PsiFile scope,
                                              @Nullable JSType resultType) {

    if (generics == null) {
      $$$reportNull$$$0(60);
    }
    if (type == null) {
      $$$reportNull$$$0(61);
    }
    if (scope == null) {
      $$$reportNull$$$0(62);
    }
    final List<String> genericParameters =
      type instanceof JSNamedType ? JSGenericsIndex.findGenericParameters(type.getResolvedTypeText(), scope) : null;

    if (genericParameters != null && genericParameters.size() == generics.size()) {
      final JSTypeSubstitutor map = new JSTypeSubstitutor(ContainerUtil.newHashMap(genericParameters, generics));
      resultType = applyGenericArguments(resultType, map);
    }
    return resultType;
  }

  /**
   * Substitutes and strips one decoration layer; the contract keeps non-null input non-null.
   */
  @Contract("!null -> !null")
  public static @Nullable JSType getValuableType(@Nullable JSType type) {
    return getValuableType(type, true);
  }

  /**
   * expandDecorators false keeps a decoration layer on the substituted type, for callers that
   * still need its flags.
   */
  @Contract("!null, _ -> !null")
  public static @Nullable JSType getValuableType(@Nullable JSType type, boolean expandDecorators) {
    if (type == null) return null;
    final JSType expanded = type.substitute();
    return expandDecorators ? unwrapDecorations(expanded) : expanded;
  }

  /**
   * Removes a single JSDecoratedTypeImpl layer; nested decoration layers and other decorated types
   * stay.
   */
  @Contract("!null -> !null")
  public static @Nullable JSType unwrapDecorations(@Nullable JSType type) {
    if (type instanceof JSDecoratedTypeImpl) return ((JSDecoratedTypeImpl)type).getType();
    return type;
  }

  /**
   * TypeScript types are substituted a second time after getValuableType has already substituted
   * once.
   */
  @Deprecated
  @Contract("!null -> !null")
  public static @Nullable JSType resolveType(@Nullable JSType type) {
    type = getValuableType(type);
    if (type != null && type.getSource().getLanguage() == JSTypeSource.SourceLanguage.TS) return type.substitute();
    return type;
  }

  /**
   * Walks parameters and arguments in step after expanding a trailing tuple rest or spread into
   * separate entries. When one list runs out, the last rest type seen on that side stands in for
   * further items. Each pair must be assignable argument to parameter, and in function assignment
   * outside JSDoc the reverse direction also passes. A null argument list matches only an empty
   * parameter list.
   */
  public static boolean areArgumentsAssignable(@NotNull List<JSParameterTypeDecorator> parameters,
                                               @Nullable List<JSParameterTypeDecorator> arguments,
                                               @Nullable ProcessingContext processingContext,
                                               boolean functionAssignment,
                                               boolean jsDocFunctionAssignment,
                                               boolean typescript) {
    Iterator<JSParameterTypeDecorator> paramIterator;
    Iterator<JSParameterTypeDecorator> argIterator;

    if (parameters == null) {
      $$$reportNull$$$0(63);
    }
    if (arguments == null) return parameters.isEmpty();

    // Expansion happens before counting, so a parameter ...args: [A, B] counts as two parameters.
    arguments = expandByTupleTypes(arguments);
    parameters = expandByTupleTypes(parameters);

    // Only TypeScript calls, not function assignments, get this count check first; with a minimum
    // of 1 and a maximum of 2, three arguments fail at once.
    if (typescript && !functionAssignment) {
      int min = TypeScriptSignatureChooser.getMinArgumentCount(parameters);
      int max = TypeScriptSignatureChooser.getMaxArgumentCount(parameters);
      int argumentSize = arguments.size();
      if (min > argumentSize || argumentSize > max) return false;
    }

    paramIterator = parameters.iterator();
    argIterator = arguments.iterator();

    // These refs stay null until a rest entry is met on that side; afterwards they supply items
    // for the exhausted list.
    Ref<JSType> paramRestType = null;
    Ref<JSType> argRestType = null;
    boolean remainingArgumentsAreOptional = false;
    boolean remainingParametersAreOptional = false;
    int paramIndex = -1;
    int argIndex = -1;

    while(paramIterator.hasNext() || argIterator.hasNext()) {
      final JSType parameter;
      JSParameterTypeDecorator parameterTypeDecorator = null;
      final boolean hasParameter;
      if (paramIterator.hasNext() ) {
        parameterTypeDecorator = paramIterator.next();
        ++paramIndex;
        parameter = parameterTypeDecorator.getSimpleType();
        hasParameter = true;
      } else {
        // After the parameters end, a seen rest parameter keeps supplying its type, so every extra
        // argument is checked against it.
        if (paramRestType != null) {
          parameter = paramRestType.get();
          hasParameter = true;
        } else {
          parameter = null;
          hasParameter = false;
        }
      }

      final boolean isParameterRest = parameterTypeDecorator != null && parameterTypeDecorator.isRest();
      if (isParameterRest) {
        paramRestType = Ref.create(parameter);
        remainingParametersAreOptional = true;
      }

      // An optional parameter marks every later parameter as optional for the end-of-arguments
      // check.
      if ( parameterTypeDecorator != null && parameterTypeDecorator.isOptional()) {
        remainingParametersAreOptional = true;
      }

      final JSType argument;
      JSParameterTypeDecorator argumentTypeDecorator = null;
      boolean hasArgument = true;

      if (argIterator.hasNext()) {
        argumentTypeDecorator = argIterator.next();
        // Arguments go through getArgumentType so destructuring patterns and spreads are
        // normalized before any comparison.
        argument = getArgumentType(argumentTypeDecorator, isParameterRest);
        ++argIndex;
      } else {
        if (argRestType != null) {
          argument = argRestType.get();
        }
        else {
          hasArgument = false;
          argument = null;
        }
      }

      // A rest argument is remembered for reuse once arguments run out, and makes missing later
      // arguments acceptable.
      if (argumentTypeDecorator != null && argumentTypeDecorator.isRest()) {
        argRestType = Ref.create(argument);
        remainingArgumentsAreOptional = true;
      }
      if (argumentTypeDecorator != null && argumentTypeDecorator.isOptional()) {
        remainingArgumentsAreOptional = true;
      }

      // Parameters exhausted without a rest: remaining arguments are accepted only if an optional
      // or rest argument was already seen.
      if (!hasParameter) return remainingArgumentsAreOptional;
      // Both rest types are normalized to their iterable or array form before tuple matching.
      final JSType parameterRestTuple = getRawRestParameterType(paramRestType);
      final JSType restTuple = getRawRestParameterType(argRestType);
      final JSTupleType argRestTuple = restTuple instanceof JSTupleType ? (JSTupleType)restTuple : null;
      // Offset into an argument rest tuple: how far the parameter position has moved past the
      // argument position. If the rest argument sat at index 1 and the parameter index is now 3
      // while argIndex stayed 1, tuple element 2 is used.
      final int tupleIndex = -argIndex + paramIndex;

      // A rest parameter collects the remaining arguments into one tuple and checks them together;
      // true skips the pair check, false falls through to it.
      if (parameterTypeDecorator != null && parameterTypeDecorator.isRest()) {
        if (matchRestTuples(processingContext, argIterator, argRestTuple, parameterRestTuple,
                            tupleIndex, parameter, argumentTypeDecorator, argument)) continue;
      }
      else if (argRestTuple != null && argRestTuple.hasTypeByIndex(tupleIndex)) {
        // An argument rest that is a tuple with an element at the current offset decides this
        // parameter by that element alone.
        boolean result = isAssignableType(parameter,
                                          argRestTuple.getTypeByIndex(tupleIndex),
                                          processingContext);
        if (result) continue;
        return false;
      }

      // Arguments exhausted with parameters left: accepted if the remaining parameters are
      // optional or rest, or whenever functionAssignment is set.
      if (!hasArgument) return remainingParametersAreOptional || functionAssignment;

      if (!isAssignableType(parameter, argument, processingContext)) {
        // Function assignment compares two parameter lists, so the reverse direction also passes,
        // except for JSDoc function assignment.
        if (!functionAssignment || jsDocFunctionAssignment || !isAssignableType(argument, parameter, processingContext)) return false;
      }
    }
    return true;
  }

  /**
   * Returns the iterable behind a rest type, or wraps any other element type as an array, so a
   * rest of number becomes number[]; a null ref or empty ref gives null.
   */
  private static @Nullable JSType getRawRestParameterType(@Nullable Ref<JSType> paramRestType) {
    final JSType type = paramRestType == null ? null : paramRestType.get();
    if (type == null) return null;
    if (type instanceof JSRestTypeImpl) return ((JSRestTypeImpl)type).getIterableType();
    return new JSArrayTypeImpl(type, type.getSource());
  }

  /**
   * Destructuring object arguments are rebuilt as simple record types whose properties keep their
   * names, types and sources but are created with both boolean flags set to true. A spread passed
   * to a rest parameter is compared by its component type; other arguments pass through.
   */
  private static @Nullable JSType getArgumentType(@NotNull JSParameterTypeDecorator argumentTypeDecorator, boolean isParameterRest) {
    if (argumentTypeDecorator == null) {
      $$$reportNull$$$0(64);
    }
    final JSType argument = argumentTypeDecorator.getSimpleType();
    if (argument instanceof JSSimpleRecordTypeImpl &&
        argument.getSourceElement() instanceof JSDestructuringObject) {
      Collection<JSRecordType.PropertySignature> properties = ((JSSimpleRecordTypeImpl)argument).getProperties();
      StreamEx<JSRecordType.TypeMember> newProperties =
        StreamEx.of(properties).map(
          el -> new JSRecordTypeImpl.PropertySignatureImpl(el.getMemberName(), el.getJSType(), true, true, el.getMemberSource())
        );

      return new JSSimpleRecordTypeImpl(argument.getSource(), newProperties.toList());
    }
    if (argument instanceof JSSpreadType && isParameterRest) {
      return ((JSSpreadType)argument).getComponentType();
    }
    return argument;
  }

  private static boolean matchRestTuples(@Nullable ProcessingContext processingContext,
                                         @NotNull Iterator<? extends JSParameterTypeDecorator> argIterator,
                                         @Nullable JSTupleType argRestTuple,
                                         @Nullable JSType paramRestType,
                                         int tupleOffset,
                                         @Nullable JSType parameter,
                                         @Nullable JSParameterTypeDecorator argumentTypeDecorator,
                                         @Nullable JSType argument) {
    if (argIterator == null) {
      $$$reportNull$$$0(65);
    }
    // Without a rest parameter type there is nothing to match, and false lets the caller fall back
    // to the ordinary pair check.
    if (paramRestType == null) return false;

    List<JSType> argumentTypes  = new ArrayList<>();
    if (argRestTuple != null) {
      if (argRestTuple.hasTypeByIndex(tupleOffset)) {
        argumentTypes.add(argRestTuple.getTypeByIndex(tupleOffset));
      }
      // Only when the parameter itself is a rest type do the later tuple elements join, so one
      // rest parameter absorbs the whole remaining tuple.
      if (parameter instanceof JSRestTypeImpl) {
        List<JSType> types = argRestTuple.getTypes();
        for(int i = tupleOffset + 1; i < types.size(); ++i) {
          argumentTypes.add(types.get(i));
        }
      }
    }
    else if (argument != null) {
      argumentTypes.add(argument);
    }
    // The tuple's source comes from the argument when there is one, otherwise from the rest
    // parameter type.
    final JSTypeSource source = argument != null ? argument.getSource() : paramRestType.getSource();

    // A single rest argument is compared as an array of its widened type instead of a one-element
    // tuple.
    if (argumentTypeDecorator != null &&
        argumentTypeDecorator.isRest() &&
        argumentTypes.size() == 1) {
      return isAssignableType(paramRestType, new JSArrayTypeImpl(widenLiteralTypes(argumentTypes.get(0)), source), processingContext);
    }
    // firstOptional is where optional elements begin, or -1 for none; an optional current argument
    // makes it 0, otherwise the first optional remaining argument sets it, counting remaining
    // arguments from 0.
    int firstOptional = argumentTypeDecorator != null &&
                        argumentTypeDecorator.isOptional() ? 0 : -1;
    for (int i = -1; argIterator.hasNext();) {
      ++i;
      final JSParameterTypeDecorator nextDecorator = argIterator.next();
      if (nextDecorator != null) {
        if (firstOptional == -1 && nextDecorator.isOptional()) firstOptional = i;
        final JSType type = nextDecorator.getInferredType();
        // The loop drains the iterator, so the caller's loop has no arguments left afterwards;
        // remaining rest arguments become spread elements of the tuple.
        argumentTypes.add(type != null && nextDecorator.isRest() ? new JSSpreadTypeImpl(type.getSource(), type) : type);
      }
    }
    return isAssignableType(
      paramRestType,
      JSCompositeTypeFactory.createTupleType(source, argumentTypes, true, firstOptional, false),
      processingContext
    );
  }

  /**
   * Replaces a trailing spread or rest whose inner type is a tuple by one entry per tuple element.
   * A fixed-length tuple gives entries that turn optional from the tuple's optional start, so
   * ...[A, B?] becomes (A, B?). An open tuple behind a spread gives one entry per element with the
   * last marked rest; an open tuple behind a rest, or any other list, is returned unchanged.
   */
  private static @NotNull List<JSParameterTypeDecorator> expandByTupleTypes(@NotNull List<JSParameterTypeDecorator> parameters) {
    if (parameters == null) {
      $$$reportNull$$$0(66);
    }
    // Only the last entry is examined; an empty list is returned as is.
    JSParameterTypeDecorator lastItem = ContainerUtil.getLastItem(parameters);
    if (lastItem == null) {
      if (parameters == null) {
        $$$reportNull$$$0(67);
      }
      return parameters;
    }

    final JSType type = lastItem.getSimpleType();
    if (!(type instanceof JSSpreadOrRestType)) {
      if (parameters == null) {
        $$$reportNull$$$0(68);
      }
      return parameters;
    }
    final JSType innerType = ((JSSpreadOrRestType)type).getInnerType();
    if (!(innerType instanceof JSTupleType)) {
      if (parameters == null) {
        $$$reportNull$$$0(69);
      }
      return parameters;
    }

    final int maxLength = ((JSTupleType)innerType).getMaxLength();
    // A maximum length of Integer.MAX_VALUE marks a tuple without a fixed length.
    if (type instanceof JSRestType &&
        maxLength == Integer.MAX_VALUE) {
      if (parameters == null) {
        $$$reportNull$$$0(70);
      }
      return parameters;
    }

    // The list is copied and its last entry dropped, so the caller's list is not modified here.
    final List<JSParameterTypeDecorator> expanded = new ArrayList<>(parameters.size());
    expanded.addAll(parameters);
    expanded.remove(expanded.size() - 1);
    if (maxLength != Integer.MAX_VALUE) {
      for (int i = 0; i < maxLength; ++i) {
        expanded.add(new JSParameterTypeDecoratorImpl(
          ((JSTupleType)innerType).getTypeByIndex(i),
          i >= ((JSTupleType)innerType).getOptionalStart(),
          false, false)
        );
      }
    }
    else {
      // Spread elements inside an open tuple contribute their component type, and only the final
      // entry is flagged rest.
      List<JSType> types = ((JSTupleType)innerType).getTypes();
      for (int i = 0; i < types.size(); ++i) {
        final JSType jsType = types.get(i);
        expanded.add(new JSParameterTypeDecoratorImpl(
          jsType instanceof JSSpreadType ? ((JSSpreadType)jsType).getComponentType() : jsType,
          false,
          i == types.size() - 1,
          false)
        );
      }
    }
    if (expanded == null) {
      $$$reportNull$$$0(71);
    }
    return expanded;
  }

  /**
   * Scans the type tree to decide which generic placeholders a substitution may touch. An
   * outer-generics type, a class expression, a non-TypeScript named type or a locally resolved
   * TypeScript named type makes every type eligible. Otherwise only the collected ids from generic
   * this types, generic parameters and enclosing type parameters of code-based types are eligible,
   * and null means none were found.
   */
  public static @Nullable Predicate<JSType> getGenericArgumentsConditionForSubstitution(@NotNull JSType startType) {
    if (startType == null) {
      $$$reportNull$$$0(72);
    }
    Ref<Boolean> evaluateAllGenerics = Ref.create(false);
    List<JSTypeSubstitutor.JSTypeGenericId> genericIds = new ArrayList<>();
    startType.accept(new JSRecursiveTypeVisitor(false) {
      @Override
      public void visitJSType(@NotNull JSType type) {
        // Once everything is eligible the remaining visit returns early.
        if (evaluateAllGenerics.get()) return;
        if (type instanceof JSTypeWithOuterGenerics ||
            type instanceof JSClassExpressionType ||
            (type instanceof JSTypeImpl &&
             (!type.isTypeScript() || ((JSTypeImpl)type).resolveType().isLocal())
            )) {

          evaluateAllGenerics.set(true);
        } else if (type instanceof TypeScriptGenericThisTypeImpl) {
          genericIds.add(((TypeScriptGenericThisTypeImpl)type).getGenericId());
        }
        else if (type instanceof JSGenericParameterImpl) {
          genericIds.add(((JSGenericParameterImpl)type).getGenericId());
        }
        else if (type instanceof JSCodeBasedType) {
          // Code-based types contribute the ids of all type parameters enclosing their source
          // element.
          genericIds.addAll(ContainerUtil.map(findAllTypeParameters((JSCodeBasedType)type),
                                              (typeParameter) -> typeParameter.getGenericId()));
        }
        super.visitJSType(type);
      }
    });

    if (evaluateAllGenerics.get()) {
      return x -> true;
    } else if (!genericIds.isEmpty()) {
      // The narrowed predicate accepts only placeholder kinds whose id was collected; all other
      // types are rejected.
      return x -> x instanceof TypeScriptGenericThisTypeImpl ? genericIds.contains(((TypeScriptGenericThisTypeImpl)x).getGenericId())
                                                             : x instanceof JSGenericParameterImpl &&
                                                               genericIds.contains(((JSGenericParameterImpl)x).getGenericId());
    }
    return null;
  }

  /**
   * True if any type parameter enclosing the code-based type satisfies the condition.
   */
  private static boolean needsExpandingForTypeSubstitutor(@NotNull JSCodeBasedType type, @NotNull Condition<? super TypeScriptTypeParameter> condition) {
    if (type == null) {
      $$$reportNull$$$0(73);
    }
    if (condition == null) {
      $$$reportNull$$$0(74);
    }
    return ContainerUtil.exists(findAllTypeParameters(type), condition);
  }
  /**
   * Collects type parameters of every enclosing owner, innermost first. The first lookup may
   * return the source element itself, while later lookups start strictly above the previous owner.
   */
  private static @NotNull Collection<TypeScriptTypeParameter> findAllTypeParameters(@NotNull JSCodeBasedType type) {
    if (type == null) {
      $$$reportNull$$$0(75);
    }
    PsiElement sourceElement = type.getSourceElement();
    TypeScriptTypeParameterListOwner parent = PsiTreeUtil.getContextOfType(sourceElement, TypeScriptTypeParameterListOwner.class, false);

    ArrayList<TypeScriptTypeParameter> result = new ArrayList<>();
    while(parent != null) {
      ContainerUtil.addAll(result, parent.getTypeParameters());

      parent = PsiTreeUtil.getContextOfType(parent, TypeScriptTypeParameterListOwner.class);
    }
    if (result == null) {
      $$$reportNull$$$0(76);
    }
    return result;
  }

  /**
   * A code-based type is substituted only when an enclosing type parameter has an entry in
   * typeArguments; unrelated code-based types stay unexpanded.
   */
  public static JSType expandForTypeSubstitutor(@NotNull JSType type, JSTypeSubstitutor typeArguments) {
    if (type == null) {
      $$$reportNull$$$0(77);
    }
    return type instanceof JSCodeBasedType && needsExpandingForTypeSubstitutor((JSCodeBasedType)type,
                                                                               el -> typeArguments.containsId(el.getGenericId()))
           ? type.substitute()
           : type;
  }

  /**
   * For an outer-generics wrapper around a locally resolved type whose text is not itself a
   * JS-generics key, merges the new arguments with the wrapper's existing outer arguments into a
   * new wrapper. A non-local inner type, or an inner type with such a key, keeps the wrapper.
   */
  private static @NotNull JSTypeWithOuterGenerics concatGenericsToJSGenericTypeIfNestedLocal(@NotNull JSTypeWithOuterGenerics genericType,
                                                                                             @NotNull JSTypeSubstitutor typeArguments) {
    if (genericType == null) {
      $$$reportNull$$$0(78);
    }
    if (typeArguments == null) {
      $$$reportNull$$$0(79);
    }
    final JSType innerType = genericType.getType();
    if (innerType instanceof JSResolvableType) {
      final JSResolvedTypeInfo resolvedType = ((JSResolvableType)innerType).resolveType();
      if (resolvedType.isLocal()) {
        // An inner type whose text is a JS-generics key is left for direct substitution by text.
        final JSType jsType = typeArguments.getForJSGenerics(innerType.getTypeText());
        if (jsType == null) {
          JSTypeSubstitutor newOuterArguments = typeArguments;
          final JSTypeSubstitutor outerArguments = genericType.getOuterArguments();
          if (!outerArguments.isEmpty()) {
            newOuterArguments = JSTypeSubstitutor.combine(newOuterArguments, outerArguments);

            // When combine hands back the wrapper's own outer arguments object, the wrapper itself
            // is returned.
            if (newOuterArguments == outerArguments) {
              if (genericType == null) {
                $$$reportNull$$$0(80);
              }
              return genericType;
            }
          }
          return new JSTypeWithOuterGenerics(innerType, newOuterArguments);
        }
      }
    }
    if (genericType == null) {
      $$$reportNull$$$0(81);
    }
    return genericType;
  }

  /**
   * Two-argument form: not a call context and no error reporting.
   */
  @Contract("!null, _ -> !null")
  public static @Nullable JSType applyGenericArguments(@Nullable JSType _type, @Nullable JSTypeSubstitutor typeArguments) {
    return applyGenericArguments(_type, typeArguments, false, null);
  }

  /**
   * Replaces generic placeholders across the whole type tree with a recursive expanding
   * transformer. Expansion first substitutes code-based types that depend on the substituted
   * parameters; processExpanded then replaces generic parameters and generic this types by their
   * arguments, wraps local TypeScript named types and class expressions in outer generics, and
   * maps JavaScript named types by text. A null type or a null or empty substitutor returns the
   * input unchanged.
   */
  @Contract("!null, _, _, _ -> !null")
  public static @Nullable JSType applyGenericArguments(@Nullable JSType initialType,
                                                       @Nullable final JSTypeSubstitutor typeArguments,
                                                       final boolean call,
                                                       @Nullable final JSGenericTypesEvaluator.GenericErrorReporter report) {
    if (initialType == null || typeArguments == null || typeArguments.isEmpty()) return initialType;

    final PsiElement element = initialType.getSource().getSourceElement();
    // One cached processing context serves every equivalence and assignability check in this
    // transformation; call marks it as a call environment.
    final ProcessingContext context =
      JSTypeComparingContextService.setCallEnvironment(JSTypeComparingContextService.createProcessingContextWithCache(element), call);
    return initialType.transformTypeHierarchy(
      new JSRecursiveExpandTransformer(true) {
        @Override
        protected boolean isIgnored(@NotNull JSType appliedType) {
          // Special named types, any and never have nothing to substitute and are not traversed.
          return appliedType instanceof JSSpecialNamedTypeImpl ||
                 appliedType instanceof JSAnyType ||
                 appliedType instanceof TypeScriptNeverJSTypeImpl;
        }

        @Override
        protected @NotNull JSType expand(@NotNull JSType type) {
          JSType type1 = expandForTypeSubstitutor(type, typeArguments);
          return type1;
        }

        @Override
        protected @NotNull JSType processExpanded(@NotNull JSType type) {
          // If the generic's own resolved id equals the id of some substitution value, the
          // no-transformation marker is returned instead of the generic.
          if (type instanceof JSGenericTypeImpl) {
            boolean applyForArguments = shouldApplyForArguments(type);

            JSType type1 = applyForArguments ? type : JSTypeBaseImpl.getSelfNoTransformationType();
            return type1;
          }
          else if (type instanceof JSTypeWithOuterGenerics) {
            JSTypeWithOuterGenerics remappedType =
              concatGenericsToJSGenericTypeIfNestedLocal((JSTypeWithOuterGenerics)type, typeArguments);

            // The marker is returned when merging produced an equivalent wrapper, avoiding a
            // rebuilt copy.
            JSType type1 = remappedType.isEquivalentTo(type, context, false) ? JSTypeBaseImpl.getSelfNoTransformationType()
                                                                                             : remappedType;
            return type1;
          }
          else if (type instanceof TypeScriptGenericThisTypeImpl && typeArguments.containsId(((TypeScriptGenericThisTypeImpl)type)
                                                                                               .getGenericId())) {
            JSType substitutionType = typeArguments.get(((TypeScriptGenericThisTypeImpl)type).getGenericId());
            // A this type with no value, or whose value is a this type with the same resolved id,
            // stays as it is.
            boolean useSelf =
              substitutionType == null ||
              substitutionType instanceof TypeScriptGenericThisTypeImpl &&
              type.getResolvedTypeId().equals(substitutionType.getResolvedTypeId());

            final JSType type1 = useSelf ? JSTypeBaseImpl.getSelfNoTransformationType() : substitutionType;
            return type1;
          }
          else if (type instanceof JSGenericParameterImpl) {
            // Parameters without an entry in typeArguments fall through and are returned
            // unchanged.
            final JSType jsType = typeArguments.get(((JSGenericParameterImpl)type).getGenericId());
            if (jsType != null) {
              final JSType afterProcess = processGenericParameter((JSGenericParameterImpl)type, jsType);
              final JSType type1 = afterProcess == type ? JSTypeBaseImpl.getSelfNoTransformationType() : afterProcess;
              return type1;
            }
          }
          else if (type instanceof JSTypeImpl && type.isTypeScript()) {
            // Local TypeScript types are wrapped together with the arguments, so generic
            // references inside them are bound to this substitution.
            final JSResolvedTypeInfo resolvedType = ((JSResolvableType)type).resolveType();
            if (resolvedType.isLocal()) {
              return new JSTypeWithOuterGenerics(type, typeArguments);
            }
          }
          else if (type instanceof JSTypeImpl) {
            // JavaScript named types are matched by text, such as a JSDoc template T against a
            // string-keyed entry T; a TypeScript replacement leaves the type as is.
            final JSType jsType = typeArguments.get(new JSTypeSubstitutor.StringGenericId(type.getTypeText()));
            if (jsType != null) {
              if (jsType.isTypeScript()) {
                return type;
              }

              JSType type1 = jsType == type ? JSTypeBaseImpl.getSelfNoTransformationType() : jsType;
              return type1;
            }
          }
          else if (type instanceof JSClassExpressionType) {
            // Class expressions are wrapped with the arguments in the same way as local TypeScript
            // types.
            return new JSTypeWithOuterGenerics(type, typeArguments);
          }

          return type;
        }

        // With a reporter and a constraint, the constraint is substituted first; a replacement not
        // directly assignable to it is reported unless the parameter sits in an optional property
        // signature or the constraint is keyof, and the substituted constraint is returned
        // instead. A replacement that is another generic parameter with the same resolved id keeps
        // the current parameter.
        private @NotNull JSType processGenericParameter(@NotNull JSGenericParameterImpl currentType, @NotNull JSType replacement) {
          final JSType oldConstraint = currentType.getConstraintType();
          if (report != null && oldConstraint != null) {
            // The constraint is substituted with this same transformer, so it sees every other
            // argument of the substitution.
            JSType newConstraint =JSTypeUtils.applyCompositeMapping(oldConstraint, this);
            if (!newConstraint.isDirectlyAssignableType(replacement, context)) {
              final PsiElement sourceElement = currentType.getSource().getSourceElement();
              final TypeScriptPropertySignature propertySignature =
                PsiTreeUtil.getContextOfType(sourceElement, TypeScriptPropertySignature.class);
              if ((propertySignature == null || !propertySignature.isOptional()) &&
                  !(newConstraint instanceof JSKeyofType)) {
                report.error(JavaScriptBundle.message("typescript.validation.cannot.find.best.common.type"));
              }

              return newConstraint;
            }
          }
          JSType type = replacement instanceof JSGenericParameterImpl &&
              replacement != currentType &&
              replacement.getResolvedTypeId().equals(currentType.getResolvedTypeId()) ?
                        currentType : replacement;
          return type;
        }

        // True when no substitution value has the same resolved id as the type.
        public boolean shouldApplyForArguments(@NotNull JSType type) {
          final JSResolvedTypeId ownId = type.getResolvedTypeId();
          return typeArguments.types().stream().noneMatch(
            subst -> subst != null && Objects.equals(ownId, subst.getResolvedTypeId())
          );
        }
      }
    );
  }

  /**
   * Turns named types whose text is a key of genericParameters into generic parameters, parsing
   * the mapped string as a constraint when it is not null. A name in static context becomes typeof
   * of the parameter. A map {T -> Object} turns T into a parameter T constrained by Object.
   */
  @Contract("!null, _ -> !null")
  public static @Nullable JSType addJSGenericParameters(@Nullable JSType _type, @NotNull final Map<@NotNull String,
    @Nullable String> genericParameters) {
    if (genericParameters == null) {
      $$$reportNull$$$0(82);
    }
    // A null type or an empty map returns the input unchanged.
    if (_type == null || genericParameters.isEmpty()) return _type;

    return applyCompositeMapping(_type, type -> {
      if (type instanceof JSTypeImpl && genericParameters.containsKey(type.getTypeText())) {
        String typeConstraintString = genericParameters.get(type.getTypeText());
        JSType typeConstraint =
          typeConstraintString != null ? new JSTypeParser(typeConstraintString, type.getSource()).parse() : null;
        JSType result = new JSGenericParameterImpl(type.getTypeText(), type.getSource(), typeConstraint);
        if (((JSTypeImpl)type).getJSContext() == JSContext.STATIC) {
          result = new JSApplyTypeofType(result, result.getSource());
        }
        return result;
      }
      return type;
    });
  }

  /**
   * Applies f across the whole type hierarchy; a null type stays null.
   */
  @Contract("!null, _ -> !null")
  public static @Nullable JSType applyCompositeMapping(@Nullable JSType type, @NotNull Function<? super JSType, ? extends JSType> f) {
    if (f == null) {
      $$$reportNull$$$0(83);
    }
    return transformTypeHierarchySafe(type, f);
  }

  /**
   * A bare generic parameter is foreign at once; otherwise the tree is searched starting with no
   * ignored ids.
   */
  public static boolean hasForeignGenericParameter(@Nullable JSType startType) {
    if (startType == null) return false;
    if (startType instanceof JSGenericParameterImpl) return true;
    return hasForeignGenericParameter(startType, new HashSet<>());
  }

  /**
   * True if the tree contains a generic parameter not declared by a generic-declaring type on the
   * path down to it, ids in startIgnoredIds also being treated as declared.
   */
  public static boolean hasForeignGenericParameter(@NotNull JSType startType, @NotNull Set<? extends JSTypeSubstitutor.JSTypeGenericId> startIgnoredIds) {
    if (startType == null) {
      $$$reportNull$$$0(84);
    }
    if (startIgnoredIds == null) {
      $$$reportNull$$$0(85);
    }
    Ref<Boolean> result = Ref.create();
    // A working copy of the ignored ids receives the ids a type declares while its children are
    // visited; they are removed afterwards, so they cover only that subtree.
    HashSet<JSTypeSubstitutor.JSTypeGenericId> ignoredIds = new HashSet<>(startIgnoredIds);
    JSRecursiveTypeVisitor visitor = new JSRecursiveTypeVisitor(false) {
      @Override
      public void visitJSType(@NotNull JSType currentType) {
        // Once a foreign parameter is found the rest of the visit returns early.
        if (!result.isNull()) return;
        if (currentType instanceof JSGenericParameterImpl && !ignoredIds.contains(((JSGenericParameterImpl)currentType).getGenericId()))
        {
          result.set(true);
        }
        else {
          final Collection<JSTypeSubstitutor.JSTypeGenericId> newIgnoredIds =
            currentType instanceof JSTypeWithGenericParameters ?
            ((JSTypeWithGenericParameters)currentType).getGenericIds() :
            Collections.emptySet();
          final boolean hasNewIgnored = !newIgnoredIds.isEmpty();
          if (hasNewIgnored) {
            ignoredIds.addAll(newIgnoredIds);
          }
          super.visitJSType(currentType);

          if (hasNewIgnored) {
            ignoredIds.removeAll(newIgnoredIds);
          }
        }
      }
    };
    visitor.visitJSType(startType);
    return !result.isNull();
  }

  /**
   * True if the type or any nested type is an instance of one of the given classes.
   */
  public static boolean hasTypes(@Nullable JSType type, Class<?> @NotNull ... typeClasses) {
    if (typeClasses == null) {
      $$$reportNull$$$0(86);
    }
    return hasTypes(type, t -> {
      for (Class<?> typeClass : typeClasses) {
        if (typeClass.isInstance(t)) return true;
      }
      return false;
    });
  }

  /**
   * The root is tested directly because acceptChildren visits only its children; after the first
   * match the visitor stops descending.
   */
  public static boolean hasTypes(@Nullable JSType type, @NotNull Predicate<? super JSType> condition) {
    if (condition == null) {
      $$$reportNull$$$0(87);
    }
    if (type == null) return false;

    if (condition.test(type)) return true;
    Ref<Boolean> result = Ref.create();
    type.acceptChildren(new JSRecursiveTypeVisitor(false) {
      @Override
      public void visitJSType(@NotNull JSType typeToVisit) {
        if (!result.isNull()) return;
        if (condition.test(typeToVisit)) {
          result.set(true);
          return;
        }
        super.visitJSType(typeToVisit);
      }
    });

    return !result.isNull();
  }

  /**
   * Applies the strictness flag to every nested type, unlike copyWithStrict, which changes only
   * the top type.
   */
  @Contract("!null, _ -> !null")
  public static JSType copyWithStrictRecursive(@Nullable JSType type, boolean strict) {
    if (type == null) return null;
    return type.transformTypeHierarchy(new JSCopyWithStrictTransformer(strict));
  }

  @Contract("!null, _ -> !null")
  public static JSType copyWithStrict(@Nullable JSType type, boolean strict) {
    if (type == null) return null;
    return type.copyWithStrict(strict);
  }

  /**
   * Derives the source language from the context element and applies it across the whole type
   * tree.
   */
  @Contract("!null, _ -> !null")
  public static @Nullable JSType copyWithLanguageOfContext(@Nullable JSType jsType, @NotNull PsiElement context) {
    if (context == null) {
      $$$reportNull$$$0(88);
    }
    return copyWithLanguageRecursive(jsType, JSTypeSourceFactory.getSourceLanguage(context));
  }

  @Contract("!null, _ -> !null")
  public static @Nullable JSType copyWithLanguageRecursive(@Nullable JSType jsType, @NotNull JSTypeSource.SourceLanguage language) {
    if (language == null) {
      $$$reportNull$$$0(89);
    }
    return JSTypeBaseImpl.copyWithLanguageRecursive(jsType, language);
  }

  /**
   * Returns the parts of newOption that should still be added to an accumulating set of options.
   * Members already in the set are skipped. In non-TypeScript sources at most six new members are
   * taken (typesCount 0 to 5), after which a single loose any is added if absent and the loop
   * stops. An empty set takes everything without a limit.
   */
  public static @NotNull List<JSType> addPossibleOption(@NotNull Set<? extends JSType> types, @NotNull JSType newOption) {
    if (types == null) {
      $$$reportNull$$$0(90);
    }
    if (newOption == null) {
      $$$reportNull$$$0(91);
    }
    int typesCount = 0;
    final JSTypeSource optionSource = newOption.getSource();
    // A non-strict union is split so each member is considered on its own, each copied as
    // non-strict.
    List<JSType> typesToAdd = newOption instanceof JSUnionType && !optionSource.isStrict()
                              ? ContainerUtil.map(((JSUnionType)newOption).getTypes(),
                                                  type -> JSTypeUtils.copyWithStrict(type, false))
                              : Collections.singletonList(newOption);
    List<JSType> result = new SmartList<>();
    if (types.isEmpty()) {
      result.addAll(typesToAdd);
      if (result == null) {
        $$$reportNull$$$0(92);
      }
      return result;
    }
    for (JSType typeToAdd : typesToAdd) {
      if (types.contains(typeToAdd)) {
        continue;
      }
      if (newOption.isTypeScript() || typesCount <= 5) {
        result.add(typeToAdd);
        ++typesCount;
      }
      else {
        final JSAnyType anyType = JSAnyType.getWithLanguage(optionSource.getLanguage(), false);
        if (!types.contains(anyType)) result.add(anyType);
        break;
      }
    }

    if (result == null) {
      $$$reportNull$$$0(93);
    }
    return result;
  }

  /**
   * Feeds expanded forms to a JSTypeProcessor with complete substitution, no recursion and
   * processOnlyFinalType off, so forms are reported as each expansion step produces them; the
   * processor cannot stop the walk.
   */
  public static boolean processExpandedType(final JSTypeProcessor processor, JSType type, @NotNull JSEvaluateContext context) {
    if (context == null) {
      $$$reportNull$$$0(94);
    }
    return processExpandedType(
      expandedType -> {
        processor.process(expandedType, context);
        return true;
      },
      type,
      true,
      false,
      false
    );
  }

  /**
   * Default walk: recursive, without complete substitution, reporting only the types that cannot
   * be expanded further.
   */
  public static boolean processExpandedType(@NotNull Processor<? super JSType> processor, @Nullable JSType type) {
    if (processor == null) {
      $$$reportNull$$$0(95);
    }
    return processExpandedType(processor, type, false, true, true);
  }

  public static boolean processExpandedType(@NotNull Processor<? super JSType> processor,
                                            @Nullable JSType type,
                                            boolean completeSubstitute,
                                            boolean recurse,
                                            boolean processOnlyFinalType) {
    if (processor == null) {
      $$$reportNull$$$0(96);
    }
    return processExpandedType(processor, type, completeSubstitute, recurse, processOnlyFinalType, null);
  }

  /**
   * Creates the cycle guard lazily, seeded with the resolved id of the type where recursion
   * begins.
   */
  private static Set<JSResolvedTypeId> getOrCreateProcessingSet(@NotNull JSType type,
                                                                @Nullable Set<JSResolvedTypeId> processedTypeIds) {
    if (type == null) {
      $$$reportNull$$$0(97);
    }
    if (processedTypeIds != null) return processedTypeIds;

    final HashSet<JSResolvedTypeId> set = new HashSet<>();
    set.add(type.getResolvedTypeId());
    return set;
  }

  /**
   * Expands a type step by step: unions and intersections into members, aliases and typedefs into
   * their values, evaluable and wrapper types into their substitutions. Processor results are
   * ignored. The method returns false after a union step or a substitution step, true at a final
   * type or a non-recursive alias step, and a recursive alias step returns what its recursion
   * returns.
   */
  public static boolean processExpandedType(@NotNull Processor<? super JSType> processor,
                                            @Nullable JSType type,
                                            boolean completeSubstitute,
                                            boolean recurse,
                                            boolean processOnlyFinalType,
                                            @Nullable Set<JSResolvedTypeId> processedTypeIds) {
    if (processor == null) {
      $$$reportNull$$$0(98);
    }
    if (type != null && processedTypeIds != null) {
      // A type whose id is already in the set returns false at once, which ends alias cycles; the
      // first call has no set yet and creates one only when it recurses.
      if (!processedTypeIds.add(type.getResolvedTypeId())) return false;
    }

    if (type instanceof JSUnionOrIntersectionType) {
      final boolean isStrictTypeScript = JSTypeCastUtil.isStrictTypeScriptUnionType((JSUnionOrIntersectionType)type);
      // Strict TypeScript unions are not split when complete substitution is requested; their
      // substitution, or their record form when substitution changed nothing, is reported as one
      // type.
      if (isStrictTypeScript && completeSubstitute) {
        JSType resolveUnionType = type.substitute();
        if (resolveUnionType == type) resolveUnionType = type.asRecordType();
        processor.process(resolveUnionType);
      }
      else {
        processedTypeIds = getOrCreateProcessingSet(type, processedTypeIds);
        List<JSType> types = ((JSUnionOrIntersectionType)type).getTypes();
        // Intersections whose source is an object literal expression are walked in reverse member
        // order.
        if (type instanceof JSIntersectionType &&
            type.getSourceElement() instanceof JSObjectLiteralExpression) {
          types = ContainerUtil.reverse(types);
        }
        for (JSType jsType : types) {
          if (!processOnlyFinalType) processor.process(jsType);
          if (recurse) {
            processExpandedType(processor, jsType, completeSubstitute, true, processOnlyFinalType, processedTypeIds);
          }
        }
      }
      return false;
    }
    else if (type instanceof JSTypeImpl) {
      final JSTypeSource typeSource = type.getSource();
      JSType typedefValue;
      // A strict source that does not resolve to a class uses its JSDoc typedef; otherwise the
      // aliased type from resolution is tried, and a type with neither falls through to the final
      // step.
      if ((typeSource.isStrict()
           && type.resolveClass() == null
           && (typedefValue = ((JSTypeImpl)type).getJSTypedef()) != null)
          ||
          (typedefValue = ((JSTypeImpl)type).resolveType().getAliasedType()) != null) {
        // A TypeScript single type gets its default generic arguments filled in, and the
        // substituted generic replaces the alias value.
        if (typeSource.isTypeScript() && typeSource.getSourceElement() instanceof TypeScriptSingleType) {
          JSType expanded = JSTypeImpl.expandDefaultGenericsForSingleType(
            type,
            ContainerUtil.emptyList(),
            ((JSTypeImpl)type).resolveType().getDeclarations()
          );
          if (expanded instanceof JSGenericTypeImpl) typedefValue = expanded.substitute();
        }

        // Without recursion the alias step itself is the answer and true is returned.
        if (!processOnlyFinalType) processor.process(typedefValue);
        if (!recurse) return true;
        return processExpandedType(
          processor, typedefValue, completeSubstitute, true, processOnlyFinalType,
          getOrCreateProcessingSet(type, processedTypeIds)
        );
      }
    }
    else {
      JSType newType = type;
      // Evaluable and incompletely substituted types are substituted, except evaluable-only types
      // in JavaScript; wrappers are then peeled, and a type that did not change falls through to
      // the final step.
      if ((type instanceof JSEvaluableType || type instanceof JSTypeWithIncompleteSubstitution) &&
          (!(type instanceof JSEvaluableOnlyType) || !type.isJavaScript())
        ) {
        newType = completeSubstitute ? JSTypeWithIncompleteSubstitution.substituteCompletely(type) : type.substitute();
      }
      newType = unwrapType(newType);
      if (type != newType) {
        if (!processOnlyFinalType) processor.process(newType);
        if (recurse) {
          processExpandedType(processor, newType, completeSubstitute, true, processOnlyFinalType,
                              getOrCreateProcessingSet(type, processedTypeIds));
        }
        return false;
      }
    }

    // Only here, at a type that could not be expanded, is the type itself reported, and only when
    // final types are wanted.
    if (processOnlyFinalType) processor.process(type);
    return true;
  }

  /**
   * Two-way compatibility: nulls become any, code-based types are substituted first, string
   * literals are matched against string types, a non-primitive array matches a primitive array or
   * an ActionScript Vector generic, and then equivalence decides. Outside ActionScript, and only
   * with a context, mutual direct assignability also counts.
   */
  public static boolean areTypesCompatible(@Nullable JSType type1,
                                           @Nullable JSType type2,
                                           @Nullable final ProcessingContext processingContext,
                                           @Nullable PsiElement psiContext) {
    // Nulls become loose any from the context, so null against null compares any with any.
    if (type1 == null) type1 = JSAnyType.get(psiContext, false);
    if (type2 == null) type2 = JSAnyType.get(psiContext, false);

    // A code-based side whose substitution differs restarts the comparison with that result.
    if (type1 instanceof JSCodeBasedType) {
      JSType substitute = type1.substitute();
      if (substitute != type1) {
        return areTypesCompatible(substitute, type2, processingContext, psiContext);
      }
    }
    if (type2 instanceof JSCodeBasedType) {
      JSType substitute = type2.substitute();
      if (substitute != type2) {
        return areTypesCompatible(type1, substitute, processingContext, psiContext);
      }
    }

    // A string literal on either side decides alone: compatible with any string type, which also
    // covers other string literals, and incompatible with everything else.
    if (type1 instanceof JSStringLiteralTypeImpl) {
      if (type2 instanceof JSStringType) return true;
      return false;
    }
    if (type2 instanceof JSStringLiteralTypeImpl) {
      if (type1 instanceof JSStringType) return true;
      return false;
    }

    // Either order of primitive and non-primitive arrays is accepted.
    if (type1 instanceof JSArrayType && !((JSArrayType)type1).isPrimitive()) {
      if (type2 instanceof JSArrayType && ((JSArrayType)type2).isPrimitive()) return true;
      if (JSGenericTypeImpl.isGenericActionScriptVectorType(type2)) return true;
    }

    if (type2 instanceof JSArrayType && !((JSArrayType)type2).isPrimitive()) {
      if (type1 instanceof JSArrayType && ((JSArrayType)type1).isPrimitive()) return true;
      if (JSGenericTypeImpl.isGenericActionScriptVectorType(type1)) return true;
    }

    final boolean eq = type1.isEquivalentTo(type2, processingContext);
    if (eq) return true;

    // Without a context, or in ActionScript, equivalence was the only test.
    if (psiContext == null || DialectDetector.isActionScript(psiContext)) return false;

    // Assignability must hold in both directions to stand in for equivalence.
    return type1.isDirectlyAssignableType(type2, processingContext) && type2.isDirectlyAssignableType(type1, processingContext);
  }

  /**
   * Chooses a type by element kind in a fixed order: optional interface property signatures get
   * their type widened with undefined, classes their static type, other type owners their declared
   * type, implicit elements a type parsed from their type string, and getter functions their
   * return type. Other functions and elements give null.
   */
  public static @Nullable JSType getTypeOfElement(@Nullable PsiElement element) {
    if (element instanceof TypeScriptPropertySignature &&
        ((TypeScriptPropertySignature)element).isOptional() &&
        ((TypeScriptPropertySignature)element).getJSType() != null) {
      // Decorate property of interface with undefined for optional
      return TypeScriptTypeGuard.wrapWithUndefined(((TypeScriptPropertySignature)element).getJSType(), null);
    }
    if (element instanceof JSClass) {
      return ((JSClass)element).getStaticJSType();
    }
    if (element instanceof JSTypeOwner) {
      return ((JSTypeOwner)element).getJSType();
    }
    if (element instanceof JSImplicitElement) {
      return createType(((JSImplicitElement)element).getTypeString(), JSTypeSourceFactory.createTypeSource(element, true));
    }
    if (element instanceof JSFunction) {
      return ((JSFunction)element).isGetProperty() ? ((JSFunction)element).getReturnType() : null;
    }
    return null;
  }

  /**
   * TypeScript sources never count; otherwise the matching name must be exactly Vector.
   */
  public static boolean isActionScriptVectorType(@Nullable JSType type) {
    if (type == null || type.getSource().isTypeScript()) return false;
    return "Vector".equals(getQualifiedNameMatchingType(type, false));
  }

  /**
   * A null type gives the text undefined; otherwise the type supplies its own default value text.
   */
  public static @NotNull String defaultValueOfType(@Nullable JSType retType) {
    if (retType == null) return "undefined";

    final String defaultValue = retType.getDefaultValue();
    if (defaultValue == null) {
      $$$reportNull$$$0(99);
    }
    return defaultValue;
  }

  /**
   * String-based variant: int, uint and Number give 0, Boolean false, String an empty string
   * literal, and every other name, null included, null.
   */
  @Deprecated
  public static @NonNls String defaultValueOfType(@NonNls String retType) {
    if (retType == null) return "null";

    switch (retType) {
      case "int":
      case "uint":
      case "Number":
        return "0";
      case "Boolean":
        return "false";
      case "String":
        return "\"\"";
      default:
        return "null";
    }
  }

  /**
   * Generic arguments by shape: a generic's own arguments, a tuple's through its array form, an
   * array's element as a single item (any when missing), an alias's through its target, a generic
   * parameter's through its constraint. Everything else gives null.
   */
  public static @Nullable List<JSType> getGenericTypeArguments(@Nullable JSType type) {
    if (type instanceof JSGenericTypeImpl) {
      return ((JSGenericTypeImpl)type).getArguments();
    }
    if (type instanceof JSTupleType) {
      return getGenericTypeArguments(((JSTupleType)type).toArrayType(true));
    }
    if (type instanceof JSArrayType) {
      JSType jsType = ObjectUtils.coalesce(((JSArrayType)type).getType(), JSAnyType.get(type.getSource().getSourceElement(), type.isSourceStrict()));
      return Collections.singletonList(jsType);
    }
    if (type instanceof JSAliasTypeImpl) {
      return getGenericTypeArguments(((JSAliasTypeImpl)type).getAlias());
    }
    if (type instanceof JSGenericParameterType) {
      JSType constraintType = ((JSGenericParameterType)type).getConstraintType();
      if (constraintType != null) return getGenericTypeArguments(constraintType);
    }
    return null;
  }

  /**
   * Literal types are kept only when the expected type contains literals, or the value is an enum
   * literal expected as string or number; otherwise they are widened with resolving allowed. A
   * literal 'a' with expected string is widened, while with expected 'a' | 'b' it stays.
   */
  @Contract("!null,_->!null")
  public static JSType expandEnumAndLiteralTypeByExpectedType(@Nullable JSType original, @Nullable JSType expectedType) {
    if (!containsLiteralTypes(expectedType) && !isEnumLiteralWithContextNumberOrString(original, expectedType)) {
      return widenLiteralTypes(original, true);
    }
    return original;
  }

  private static boolean isEnumLiteralWithContextNumberOrString(@Nullable JSType expressionJSType, @Nullable JSType expectedType) {
    return isEnumLiteral(expressionJSType) && (expectedType instanceof JSStringType || expectedType instanceof JSNumberType);
  }

  /**
   * Operator-like and type-operator types count at once, and a generic parameter is judged by its
   * constraint. Otherwise the default expansion walk visits every final expanded form and any
   * literal among them sets the flag.
   */
  @Contract("null -> false")
  public static boolean containsLiteralTypes(@Nullable JSType type) {
    if (JSTypeCastUtil.isTypeOperatorLikeType(type)) {
      return true;
    }
    if (type instanceof JSGenericParameterImpl) {
      JSType constraintType = ((JSGenericParameterImpl)type).getConstraintType();
      // Check type constraint as constraint can contain literal
      if (constraintType != null) type = constraintType;
    }
    if (type instanceof TypeScriptTypeOperatorJSTypeImpl) return true;

    Ref<Boolean> hasLiteral = Ref.create(false);
    processExpandedType(
      t -> {
        if (isLiteralType(t, true)) {
          hasLiteral.set(true);
          return false;
        }
        return true;
      },
      type
    );

    return hasLiteral.get();
  }

  /**
   * Literals, template literals, keyof types and enum literals count directly. A conditional type
   * still depending on a foreign generic parameter counts if either branch is literal, and a
   * TypeScript generic parameter counts if its constraint is. With expandTypeof the type is
   * expanded and optimized once and retested without further expansion.
   */
  public static boolean isLiteralType(@Nullable JSType t, boolean expandTypeof) {
    if (t instanceof JSLiteralType) return true;
    if (t instanceof JSTemplateLiteralType) return true;
    if (t instanceof JSKeyofType) return true;
    if (isEnumLiteral(t)) return true;
    // conditional type that depends on a generic parameter may produce a literal type
    if (t instanceof TypeScriptConditionalTypeJSTypeImpl && JSTypeUtils.hasForeignGenericParameter(t)) {
      if (isLiteralType(((TypeScriptConditionalTypeJSTypeImpl)t).getTypeIfTrue(), false) ||
          isLiteralType(((TypeScriptConditionalTypeJSTypeImpl)t).getTypeIfFalse(), false)) {
        return true;
      }
    }
    // Constraint checks do not expand again, which keeps the recursion to one extra level.
    if (t instanceof TypeScriptGenericParameterImpl) {
      JSType constraintType = ((TypeScriptGenericParameterImpl)t).getConstraintType();
      if (constraintType != null && isLiteralType(constraintType, false)) return true;
    }
    if (expandTypeof) {
      final JSType expanded = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(t);
      return isLiteralType(expanded, false);
    }
    return false;
  }
  
  /**
   * Depends on resolution: a type that is not resolvable is never an enum literal.
   */
  @Contract("null -> false")
  public static boolean isEnumLiteral(@Nullable JSType type) {
    if (!(type instanceof JSResolvableType)) return false;
    JSResolvedTypeInfo info = ((JSResolvableType)type).resolveType();
    return info.isEnumLiteral();
  }

  /**
   * A union is examined only when it contains a primitive literal or named type somewhere, and
   * then every member must pass recursively; 'a' | 'b' passes, while 'a' | 1 fails.
   */
  @Contract("null, _ -> false")
  public static boolean isStringOrStringUnion(@Nullable JSType type, boolean allowResolve) {
    if (type == null) return false;
    if (allowResolve) type = type.substitute();
    if (type instanceof JSStringType) {
      return true;
    }
    if (isUnionTypeWithLiteralCandidate(type)) {
      return ((JSUnionType)type).getTypes().stream().allMatch(el -> isStringOrStringUnion(el, allowResolve));
    }
    return false;
  }

  /**
   * A single literal member anywhere in a candidate union is enough, unlike isStringOrStringUnion,
   * which needs every member.
   */
  @Contract("null -> false")
  public static boolean isLiteralOrCompositeWithLiteralType(@Nullable JSType type) {
    if (type == null) return false;
    if (isLiteralType(type, true)) return true;
    if (isUnionTypeWithLiteralCandidate(type)) {
      return ((JSUnionType)type).getTypes().stream().anyMatch(el -> isLiteralOrCompositeWithLiteralType(el));
    }
    return false;
  }

  /**
   * Visits every final expanded form; strings, numbers, booleans, bigints, literals and named
   * types resolving to an enum set the flag.
   */
  @Contract("null -> false")
  public static boolean containsLiteralOrEnumOrPrimitiveTypes(@Nullable JSType type) {
    if (type == null) return false;
    Ref<Boolean> hasLiteralOrPrimitiveOrEnum = Ref.create(false);
    processExpandedType(
      t -> {
        if (t instanceof JSStringType ||
            t instanceof JSNumberType ||
            t instanceof JSBooleanType ||
            t instanceof JSBigIntType ||
            isLiteralType(t, true)) {
          hasLiteralOrPrimitiveOrEnum.set(true);
        }
        // Named types are resolved to check for an enum even when an earlier test already set the
        // flag.
        if (t instanceof JSTypeImpl) {

          final JSResolvedTypeInfo info = ((JSTypeImpl)t).resolveType();
          if (info.isEnum()) {
            hasLiteralOrPrimitiveOrEnum.set(true);
          }
        }
        return true;
      },
      type
    );

    return hasLiteralOrPrimitiveOrEnum.get();
  }

  @Contract("!null->!null")
  public static @Nullable JSType widenLiteralTypes(@Nullable JSType type) {
    return widenLiteralTypes(type, false);
  }
  
  /**
   * A type that allows widening widens itself; a candidate union is widened member by member;
   * every other type, null included, is returned unchanged.
   */
  @Contract("!null,_->!null")
  public static @Nullable JSType widenLiteralTypes(@Nullable JSType type, boolean allowResolve) {
    if (type == null) return null;
    if (type instanceof JSTypeWithWidening && ((JSTypeWithWidening)type).allowWidening()) {
      return ((JSTypeWithWidening)type).widen(allowResolve);
    }

    if (isUnionTypeWithLiteralCandidate(type)) {
      return ((JSUnionType)type)
        .transformTypes(nested -> widenLiteralTypes(nested, allowResolve));
    }

    return type;
  }

  /**
   * Candidate unions contain a string, number, bigint or boolean literal, or a named type,
   * anywhere in their tree.
   */
  private static boolean isUnionTypeWithLiteralCandidate(@NotNull JSType type) {
    if (type == null) {
      $$$reportNull$$$0(100);
    }
    return type instanceof JSUnionType &&
      hasTypes(type,
               JSStringLiteralTypeImpl.class,
               JSNumberLiteralTypeImpl.class,
               JSBigIntLiteralTypeImpl.class,
               JSBooleanLiteralTypeImpl.class,
               JSTypeImpl.class);
  }

  /**
   * Literals are widened first; null and undefined become any with their own source, typeof types
   * are wrapped for widening, and trees containing unions, intersections or tuples are simplified.
   */
  @Contract("!null->!null")
  public static JSType getApparentType(@Nullable JSType type) {
    type = JSTypeUtils.widenLiteralTypes(type);
    if (type instanceof JSNullType || type instanceof JSUndefinedType) return JSAnyType.get(type.getSource());
    if (type instanceof JSTypeofTypeImpl) {
      return JSWidenType.createWidening(type, null);
    } 
    else if (hasTypes(type, JSUnionOrIntersectionType.class, JSTupleType.class)) {
      type = simpleOptimizeNestedCompositeTypes(type);
    }

    return type;
  }

  /**
   * Optimizes unions and intersections without resolving, then transforms the optimized result
   * again so nested composites are optimized too. Tuples are rebuilt with each element
   * transformed, keeping names, optional start and readonly flag.
   */
  public static @NotNull JSType simpleOptimizeNestedCompositeTypes(@NotNull JSType type) {
    if (type == null) {
      $$$reportNull$$$0(101);
    }
    final JSCacheableTypeTransformerBase cacheableTransformation = new JSCacheableTypeTransformerBase() {
      @Override
      public @NotNull JSType fun(@NotNull JSType type) {
        if (type instanceof JSUnionOrIntersectionType) {
          final JSType optimizeTypeIfComposite =
            JSCompositeTypeImpl.optimizeTypeIfComposite(type, JSUnionOrIntersectionType.OptimizedKind.OPTIMIZED_NO_RESOLVE);
          if (type != optimizeTypeIfComposite) {
            final JSType type2 = optimizeTypeIfComposite.transformTypeHierarchy(this);
            return type2;
          }
        }
        if (type instanceof JSTupleType) {
          final JSTupleType tupleType = (JSTupleType)type;
          // The widening argument is the negation of allowWidening on the original tuple.
          final JSType type2 = JSCompositeTypeFactory.createTupleType(
            type.getSource(),
            ContainerUtil.map(tupleType.getTypes(), t -> t.transformTypeHierarchy(this)),
            tupleType.getNames(),
            !tupleType.allowWidening(),
            tupleType.getOptionalStart(),
            tupleType.isReadonly()
          );
          
          return type2;
        }
        return type;
      }
    };
    type = type.transformTypeHierarchy(cacheableTransformation);
    JSType type1 = type;
    if (type1 == null) {
      $$$reportNull$$$0(102);
    }
    return type1;
  }

  /**
   * Two string types give plain string, except in TypeScript when both are string literals.
   * Otherwise TypeScript defers to the composite common type, and other dialects keep type1 when
   * the types are equivalent and fall back to loose any. So 'a' and 'b' become string in
   * JavaScript but go to the composite logic in TypeScript.
   */
  public static JSType getCommonType(@NotNull JSType type1,
                                     @NotNull JSType type2,
                                     @Nullable DialectOptionHolder holder,
                                     boolean allowResolve) {
    if (type1 == null) {
      $$$reportNull$$$0(103);
    }
    if (type2 == null) {
      $$$reportNull$$$0(104);
    }
    JSTypeSource source = type1.getSource();

    final boolean isTypeScript = holder != null && holder.isTypeScript;

    // The string type keeps type1's static or instance flag.
    if (type1 instanceof JSStringType && type2 instanceof JSStringType &&
        (!isTypeScript || !(type1 instanceof JSStringLiteralTypeImpl) || !(type2 instanceof JSStringLiteralTypeImpl))) {
      return JSNamedTypeFactory.createType("string", source, ((JSStringType)type1).isStaticOrInstance());
    }
    else if (isTypeScript) {
      return JSCompositeTypeImpl.getCommonType(type1, type2, null, allowResolve);
    }
    else {
      if (type1.isEquivalentTo(type2, null, allowResolve)) {
        return type1;
      }
      else {
        return JSAnyType.getWithLanguage(source.getLanguage(), false);
      }
    }
  }

  /**
   * Replaces non-strict TypeScript parts of the tree with strict any, attached to the source
   * element when there is one; any stays as it is, and strict or non-TypeScript parts are kept.
   */
  public static @NotNull JSType replaceImplicitTypesWithAny(@NotNull JSType type) {
    if (type == null) {
      $$$reportNull$$$0(105);
    }
    type = type.transformTypeHierarchy(
      (Function<JSType, JSType>)jsType -> {
        // The decision reads the substituted, undecorated form, while the any replaces the
        // original node.
        JSType toProcess = JSTypeUtils.getValuableType(jsType);
        if (jsType instanceof JSAnyType) return jsType;

        if (!toProcess.isSourceStrict() && toProcess.isTypeScript()) {
          PsiElement sourceElement = toProcess.getSource().getSourceElement();
          return sourceElement != null ? JSAnyType.get(sourceElement, true)
                                       : JSAnyType.getWithLanguage(toProcess.getSource().getLanguage(), true);
        }

        return jsType;
      }
    );

    if (type == null) {
      $$$reportNull$$$0(106);
    }
    return type;
  }

  /**
   * Code-based types are counted as any here, along with any and unions flagged as any.
   */
  public static boolean isAnyType(JSType expressionType) {
    return expressionType instanceof JSAnyType ||
           expressionType instanceof JSUnionType && ((JSUnionType)expressionType).isAnyType() ||
           expressionType instanceof JSCodeBasedType;
  }

  /**
   * Peels at most MAX_ALIASES_TO_UNWRAP wrapper layers, so a long or cyclic chain cannot loop
   * forever; whatever remains after the limit is returned.
   */
  @Contract("!null->!null;null->null")
  public static JSType unwrapType(@Nullable JSType topOwnerType) {
    for (int i = 0; topOwnerType instanceof JSWrapperType && i < MAX_ALIASES_TO_UNWRAP; i++) {
      topOwnerType = ((JSWrapperType)topOwnerType).getOriginalType();
    }
    return topOwnerType;
  }

  public static boolean isNullOrUndefinedType(@Nullable JSType type) {
    return type instanceof JSUndefinedType || type instanceof JSNullType;
  }

  /**
   * With twelve nested wrappers, unwrapType peels ten and returns a type still wrapped twice.
   */
  public static final int MAX_ALIASES_TO_UNWRAP = 10;

  /**
   * Exactly one type alias declaration must resolve; none, or two or more, give false.
   */
  public static boolean isSingleTypeAlias(@NotNull JSType arrayType) {
    if (arrayType == null) {
      $$$reportNull$$$0(107);
    }
    return arrayType instanceof JSResolvableType &&
      ((JSResolvableType)arrayType).resolveType().getDeclarationsOfType(TypeScriptTypeAlias.class).size() == 1;
  }

  /**
   * Looks through one generic layer and compares the qualified name; only AsyncIterableIterator
   * and AsyncGenerator count, not AsyncIterable itself.
   */
  public static boolean isAsyncIterable(@Nullable JSType type) {
    boolean isAsyncIterable = false;
    if (type instanceof JSGenericTypeImpl) {
      type = ((JSGenericTypeImpl)type).getType();
    }
    if (type instanceof JSNamedType) {
      final String typeName = ((JSNamedType)type).getQualifiedName().getQualifiedName();
      isAsyncIterable = "AsyncIterableIterator".equals(typeName) || "AsyncGenerator".equals(typeName);
    }
    return isAsyncIterable;
  }

  /**
   * Source of a type for the common-type helpers; getType may return null.
   */
  public interface TypeProvider {
    @Nullable
    JSType getType();
  }

  /**
   * Flattens one level only: a union adds its direct members, any other type is added itself.
   */
  public static void addAllUnionParts(@NotNull JSType jsType, @NotNull List<@NotNull JSType> allTypes) {
    if (jsType == null) {
      $$$reportNull$$$0(108);
    }
    if (allTypes == null) {
      $$$reportNull$$$0(109);
    }
    if (jsType instanceof JSUnionType) {
      allTypes.addAll(((JSUnionType)jsType).getTypes());
    }
    else {
      allTypes.add(jsType);
    }
  }

  /**
   * Only ECMAScript 4 dialects fold the types pairwise, stopping at the first any; every other
   * dialect, and a null context, use the TypeScript strategy.
   */
  public static JSType getCommonType(@NotNull Collection<? extends TypeProvider> providers,
                                     @Nullable PsiElement context,
                                     boolean allowResolve) {
    if (providers == null) {
      $$$reportNull$$$0(110);
    }
    DialectOptionHolder holder = context == null ? null : DialectDetector.dialectOfElement(context);
    if (holder == null || !holder.isECMA4) return getTypeScriptCommonType(providers, context, allowResolve);

    JSType commonType = null;
    JSType exprType;
    for (TypeProvider provider : providers) {

      exprType = provider.getType();
      // A provider returning null resets the running type to null, and folding restarts from the
      // next type.
      commonType = commonType == null || exprType == null ? exprType : getCommonType(commonType, exprType, holder, allowResolve);
      if (commonType instanceof JSAnyType) {
        break;
      }
    }
    // No types at all, or a last provider returning null, leaves loose any.
    if (commonType == null) commonType = JSAnyType.get(context, false);

    return commonType;
  }

  /**
   * An any type returns at once; string literals are dropped when a plain string is present, so
   * 'a', 'b', string give string; the rest go to the composite common type with a strict source at
   * context.
   */
  public static JSType getTypeScriptCommonType(@NotNull Collection<? extends TypeProvider> providers,
                                               @Nullable PsiElement context,
                                               boolean allowResolve) {
    if (providers == null) {
      $$$reportNull$$$0(111);
    }
    List<JSType> types = new ArrayList<>(providers.size());
    boolean hasStringType = false;
    for (TypeProvider provider : providers) {
      final JSType type = provider.getType();
      // The first any wins regardless of the types after it.
      if (type instanceof JSAnyType) return type;
      types.add(type);
      if (type instanceof JSStringType && !(type instanceof JSStringLiteralTypeImpl)) {
        hasStringType = true;
      }
    }

    if (hasStringType) {
      // a plain string type is present, so string literal types are dropped
      types = ContainerUtil.filter(types, el -> !(el instanceof JSStringLiteralTypeImpl));
    }

    final JSTypeSource source = JSTypeSourceFactory.createTypeSource(context, true);
    return JSCompositeTypeImpl.getCommonType(types, source, allowResolve);
  }

  /**
   * A null target accepts anything; otherwise direct assignability decides.
   */
  private static boolean isAssignableType(@Nullable JSType thisType, @Nullable JSType elementType, ProcessingContext processingContext) {
    return thisType == null || thisType.isDirectlyAssignableType(elementType, processingContext);
  }

  /**
   * Wraps each type as a parameter with the optional and rest flags off.
   */
  public static List<JSParameterTypeDecorator> getParameterTypeDecorators(List<? extends JSType> parameters) {
    final List<JSParameterTypeDecorator> decorators = new ArrayList<>(parameters.size());
    for (JSType parameter : parameters) {
      decorators.add(new JSParameterTypeDecoratorImpl(parameter, false, false, true));
    }
    return decorators;
  }

  /**
   * Static only when both are static, instance when either is instance, and unknown otherwise;
   * STATIC with UNKNOWN gives UNKNOWN.
   */
  public static @NotNull JSContext combineJSContexts(@NotNull JSContext f, @NotNull JSContext g) {
    if (f == null) {
      $$$reportNull$$$0(112);
    }
    if (g == null) {
      $$$reportNull$$$0(113);
    }
    if (f == JSContext.STATIC && g == JSContext.STATIC) {
      JSContext context = JSContext.STATIC;
      if (context == null) {
        $$$reportNull$$$0(114);
      }
      return context;
    }
    else if (f == JSContext.INSTANCE || g == JSContext.INSTANCE) {
      JSContext context = JSContext.INSTANCE;
      if (context == null) {
        $$$reportNull$$$0(115);
      }
      return context;
    }
    else {
      JSContext context = JSContext.UNKNOWN;
      if (context == null) {
        $$$reportNull$$$0(116);
      }
      return context;
    }
  }

  /**
   * Returns the global PSI modification count key, so values cached against it are recomputed
   * after any PSI change.
   */
  public static @NotNull Object getTypeInvalidationDependency() {
    Key key = PsiModificationTracker.MODIFICATION_COUNT;
    if (key == null) {
      $$$reportNull$$$0(117);
    }
    return key;
  }

  /**
   * Trie node for building nested record types from dotted names.
   */
  private static class RecordTypeNode {
    /**
     * Children keyed by name component in insertion order, which becomes property order.
     */
    Map<String, RecordTypeNode> myChildren = new LinkedHashMap<>();
    /**
     * Set once when the node is created, from the full name that created it.
     */
    boolean myOptional;
    /**
     * Parsed JSDoc type of a full name ending at this node; ignored once the node has children.
     */
    JSType myType;
  }

  /**
   * Copies the map into name and type pairs in iteration order and delegates, so the map's order
   * becomes property order.
   */
  public static @Nullable JSRecordType buildRecordTypeFromProperties(@NotNull Map<JSQualifiedName, String> properties,
                                                              @NotNull Set<JSQualifiedName> optional,
                                                              @NotNull JSTypeSource typeSource) {
    if (properties == null) {
      $$$reportNull$$$0(118);
    }
    if (optional == null) {
      $$$reportNull$$$0(119);
    }
    if (typeSource == null) {
      $$$reportNull$$$0(120);
    }
    final List<Pair<JSQualifiedName, String>> list = new ArrayList<>(properties.size());
    for (Map.Entry<JSQualifiedName, String> entry : properties.entrySet()) {
      list.add(Pair.create(entry.getKey(), entry.getValue()));
    }

    return buildRecordTypeFromQualifiedNames(list, optional, typeSource);
  }
  /**
   * Builds a trie of name components and parses each full name's type string as JSDoc at its last
   * node, then turns the trie into nested records. Names a.b: string and a.c: number give a record
   * with property a holding b and c.
   */
  public static @Nullable JSRecordType buildRecordTypeFromQualifiedNames(@NotNull Collection<? extends Pair<JSQualifiedName, String>> qualifiedNames,
                                                                  @NotNull Set<JSQualifiedName> optional,
                                                                  @NotNull JSTypeSource typeSource) {
    if (qualifiedNames == null) {
      $$$reportNull$$$0(121);
    }
    if (optional == null) {
      $$$reportNull$$$0(122);
    }
    if (typeSource == null) {
      $$$reportNull$$$0(123);
    }
    final RecordTypeNode root = new RecordTypeNode();
    for (Pair<JSQualifiedName, String> property : qualifiedNames) {
      final List<String> components = property.getFirst().toComponents();
      RecordTypeNode currentPath = root;

      for(int i = 0; i < components.size(); ++i) {
        final String component = components.get(i);
        RecordTypeNode child = currentPath.myChildren.get(component);
        if (child == null) {
          child = new RecordTypeNode();
          // Optionality comes from the full name that first creates the node, so an intermediate
          // node a created by a.b is optional only if a.b is, and later names passing through do
          // not change it.
          child.myOptional = optional.contains(property.getFirst());
          currentPath.myChildren.put(component, child);
        }
        currentPath = child;

        if (i == components.size() - 1) {
          final String typeString = property.getSecond();
          // A repeated full name overwrites the type stored by an earlier one.
          currentPath.myType = createTypeFromJSDoc(typeString, typeSource);
        }
      }
    }

    // With no names the root has no children and null is returned; otherwise the root is built as
    // a record type.
    return (JSRecordType)buildTypeFromRecordTypeNode(root, typeSource);
  }

  /**
   * Nodes with children become records of their children, recursively; a leaf returns its parsed
   * type, which can be null.
   */
  private static @Nullable JSType buildTypeFromRecordTypeNode(@NotNull RecordTypeNode node, @NotNull JSTypeSource typeSource) {
    if (node == null) {
      $$$reportNull$$$0(124);
    }
    if (typeSource == null) {
      $$$reportNull$$$0(125);
    }
    // A node with both a type and children loses its own type, because children take precedence.
    if (node.myChildren.isEmpty()) return node.myType;

    List<JSRecordType.TypeMember> typeMembers = new ArrayList<>(node.myChildren.size());
    for (Map.Entry<String, RecordTypeNode> entry : node.myChildren.entrySet()) {
      final JSType type = buildTypeFromRecordTypeNode(entry.getValue(), typeSource);
      typeMembers.add(
        new JSRecordTypeImpl.PropertySignatureImpl(entry.getKey(), type, entry.getValue().myOptional, false)
      );
    }
    return new JSRecordTypeImpl(typeSource, typeMembers);
  }

  /**
   * Creates a minor-importance property element per property signature, carrying the property's
   * simple type text. Record-typed properties also contribute their nested members under the
   * property's qualified name, and those are added before the property itself.
   */
  public static @NotNull Collection<JSImplicitElement> getImplicitMembersFromRecordType(@NotNull JSRecordType type,
                                                                 @Nullable JSQualifiedName namespace,
                                                                 @Nullable PsiElement parent) {
    if (type == null) {
      $$$reportNull$$$0(126);
    }
    final SmartList<JSImplicitElement> elements = new SmartList<>();
    for (JSRecordType.TypeMember member : type.getTypeMembers()) {
      if (member instanceof JSRecordType.PropertySignature) {
        final String name = ((JSRecordType.PropertySignature)member).getMemberName();
        final JSImplicitElementImpl.Builder builder = new JSImplicitElementImpl.Builder(name, parent)
          .setNamespace(namespace)
          .setProperties(JSImplicitElement.Property.MinorImportance)
          .setType(JSImplicitElement.Type.Property)
          .setNamespaceExplicitlyDeclared(namespace != null);

        final JSType jsType = ((JSRecordType.PropertySignature)member).getJSType();
        if (jsType instanceof JSRecordType) {
          final Collection<JSImplicitElement> childElements =
            getImplicitMembersFromRecordType((JSRecordType)jsType,
                                             JSQualifiedNameImpl.create(name, namespace),
                                             parent);
          elements.addAll(childElements);
        }
        // Properties with a null type get no type string.
        if (jsType != null) {
          builder.setTypeString(jsType.getTypeText(JSType.TypeTextFormat.SIMPLE));
        }
        JSImplicitElementImpl element = new JSImplicitElementImpl(builder);
        elements.add(element);
      }
    }
    if (elements == null) {
      $$$reportNull$$$0(127);
    }
    return elements;
  }

  /**
   * Null-tolerant wrapper over transformTypeHierarchy.
   */
  @Contract("!null,_ -> !null")
  public static @Nullable JSType transformTypeHierarchySafe(@Nullable JSType type, @NotNull Function<? super JSType, ? extends JSType> transformation) {
    if (transformation == null) {
      $$$reportNull$$$0(128);
    }
    if (type == null) return null;
    return type.transformTypeHierarchy(transformation);
  }

  /**
   * True for unions, intersections, function types and keyof types.
   */
  public static boolean isNeedWrapTypeForSerialization(@Nullable JSType type) {
    return type instanceof JSUnionOrIntersectionType ||
           type instanceof JSFunctionTypeImpl ||
           type instanceof JSKeyofType;
  }

  /**
   * Only local namespaces have a scope: a file source is its own scope, any other source element
   * maps to its lexical scope or file, and a missing source gives null.
   */
  public static @Nullable PsiElement getLocalScopeFromSource(@NotNull JSNamespace namespace) {
    if (namespace == null) {
      $$$reportNull$$$0(129);
    }
    if (!namespace.isLocal()) return null;
    final PsiElement sourceElement = namespace.getSource().getSourceElement();
    if (sourceElement instanceof PsiFile) {
      return sourceElement;
    }
    else {
      return sourceElement != null ? JSUseScopeProvider.getLexicalScopeOrFile(sourceElement) : null;
    }
  }

  /**
   * Drops null and undefined from composites; if only null or undefined remains, the result is
   * never. string | null gives string, and null alone gives never.
   */
  @Contract("null -> null; !null -> !null")
  public static @Nullable JSType removeNullableComponents(@Nullable JSType jsType) {
    if (jsType == null) return null;
    final JSType optimized =
      JSCompositeTypeImpl.optimizeTypeIfComposite(jsType, JSUnionOrIntersectionType.OptimizedKind.OPTIMIZED_REMOVED_NULL_UNDEFINED);
    if (isNullOrUndefinedType(optimized)) {
      return new TypeScriptNeverJSTypeImpl(optimized.getSource());
    }
    return optimized;
  }

  /**
   * Drops falsy parts from composites; a result that is wholly falsy becomes never.
   */
  @Contract("null -> null; !null -> !null")
  public static @Nullable JSType removeFalsyComponents(@Nullable JSType jsType) {
    if (jsType == null) return null;
    final JSType optimized =
      JSCompositeTypeImpl.optimizeTypeIfComposite(jsType, JSUnionOrIntersectionType.OptimizedKind.OPTIMIZED_REMOVED_FALSY);
    if (JSTypeCastUtil.isFalsy(optimized)) {
      return new TypeScriptNeverJSTypeImpl(optimized.getSource());
    }
    return optimized;
  }

  /**
   * A non-local namespace still counts when its name has a single component equal to the name of
   * its named source element and that element has a lexical scope.
   */
  public static boolean isLocalOrFromSource(@NotNull JSNamespace namespace) {
    if (namespace == null) {
      $$$reportNull$$$0(130);
    }
    if (namespace.isLocal()) return true;
    final JSQualifiedName qualifiedName = namespace.getQualifiedName();
    if (qualifiedName != null) {
      // Only names without a parent can match their source element's simple name.
      if (qualifiedName.getParent() == null) {
        final PsiElement sourceElement = namespace.getSourceElement();
        if (sourceElement instanceof JSNamedElement && qualifiedName.getName().equals(((JSNamedElement)sourceElement).getName())) {
          if (JSUseScopeProvider.getLexicalScope(sourceElement) != null) return true;
        }
      }
    }
    return false;
  }

  private static void $$$reportNull$$$0(int index) {
    String messageFormat;
    switch (index) {
      case 20:
      case 21:
      case 22:
      case 34:
      case 35:
      case 39:
      case 40:
      case 45:
      case 46:
      case 48:
      case 49:
      case 51:
      case 52:
      case 59:
      case 67:
      case 68:
      case 69:
      case 70:
      case 71:
      case 76:
      case 80:
      case 81:
      case 92:
      case 93:
      case 99:
      case 102:
      case 106:
      case 114:
      case 115:
      case 116:
      case 117:
      case 127:
        messageFormat = "@NotNull method %s.%s must not return null";
        break;
      default:
        messageFormat = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
    }

    int argCount;
    // Return-value messages have two placeholders and parameter messages three, so the argument
    // array size follows the same split.
    switch (index) {
      case 20:
      case 21:
      case 22:
      case 34:
      case 35:
      case 39:
      case 40:
      case 45:
      case 46:
      case 48:
      case 49:
      case 51:
      case 52:
      case 59:
      case 67:
      case 68:
      case 69:
      case 70:
      case 71:
      case 76:
      case 80:
      case 81:
      case 92:
      case 93:
      case 99:
      case 102:
      case 106:
      case 114:
      case 115:
      case 116:
      case 117:
      case 127:
        argCount = 2;
        break;
      default:
        argCount = 3;
    }

    Object[] args = new Object[argCount];
    // args[0] is the parameter name for argument failures and the class path for return failures.
    switch (index) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 44:
        args[0] = "source";
        break;
      case 8:
      case 9:
      case 10:
      case 11:
      case 14:
      case 15:
      case 19:
      case 23:
      case 30:
      case 31:
      case 33:
      case 36:
      case 37:
      case 50:
      case 53:
      case 61:
      case 73:
      case 75:
      case 77:
      case 97:
      case 100:
      case 101:
      case 105:
      case 126:
        args[0] = "type";
        break;
      case 12:
      case 18:
      case 108:
        args[0] = "jsType";
        break;
      case 13:
      case 120:
      case 123:
      case 125:
        args[0] = "typeSource";
        break;
      case 16:
        args[0] = "externalSubstitutor";
        break;
      case 17:
        args[0] = "aClass1";
        break;
      case 20:
      case 21:
      case 22:
      case 34:
      case 35:
      case 39:
      case 40:
      case 45:
      case 46:
      case 48:
      case 49:
      case 51:
      case 52:
      case 59:
      case 67:
      case 68:
      case 69:
      case 70:
      case 71:
      case 76:
      case 80:
      case 81:
      case 92:
      case 93:
      case 99:
      case 102:
      case 106:
      case 114:
      case 115:
      case 116:
      case 117:
      case 127:
        args[0] = "com/intellij/lang/javascript/psi/JSTypeUtils";
        break;
      case 24:
      case 78:
        args[0] = "genericType";
        break;
      case 25:
      case 28:
      case 132:
        args[0] = "acceptType";
        break;
      case 26:
      case 131:
        args[0] = "sourceElement";
        break;
      case 27:
        args[0] = "genericArguments";
        break;
      case 29:
        args[0] = "baseType";
        break;
      case 32:
        args[0] = "lOpType";
        break;
      case 38:
        args[0] = "_type";
        break;
      case 41:
        args[0] = "overloadPacks";
        break;
      case 42:
        args[0] = "left";
        break;
      case 43:
        args[0] = "right";
        break;
      case 47:
        args[0] = "originalTypes";
        break;
      case 54:
        args[0] = "startFunction";
        break;
      case 55:
      case 56:
      case 58:
        args[0] = "callItem";
        break;
      case 57:
        args[0] = "candidates";
        break;
      case 60:
        args[0] = "generics";
        break;
      case 63:
      case 66:
        args[0] = "parameters";
        break;
      case 64:
        args[0] = "argumentTypeDecorator";
        break;
      case 65:
        args[0] = "argIterator";
        break;
      case 72:
      case 84:
        args[0] = "startType";
        break;
      case 74:
      case 87:
        args[0] = "condition";
        break;
      case 79:
        args[0] = "typeArguments";
        break;
      case 82:
        args[0] = "genericParameters";
        break;
      case 83:
      case 112:
        args[0] = "f";
        break;
      case 85:
        args[0] = "startIgnoredIds";
        break;
      case 86:
        args[0] = "typeClasses";
        break;
      case 88:
      case 94:
        args[0] = "context";
        break;
      case 89:
        args[0] = "language";
        break;
      case 90:
        args[0] = "types";
        break;
      case 91:
        args[0] = "newOption";
        break;
      case 95:
      case 96:
      case 98:
        args[0] = "processor";
        break;
      case 103:
        args[0] = "type1";
        break;
      case 104:
        args[0] = "type2";
        break;
      case 107:
        args[0] = "arrayType";
        break;
      case 109:
        args[0] = "allTypes";
        break;
      case 110:
      case 111:
        args[0] = "providers";
        break;
      case 113:
        args[0] = "g";
        break;
      case 118:
        args[0] = "properties";
        break;
      case 119:
      case 122:
        args[0] = "optional";
        break;
      case 121:
        args[0] = "qualifiedNames";
        break;
      case 124:
        args[0] = "node";
        break;
      case 128:
        args[0] = "transformation";
        break;
      case 129:
      case 130:
        args[0] = "namespace";
        break;
      default:
        args[0] = "scope";
    }

    // args[1] is the method name for return failures and the class path for argument failures.
    switch (index) {
      case 20:
      case 21:
      case 22:
        args[1] = "getSubstitutorFromType";
        break;
      case 34:
      case 35:
        args[1] = "getTypeMatchingNamespace";
        break;
      case 39:
      case 40:
        args[1] = "getFunctionType";
        break;
      case 45:
        args[1] = "typeOrAny";
        break;
      case 46:
        args[1] = "collectValidConstituents";
        break;
      case 48:
      case 49:
        args[1] = "mergeWithMixins";
        break;
      case 51:
      case 52:
        args[1] = "getTypeScriptInterfaceInJavaScriptContext";
        break;
      case 59:
        args[1] = "chooseOverloadFunctionTypes";
        break;
      case 67:
      case 68:
      case 69:
      case 70:
      case 71:
        args[1] = "expandByTupleTypes";
        break;
      case 76:
        args[1] = "findAllTypeParameters";
        break;
      case 80:
      case 81:
        args[1] = "concatGenericsToJSGenericTypeIfNestedLocal";
        break;
      case 92:
      case 93:
        args[1] = "addPossibleOption";
        break;
      case 99:
        args[1] = "defaultValueOfType";
        break;
      case 102:
        args[1] = "simpleOptimizeNestedCompositeTypes";
        break;
      case 106:
        args[1] = "replaceImplicitTypesWithAny";
        break;
      case 114:
      case 115:
      case 116:
        args[1] = "combineJSContexts";
        break;
      case 117:
        args[1] = "getTypeInvalidationDependency";
        break;
      case 127:
        args[1] = "getImplicitMembersFromRecordType";
        break;
      default:
        args[1] = "com/intellij/lang/javascript/psi/JSTypeUtils";
    }

    // args[2] holds the method name for argument failures; return-failure indices skip it because
    // their array has only two slots.
    switch (index) {
      case 1:
        args[2] = "parseSerializedOrJSDocType";
        break;
      case 2:
        args[2] = "parseSerializedType";
        break;
      case 3:
        args[2] = "createTypeFromJSDoc";
        break;
      case 4:
      case 5:
        args[2] = "createType";
        break;
      case 6:
      case 7:
        args[2] = "createParameterType";
        break;
      case 8:
        args[2] = "isIterableCollectionType";
        break;
      case 9:
        args[2] = "isIndexableType";
        break;
      case 10:
        args[2] = "isMapType";
        break;
      case 11:
        args[2] = "isPromiseNamedType";
        break;
      case 12:
      case 13:
        args[2] = "wrapInPromiseType";
        break;
      case 14:
        args[2] = "getPromiseComponentTypeOrNull";
        break;
      case 15:
      case 16:
        args[2] = "processPromiseInHierarchy";
        break;
      case 17:
      case 18:
        args[2] = "createNotSubstitutedGenericType";
        break;
      case 19:
        args[2] = "getSubstitutorFromType";
        break;
      case 20:
      case 21:
      case 22:
      case 34:
      case 35:
      case 39:
      case 40:
      case 45:
      case 46:
      case 48:
      case 49:
      case 51:
      case 52:
      case 59:
      case 67:
      case 68:
      case 69:
      case 70:
      case 71:
      case 76:
      case 80:
      case 81:
      case 92:
      case 93:
      case 99:
      case 102:
      case 106:
      case 114:
      case 115:
      case 116:
      case 117:
      case 127:
        break;
      case 23:
        args[2] = "getIfGenericPromise";
        break;
      case 24:
      case 25:
        args[2] = "getSingleGenericArgTypeFromGenericType";
        break;
      case 26:
      case 27:
      case 28:
        args[2] = "getSingleGenericArgTypeFromClassHierarchy";
        break;
      case 29:
        args[2] = "isSingleGenericComponentType";
        break;
      case 30:
      case 31:
        args[2] = "getIterableComponentType";
        break;
      case 32:
        args[2] = "typeCanBeAssignedWithoutCoercion";
        break;
      case 33:
        args[2] = "getTypeMatchingNamespace";
        break;
      case 36:
        args[2] = "getQualifiedNameMatchingType";
        break;
      case 37:
        args[2] = "getNamespaceMatchingType";
        break;
      case 38:
        args[2] = "hasFunctionType";
        break;
      case 41:
        args[2] = "getMergedUnionSignatureType";
        break;
      case 42:
      case 43:
        args[2] = "combineSignaturesOfUnionMembers";
        break;
      case 44:
        args[2] = "typeOrAny";
        break;
      case 47:
        args[2] = "mergeWithMixins";
        break;
      case 50:
        args[2] = "getTypeScriptInterfaceInJavaScriptContext";
        break;
      case 53:
        args[2] = "hasAnyTypeOrNotStrictType";
        break;
      case 54:
      case 55:
        args[2] = "getReturnType";
        break;
      case 56:
        args[2] = "hasTypeArguments";
        break;
      case 57:
      case 58:
        args[2] = "chooseOverloadFunctionTypes";
        break;
      case 60:
      case 61:
      case 62:
        args[2] = "applyJSGenericsForType";
        break;
      case 63:
        args[2] = "areArgumentsAssignable";
        break;
      case 64:
        args[2] = "getArgumentType";
        break;
      case 65:
        args[2] = "matchRestTuples";
        break;
      case 66:
        args[2] = "expandByTupleTypes";
        break;
      case 72:
        args[2] = "getGenericArgumentsConditionForSubstitution";
        break;
      case 73:
      case 74:
        args[2] = "needsExpandingForTypeSubstitutor";
        break;
      case 75:
        args[2] = "findAllTypeParameters";
        break;
      case 77:
        args[2] = "expandForTypeSubstitutor";
        break;
      case 78:
      case 79:
        args[2] = "concatGenericsToJSGenericTypeIfNestedLocal";
        break;
      case 82:
        args[2] = "addJSGenericParameters";
        break;
      case 83:
        args[2] = "applyCompositeMapping";
        break;
      case 84:
      case 85:
        args[2] = "hasForeignGenericParameter";
        break;
      case 86:
      case 87:
        args[2] = "hasTypes";
        break;
      case 88:
        args[2] = "copyWithLanguageOfContext";
        break;
      case 89:
        args[2] = "copyWithLanguageRecursive";
        break;
      case 90:
      case 91:
        args[2] = "addPossibleOption";
        break;
      case 94:
      case 95:
      case 96:
      case 98:
        args[2] = "processExpandedType";
        break;
      case 97:
        args[2] = "getOrCreateProcessingSet";
        break;
      case 100:
        args[2] = "isUnionTypeWithLiteralCandidate";
        break;
      case 101:
        args[2] = "simpleOptimizeNestedCompositeTypes";
        break;
      case 103:
      case 104:
      case 110:
        args[2] = "getCommonType";
        break;
      case 105:
        args[2] = "replaceImplicitTypesWithAny";
        break;
      case 107:
        args[2] = "isSingleTypeAlias";
        break;
      case 108:
      case 109:
        args[2] = "addAllUnionParts";
        break;
      case 111:
        args[2] = "getTypeScriptCommonType";
        break;
      case 112:
      case 113:
        args[2] = "combineJSContexts";
        break;
      case 118:
      case 119:
      case 120:
        args[2] = "buildRecordTypeFromProperties";
        break;
      case 121:
      case 122:
      case 123:
        args[2] = "buildRecordTypeFromQualifiedNames";
        break;
      case 124:
      case 125:
        args[2] = "buildTypeFromRecordTypeNode";
        break;
      case 126:
        args[2] = "getImplicitMembersFromRecordType";
        break;
      case 128:
        args[2] = "transformTypeHierarchySafe";
        break;
      case 129:
        args[2] = "getLocalScopeFromSource";
        break;
      case 130:
        args[2] = "isLocalOrFromSource";
        break;
      case 131:
      case 132:
        args[2] = "lambda$getSingleGenericArgTypeFromClassHierarchy$3";
        break;
      default:
        args[2] = "getScopeInOriginalTree";
    }

    String message = String.format(messageFormat, args);
    RuntimeException exception;
    // The exception type follows the same index split as the message format.
    switch (index) {
      case 20:
      case 21:
      case 22:
      case 34:
      case 35:
      case 39:
      case 40:
      case 45:
      case 46:
      case 48:
      case 49:
      case 51:
      case 52:
      case 59:
      case 67:
      case 68:
      case 69:
      case 70:
      case 71:
      case 76:
      case 80:
      case 81:
      case 92:
      case 93:
      case 99:
      case 102:
      case 106:
      case 114:
      case 115:
      case 116:
      case 117:
      case 127:
        exception = new IllegalStateException(message);
        break;
      default:
        exception = new IllegalArgumentException(message);
    }

    throw exception;
  }
}
