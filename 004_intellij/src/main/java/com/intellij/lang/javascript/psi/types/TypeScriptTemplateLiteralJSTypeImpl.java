/*
 * Models a TypeScript template literal type as fixed text pieces interleaved with embedded span
 * types, and handles its substitution, printing, equivalence and assignability. Substitution runs
 * three stages in order: it substitutes the nested span types, then distributes over union spans
 * into a union of template literals, then folds literal-valued spans into the surrounding text.
 * Folding yields a plain string literal when no generic span is left. When a string literal is
 * assigned to this type, the string is split at the fixed pieces to infer one string literal per
 * span. Those pieces are either checked against the spans or, during generic inference, recorded
 * into the generic mappings.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSFlexAdapter;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.resolve.JSGenericMappings;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluator;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.JSBigIntType;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverJSTypeImpl;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The code relies on texts having exactly one more entry than types: texts[0] comes before the
 * first span and texts[i + 1] follows span i.
 */
public class TypeScriptTemplateLiteralJSTypeImpl extends JSTypeBaseImpl implements JSTemplateLiteralType, JSType.CompositeStructure, JSEvaluableType {
  @NotNull
  private final List<String> myTexts;
  @NotNull
  private final List<JSType> myTypes;
  /**
   * Decides whether widen turns this type into plain string; it is not part of equivalence or the
   * hash code.
   */
  private final boolean myAllowWidening;

  /**
   * A never span makes the whole template never, so `a${never}` becomes never; the constructor
   * itself skips this check and is only reached with lists that have already passed it.
   */
  @NotNull
  public static JSType createType(@NotNull List<String> texts,
                                  @NotNull List<JSType> types,
                                  boolean allowWidening,
                                  @NotNull JSTypeSource source) {
    if (ContainerUtil.exists(types, t -> t instanceof TypeScriptNeverJSTypeImpl)) {
      return new TypeScriptNeverJSTypeImpl(source);
    }
    return new TypeScriptTemplateLiteralJSTypeImpl(texts, types, allowWidening, source);
  }

  private TypeScriptTemplateLiteralJSTypeImpl(@NotNull List<String> texts,
                                              @NotNull List<JSType> types,
                                              boolean allowWidening,
                                              @NotNull JSTypeSource source) {
    super(source);
    myTexts = ContainerUtil.immutableList(texts);
    myTypes = ContainerUtil.immutableList(types);
    myAllowWidening = allowWidening;
  }

  @Override
  @NotNull
  public JSType widen(boolean allowResolve) {
    return allowWidening() ? new JSStringType(true, getSource(), JSTypeContext.INSTANCE) : this;
  }

  @Override
  public boolean allowWidening() {
    return myAllowWidening;
  }

  @Override
  @NotNull
  public JSType copyWithAllowWidening(boolean allowWidening) {
    return new TypeScriptTemplateLiteralJSTypeImpl(myTexts, myTypes, allowWidening, getSource());
  }

  @Override
  @NotNull
  public List<String> getTexts() {
    return myTexts;
  }

  @Override
  @NotNull
  public List<JSType> getTypes() {
    return myTypes;
  }

  @NotNull
  @Override
  protected JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform) {
    // Each span is transformed separately; the fixed texts are kept unchanged.
    List<JSType> types = ContainerUtil.map(myTypes, type -> JSTypeUtils.transformTypeHierarchySafe(type, childTransform));

    // Identity comparison lets an unchanged hierarchy return this, while a changed one goes back
    // through createType so that a span turned into never collapses the result.
    return ContainerUtil.equalsIdentity(myTypes, types) ? this : createType(myTexts, types, myAllowWidening, getSource());
  }

  @NotNull
  @Override
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new TypeScriptTemplateLiteralJSTypeImpl(myTexts, myTypes, myAllowWidening, source);
  }

  /**
   * The cast is safe because the caller has already matched the classes; equal sizes are checked
   * first so the pairwise comparisons line up.
   */
  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    TypeScriptTemplateLiteralJSTypeImpl literalType = (TypeScriptTemplateLiteralJSTypeImpl)type;
    if (myTypes.size() != literalType.getTypes().size() || myTexts.size() != literalType.getTexts().size()) {
      return false;
    }

    return JSTypeCastUtil.areListsEquivalent(myTypes, literalType.getTypes(), context, allowResolve) &&
           myTexts.equals(literalType.getTexts());
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // For texts ["a", "-", ""] and types [number, string] this prints `a${number}-${string}`.
    builder.append("`");
    builder.append(ContainerUtil.getFirstItem(myTexts, ""));

    for (int i = 0; i < myTypes.size(); i++) {
      builder.append("${");

      JSType type = myTypes.get(i);
      builder.append(type, format);

      builder.append("}");

      String text = myTexts.get(i + 1);
      builder.append(text);
    }

    builder.append("`");
  }

  @Nullable
  @Override
  protected JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    JSType substitute = substituteTypes(context);
    if (substitute != this) {
      return substitute;
    }

    JSType distributedType = distributeTemplateLiteralType();
    if (distributedType != this) {
      return distributedType;
    }

    return substituteTemplateLiteral();
  }

  /**
   * A nested substitution that yields null makes the whole type any; otherwise a new instance is
   * built only if some span changed identity.
   */
  @NotNull
  private JSType substituteTypes(@NotNull JSTypeSubstitutionContext context) {
    List<JSType> substitutedTypes = new SmartList<>();
    boolean substituted = false;
    for (JSType type : myTypes) {
      JSType newType = context.substituteNested(type);
      if (newType == null) {
        return JSAnyType.get(getSource());
      }
      if (type != newType) {
        substituted = true;
      }

      substitutedTypes.add(newType);
    }

    return substituted ? createType(myTexts, substitutedTypes, myAllowWidening, getSource()) : this;
  }

  /**
   * Example: texts ["x", "", "y"] with spans ["1", T], where T is a generic index type. "1" folds
   * into "x1", T flushes "x1" as a text and stays a span, then "y" closes, giving `x1${T}y`.
   */
  @NotNull
  private JSType substituteTemplateLiteral() {
    List<String> newTexts = new SmartList<>();
    List<JSType> newTypes = new SmartList<>();
    StringBuilder text = new StringBuilder();

    text.append(myTexts.get(0));

    // A span that is neither a literal nor a generic placeholder cannot be folded, so the result
    // falls back to non-literal string.
    if (!addSpans(myTexts, myTypes, newTexts, newTypes, text)) {
      return new JSStringType(true, getSource(), JSTypeContext.INSTANCE);
    }

    // Every span was folded into the text, so the whole template is one string literal.
    if (newTypes.isEmpty()) {
      return new JSStringLiteralTypeImpl(text.toString(), myAllowWidening, getSource());
    }
    else {
      newTexts.add(text.toString());

      JSType literalType = createType(newTexts, newTypes, myAllowWidening, getSource());
      // Returning this when folding changed nothing lets substituteImpl and callers detect that no
      // progress was made.
      return isEquivalentToWithSameClass(literalType, null, true) ? this : literalType;
    }
  }

  /**
   * Spreads union spans into a union of template literals, for example `${"a"|"b"}-${"x"|"y"}`
   * becomes four literals "a-x", "a-y", "b-x", "b-y" after their own substitution.
   */
  @NotNull
  private JSType distributeTemplateLiteralType() {
    // When checkCrossProductUnion rejects the spans, the result gives up as any before any
    // expansion.
    if (!TypeScriptTypeRelations.checkCrossProductUnion(myTypes)) {
      return JSAnyType.get(getSource());
    }

    boolean distribute = false;
    for (JSType type : myTypes) {
      if (type instanceof JSUnionType) {
        distribute = true;
      }
      else if (type instanceof TypeScriptNeverJSTypeImpl) {
        return new TypeScriptNeverJSTypeImpl(getSource());
      }
    }
    // Without a union span there is nothing to distribute.
    if (!distribute) return this;

    List<JSType> constituents = new SmartList<>();
    distributeTypeLiteralConstituents(constituents, new ArrayDeque<>(myTypes.size()), 0);

    return JSCompositeTypeFactory.createUnionType(getSource(), constituents);
  }

  /**
   * Depth-first enumeration of the cross product: the deque holds the choice already made for each
   * span before idx, and removeLast restores it before the next alternative is tried.
   */
  private void distributeTypeLiteralConstituents(@NotNull Collection<JSType> constituents, @NotNull Deque<JSType> types, int idx) {
    if (idx == myTypes.size()) {
      // A full choice list is copied into a new template through createType, so each produced
      // member gets the never check.
      constituents.add(createType(myTexts, new ArrayList<>(types), myAllowWidening, getSource()));
      return;
    }

    JSType type = myTypes.get(idx);
    if (type instanceof JSUnionType) {
      List<JSType> childConstituents = ((JSUnionType)type).getTypes();
      for (JSType constituent : childConstituents) {
        types.addLast(constituent);
        distributeTypeLiteralConstituents(constituents, types, idx + 1);
        types.removeLast();
      }
    }
    else {
      types.addLast(type);
      distributeTypeLiteralConstituents(constituents, types, idx + 1);
      types.removeLast();
    }
  }

  @Override
  protected int hashCodeImpl() {
    // myAllowWidening is left out, matching isEquivalentToWithSameClass.
    return Objects.hash(myTexts, myTypes);
  }

  /**
   * Walks the spans while the shared builder accumulates the pending text. Literal spans and the
   * text after them are appended. A nested template is inlined by recursion: its first text, its
   * spans, then the outer text that follows it. A generic index or pattern placeholder flushes the
   * pending text into newTexts and becomes a new span. Any other span stops the walk with false.
   */
  private static boolean addSpans(@NotNull List<String> texts, @NotNull List<JSType> types,
                                  @NotNull List<String> newTexts, @NotNull List<JSType> newTypes,
                                  @NotNull StringBuilder text) {
    for (int i = 0; i < types.size(); i++) {
      JSType type = types.get(i);
      if (type instanceof JSPrimitiveLiteralType || type instanceof JSNullType || type instanceof JSUndefinedType) {
        text.append(getTemplateStringForType(type));
        text.append(texts.get(i + 1));
      }
      else if (type instanceof JSTemplateLiteralType) {
        JSTemplateLiteralType literalType = (JSTemplateLiteralType)type;
        text.append(literalType.getTexts().get(0));

        // The builder is shared with the recursive call, so text pending from the outer template
        // continues straight into the nested one.
        if (!addSpans(literalType.getTexts(), literalType.getTypes(), newTexts, newTypes, text)) {
          return false;
        }
        text.append(texts.get(i + 1));
      }
      else if (TypeScriptTypeRelations.isGenericIndexType(type) ||
               TypeScriptTypeRelations.isPatternLiteralPlaceholderType(type)) {

        newTypes.add(type);
        newTexts.add(text.toString());
        text.setLength(0);
        text.append(texts.get(i + 1));
      }
      else {
        return false;
      }
    }
    return true;
  }

  /**
   * Gives the text a literal span contributes when folded; null and undefined are printed as their
   * code text.
   */
  @NotNull
  private static String getTemplateStringForType(@NotNull JSType type) {
    if (type instanceof JSBooleanLiteralTypeImpl || type instanceof JSNumberLiteralTypeImpl) {
      return ((JSPrimitiveLiteralType)type).getValueAsString();
    }

    if (type instanceof JSBigIntLiteralTypeImpl) {
      return ((JSBigIntLiteralTypeImpl)type).getLiteral().toString();
    }

    if (type instanceof JSStringLiteralTypeImpl) {
      return ((JSStringLiteralTypeImpl)type).getLiteral();
    }

    if (type instanceof JSNullType || type instanceof JSUndefinedType) {
      return type.getTypeText(TypeTextFormat.CODE);
    }

    // Other literal kinds contribute nothing to the folded text.
    return "";
  }

  @Override
  public void accept(@NotNull JSRecursiveTypeVisitor visitor) {
    visitor.visitTypeScriptTemplateLiteralType(this);
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    for (JSType type : getTypes()) {
      type.accept(visitor);
    }
  }

  /**
   * A string literal source is split into one piece per span. A pattern literal requires each
   * piece to parse as its span's type, while other templates check plain assignability of the
   * pieces. A template source with identical texts is compared span by span. If neither branch
   * returns true, the default check is used outside generic processing. During generic processing
   * the spans are inferred into the mappings and the method returns false.
   */
  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    boolean isProcessingGenerics = JSGenericTypesEvaluator.isGenericProcessingInProgress(processingContext);
    boolean isPatternLiteral = TypeScriptTypeRelations.isPatternLiteralType(this);

    if (elementType instanceof JSStringLiteralTypeImpl && (isPatternLiteral || !isProcessingGenerics)) {
      List<JSType> inferred = inferLiterals((JSStringLiteralTypeImpl)elementType);
      // inferLiterals returns an empty list when the string does not match, which fails this size
      // check.
      if (myTypes.size() != inferred.size()) {
        return false;
      }

      if (isPatternLiteral) {
        return TypeScriptTypeRelations.everyType(myTypes, inferred, TypeScriptTemplateLiteralJSTypeImpl::isStringLiteralTypeValueParsableAsType);
      }
      return areTypesAssignableWithoutApply(inferred, processingContext);
    }
    else if (elementType instanceof JSTemplateLiteralType) {
      JSTemplateLiteralType literalType = (JSTemplateLiteralType)elementType;
      if (myTexts.equals(literalType.getTexts()) && areTypesAssignableWithoutApply(literalType.getTypes(), processingContext)) {
        return true;
      }
    }

    if (!isProcessingGenerics) {
      return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
    }
    else {
      inferAndApplyGenerics(elementType, processingContext);
      return false;
    }
  }

  private boolean areTypesAssignableWithoutApply(@NotNull List<JSType> types, @NotNull ProcessingContext processingContext) {
    return TypeScriptTypeRelations.everyType(myTypes, types, (target, source) ->
                                                                // any and string targets are accepted without checking the source
                                                                target instanceof JSAnyType || target instanceof JSStringType ||
                                                                target.isDirectlyAssignableType(source, processingContext));
  }

  /**
   * Records the inferred value for each span that is a generic parameter currently being applied.
   * If inference produced fewer entries, for example an empty list because the string did not
   * match, that parameter is mapped to never.
   */
  private void inferAndApplyGenerics(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    List<JSType> inferredTypes = elementType instanceof JSStringLiteralTypeImpl
                                 ? inferLiterals((JSStringLiteralTypeImpl)elementType)
                                 : elementType instanceof JSTemplateLiteralType &&
                                   ((JSTemplateLiteralType)elementType).getTexts().equals(myTexts)
                                   ? ((JSTemplateLiteralType)elementType).getTypes()
                                   : Collections.emptyList();

    JSGenericMappings genericMappings = JSGenericTypesEvaluator.getGenericMappings(processingContext);
    // Being called only during generic processing means the mappings are expected to exist.
    assert genericMappings != null;
    MultiMap<JSTypeSubstitutor.JSTypeGenericId, JSType> mapping = genericMappings.getMapping();

    JSType defaultType = new TypeScriptNeverJSTypeImpl(getSource());
    for (int i = 0; i < myTypes.size(); i++) {
      JSGenericParameterImpl parameterType = ObjectUtils.tryCast(myTypes.get(i), JSGenericParameterImpl.class);
      if (parameterType != null && parameterType.isApplying()) {
        JSType inferredType = ContainerUtil.getOrElse(inferredTypes, i, defaultType);
        mapping.putValue(parameterType.getGenericId(), inferredType);
      }
    }
  }

  /**
   * Example: texts ["a", "-", "b"] and value "ax-yb". The head "a" and tail "b" are stripped to
   * give "x-y", the first "-" splits it, and the result is ["x", "y"]. Each delimiter is found
   * with the leftmost indexOf after the previous match.
   */
  @NotNull
  private List<JSType> inferLiterals(@NotNull JSStringLiteralTypeImpl stringLiteralType) {
    String value = stringLiteralType.getLiteral();
    int lastIndex = myTexts.size() - 1;

    int startIndex = 0;
    String startText = myTexts.get(startIndex);
    String endText = myTexts.get(lastIndex);
    // endsWith is tested on the rest after the head, so the head and tail cannot overlap in a
    // short value.
    if (value.startsWith(startText) && value.substring(startText.length()).endsWith(endText)) {
      ArrayList<JSType> matches = new ArrayList<>(myTypes.size());

      String str = value.substring(startText.length(), value.length() - endText.length());
      int pos = 0;
      for (int i = 1; i < lastIndex; i++) {
        String delim = myTexts.get(i);

        // An empty delimiter between two adjacent spans gives the earlier span exactly one
        // character; with "xyz" for `${A}${B}` that is "x" and "yz", and an empty remainder fails
        // the match.
        int delimPos = delim.length() > 0
                       ? str.indexOf(delim, pos)
                       : pos < str.length() ? (pos + 1) : -1;
        if (delimPos < 0) {
          return Collections.emptyList();
        }

        matches.add(new JSStringLiteralTypeImpl(str.substring(pos, delimPos), false, getSource()));
        pos = delimPos + delim.length();
      }
      matches.add(new JSStringLiteralTypeImpl(str.substring(pos), false, getSource()));

      return matches;
    }

    return Collections.emptyList();
  }

  /**
   * Checks whether a string literal piece can be read as the target span type; for a union target,
   * one accepting member is enough.
   */
  public static boolean isStringLiteralTypeValueParsableAsType(@NotNull JSType target, @NotNull JSType source) {
    if (!(source instanceof JSStringLiteralTypeImpl)) return false;

    if (target instanceof JSUnionType) {
      return ((JSUnionType)target).getTypes().stream()
        .anyMatch(t -> isStringLiteralTypeValueParsableAsType(t, source));
    }

    String literal = ((JSStringLiteralTypeImpl)source).getLiteral();
    if (target instanceof JSStringType) {
      return true;
    }
    else if (target instanceof JSNumberType) {
      return isValidNumberString(literal);
    }
    else if (target instanceof JSBigIntType) {
      // Appending "n" makes the lexer see a bigint literal, so "10" is checked as 10n.
      return isValidNumberString(literal + "n");
    }
    else if (target instanceof JSBooleanType) {
      return literal.equals("true") || literal.equals("false");
    }
    else if (target instanceof JSUndefinedType) {
      return literal.equals("undefined");
    }
    else if (target instanceof JSNullType) {
      return literal.equals("null");
    }
    else return target instanceof JSAnyType;
  }

  /**
   * Runs the TypeScript lexer over the text and accepts an optional leading minus followed by
   * exactly one numeric literal and nothing else. "-1.5" passes, while "+1" and "1 2" fail because
   * any extra token ends the match.
   */
  private static boolean isValidNumberString(@NotNull String literal) {
    JSFlexAdapter flexAdapter = new JSFlexAdapter(DialectOptionHolder.TS);
    flexAdapter.start(literal);

    if (flexAdapter.getTokenType() == JSTokenTypes.MINUS) {
      flexAdapter.advance();
    }

    if (flexAdapter.getTokenType() != JSTokenTypes.NUMERIC_LITERAL) {
      return false;
    }

    flexAdapter.advance();
    // A null token type means the lexer reached the end, so no trailing characters were left.
    return flexAdapter.getTokenType() == null;
  }
}
