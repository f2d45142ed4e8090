/*
 * Works out which exception types PHP code can throw and at which text ranges, for files,
 * namespaces, functions, methods and closures. LocalControlFlowProcessor walks a scope's control
 * flow backwards from its exit point. It records each throw, call and constructor call as a
 * Signature: its range, codes into a per-scope string table of exception names or deferred
 * references, the enclosing catch types, and an optional data string tagged by a SignatureKind.
 * These lists are stored per file in a persistent gist and read back by loadSignatures.
 * collectThrownExceptions then resolves deferred references through PhpIndex, following a callee's
 * @throws tags or its own analysis up to the configured call depth, lets the SignatureKind adjust
 * or drop each exception, and discards those a surrounding catch covers.
 */
package com.jetbrains.php.lang.inspections.exception;

import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableMap;
import com.intellij.codeInsight.PsiEquivalenceUtil;
import com.intellij.openapi.diagnostic.Attachment;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.RecursionGuard;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.ParameterizedCachedValue;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.ArrayFactory;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.NullableFunction;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.gist.GistManager;
import com.intellij.util.gist.PsiFileGist;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.io.DataExternalizer;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCatchConditionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpConditionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpConstructorCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpHostInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpThrowInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessInstructionImpl;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessVariableInstructionImpl;
import com.jetbrains.php.codeInsight.dataFlow.reachingDefinition.PhpReachingDefinitionDFAnalyzer;
import com.jetbrains.php.completion.PhpCompletionContributor;
import com.jetbrains.php.config.PhpAnalysisConfiguration;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.Catch;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpThrowExpression;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Try;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.resolve.types.PhpUnitMockBuilderTP;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpFunctionsWithNotCatchedDynamicPassedCallsIndex;

import gnu.trove.THashMap;
import gnu.trove.THashSet;
import gnu.trove.TIntHashSet;
import gnu.trove.TObjectIntHashMap;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * All members are static. getThrownExceptions is the cached, recursion-guarded entry point;
 * getThrownExceptionsWithRanges collects at level 0 without caching or guarding, though any callee
 * it follows goes through the cached path.
 */
public final class PhpExceptionAnalysisService {

  /**
   * Used only when saving the gist, to report an exception string too long to serialize.
   */
  private static final Logger LOG = Logger.getInstance(PhpExceptionAnalysisService.class);

  /**
   * Holds the gist map of a PsiFile as a parameterized cached value that depends on the file, so
   * repeated loadSignatures calls reuse one map until that file changes.
   */
  private static final Key<ParameterizedCachedValue<Map<String, SignatureList>, PsiFile>> GIST_KEY =
    Key.create("PhpExceptionAnalysisService.GIST_KEY");
  /**
   * Serializes the map from scope key to SignatureList for the gist; read must consume fields in
   * exactly the order save writes them, so any change to one side needs the same change on the
   * other and a new gist version.
   */
  private static final DataExternalizer<Map<String, SignatureList>> EXTERNALIZER = new DataExternalizer<>() {
    @Override
    public void save(@NotNull DataOutput out, Map<String, SignatureList> value) throws IOException {
      // Layout: entry count, then per entry the key, the string table as length plus strings, and
      // the signatures.
      out.writeInt(value.size());
      for (Map.Entry<String, SignatureList> entry : value.entrySet()) {
        out.writeUTF(entry.getKey());
        SignatureList list = entry.getValue();
        String[] exceptions = list.exceptions;
        out.writeInt(exceptions.length);
        for (String exception : exceptions) {
          // writeUTF rejects a string whose modified UTF-8 form exceeds 65535 bytes; writing an
          // empty placeholder keeps the table length already written, and every code index that
          // points past this slot, in line with what read expects.
          try {
            out.writeUTF(exception);
          }
          catch (UTFDataFormatException e) {
            out.writeUTF("");
            LOG.error("Signature is too long to analyze", e, new Attachment("signature.txt", exception));
          }
        }

        Signature[] signatures = list.signatures;
        out.writeInt(signatures.length);
        for (Signature signature : signatures) {
          // Each signature is stored as thrown range, thrown codes as count plus ints, catch
          // entries as count plus range and code pairs, then the data string.
          writeTextRange(out, signature.thrownRange);

          int[] thrownExceptions = signature.thrownExceptions;
          out.writeInt(thrownExceptions.length);
          for (int thrownException : thrownExceptions) {
            out.writeInt(thrownException);
          }

          RangeCode[] coughExceptions = signature.coughExceptions;
          out.writeInt(coughExceptions.length);
          for (RangeCode coughException : coughExceptions) {
            writeTextRange(out, coughException.range);
            out.writeInt(coughException.code);
          }

          // Null data is written as an empty string; read turns it back into null with nullize, so
          // the two cannot be told apart after a round trip.
          out.writeUTF(StringUtil.notNullize(signature.myData));
        }
      }
    }

    private void writeTextRange(@NotNull DataOutput out, @NotNull TextRange thrownRange) throws IOException {
      out.writeInt(thrownRange.getStartOffset());
      out.writeInt(thrownRange.getEndOffset());
    }

    @Override
    public Map<String, SignatureList> read(@NotNull DataInput in) throws IOException {
      // Keys come from the map that save wrote, so they are distinct; ImmutableMap.Builder would
      // fail on build if two were equal.
      ImmutableMap.Builder<String, SignatureList> builder = ImmutableMap.builder();
      int valueSize = in.readInt();
      for (int i = 0; i < valueSize; i++) {
        String name = in.readUTF();

        int exceptionsLength = in.readInt();
        // The table is read in full before the signatures because their int codes are indexes into
        // it.
        String[] exceptions = ArrayUtil.newStringArray(exceptionsLength);
        for (int j = 0; j < exceptionsLength; j++) {
          exceptions[j] = in.readUTF();
        }

        int signaturesSize = in.readInt();
        // A count of zero yields the shared empty array rather than a new one.
        Signature[] signatures = Signature.ARRAY_FACTORY.create(signaturesSize);
        for (int j = 0; j < signaturesSize; j++) {
          TextRange thrownRange = readTextRange(in);

          int thrownExceptionsLength = in.readInt();
          int[] thrownExceptions = ArrayUtil.newIntArray(thrownExceptionsLength);
          for (int k = 0; k < thrownExceptionsLength; k++) {
            thrownExceptions[k] = in.readInt();
          }

          int coughExceptionsSize = in.readInt();
          RangeCode[] coughExceptions = RangeCode.ARRAY_FACTORY.create(coughExceptionsSize);
          for (int k = 0; k < coughExceptionsSize; k++) {
            coughExceptions[k] = new RangeCode(readTextRange(in), in.readInt());
          }

          String checkedReflectionCallData = StringUtil.nullize(in.readUTF());

          signatures[j] = new Signature(thrownRange, thrownExceptions, coughExceptions, checkedReflectionCallData);
        }

        builder.put(name, new SignatureList(exceptions, signatures));
      }
      return builder.build();
    }

    // Offsets are read start then end, matching writeTextRange.
    private @NotNull TextRange readTextRange(@NotNull DataInput in) throws IOException {
      return TextRange.create(in.readInt(), in.readInt());
    }
  };
  /**
   * Builds the per-file gist value: an entry for the file's own top-level flow plus one per
   * top-level namespace, top-level function and own method of a top-level class, keyed by FQN. A
   * file that is not a PhpFile yields an empty map. Closures and other scopes get no entry;
   * loadSignatures computes closures directly and finds nothing for the rest.
   */
  private static final NullableFunction<PsiFile, Map<String, SignatureList>> PROVIDER = file -> {
    Map<String, SignatureList> map = new THashMap<>();
    if (file instanceof PhpFile) {
      // The file-level flow is keyed by the file name; loadSignatures looks up a scope that is not
      // a PhpNamedElement by getName, which meets this key for the file itself.
      map.put(file.getName(), LocalControlFlowProcessor.calculateSignatures((PhpFile)file));
      for (PhpNamedElement element : ((PhpFile)file).getTopLevelDefs().values()) {
        if (element instanceof PhpNamespace || element instanceof Function) {
          map.put(element.getFQN(), LocalControlFlowProcessor.calculateSignatures((PhpScopeHolder)element));
        }
        else if (element instanceof PhpClass) {
          for (Method method : ((PhpClass)element).getOwnMethods()) {
            // PhpDocMethod entries are skipped here, and getThrownExceptions returns an empty set
            // for them without looking anything up.
            if (!(method instanceof PhpDocMethod)) {
              map.put(method.getFQN(), LocalControlFlowProcessor.calculateSignatures(method));
            }
          }
        }
      }
    }
    return map;
  };
  private static final PsiFileGist<Map<String, SignatureList>> GIST;

  static {
    // The number passed with the name is the gist version; stored data of an older version is
    // recomputed, so it must change whenever EXTERNALIZER's layout or PROVIDER's output changes.
    GIST = GistManager.getInstance().newPsiFileGist("PhpExceptionAnalysisService.GIST", 14, EXTERNALIZER, PROVIDER);
  }

  /**
   * Tracks which scopes are being collected on the current thread, so a call chain that loops back
   * to a scope already in progress stops instead of recursing forever.
   */
  private static final RecursionGuard<PhpScopeHolder> GUARD = RecursionManager.createGuard("PhpExceptionAnalysisService.GUARD");
  private static final Int2ObjectMap<Key<CachedValue<Set<PhpThrownExceptionItem>>>> KEY_MAP;
  /**
   * Marker type added in place of a call whose analysis stopped at the depth limit. One level up
   * it is dropped, or for a rethrow replaced by the caught types; it can reach a public result
   * when the limit is hit at level 0.
   */
  private static final String DEPTH_EXCEEDED = "#DEPTH_EXCEEDED#";

  static {
    // A cached result depends on the level it was computed at, since deeper levels have less call
    // depth left, so each level gets its own key; keys exist for levels 0 to 3.
    int depth = 3;
    Int2ObjectMap<Key<CachedValue<Set<PhpThrownExceptionItem>>>> map = new Int2ObjectOpenHashMap<>(depth);
    for (int i = 0; i <= depth; ++i) {
      map.put(i, Key.create("PhpExceptionAnalysisService.KEY.LEVEL" + i));
    }
    KEY_MAP = map;
  }

  /**
   * Returns pairs of thrown range and exception type name. A null thrownRange selects every
   * signature; a null coughRange lets every recorded catch filter exceptions.
   */
  public static @NotNull Set<Pair<TextRange, String>> getThrownExceptionsWithRanges(@NotNull PhpScopeHolder scope,
                                                                                   @Nullable TextRange thrownRange,
                                                                                   @Nullable TextRange coughRange,
                                                                                   boolean strictThrownRangeComparison) {
    Set<Pair<TextRange, String>> exceptions = new THashSet<>();
    BiConsumer<TextRange, String> collector = (range, exception) -> exceptions.add(Pair.create(range, exception));
    // Starts at level 0, so callees can be followed up to the full configured depth.
    collectThrownExceptions(collector, scope, 0, thrownRange, coughRange, strictThrownRangeComparison);
    return exceptions;
  }

  /**
   * Same selection rules as getThrownExceptionsWithRanges, returning PhpThrownExceptionItem
   * values; when both ranges are null the result is cached.
   */
  public static @NotNull Set<PhpThrownExceptionItem> getThrownExceptions(@NotNull PhpScopeHolder scope,
                                                                         @Nullable TextRange thrownRange,
                                                                         @Nullable TextRange coughRange,
                                                                         boolean strictThrownRangeComparison) {
    return getThrownExceptions(scope, 0, thrownRange, coughRange, strictThrownRangeComparison);
  }

  private static @NotNull Set<PhpThrownExceptionItem> getThrownExceptions(@NotNull PhpScopeHolder scopeHolder,
                                                                          int level,
                                                                          @Nullable TextRange thrownRange,
                                                                          @Nullable TextRange coughRange,
                                                                          boolean strictThrownRangeComparison) {
    // A scope already on the guard's stack is being collected further up this thread, so an empty
    // set is returned rather than entering it again.
    if (!(scopeHolder instanceof PhpDocMethod) && !GUARD.currentStack().contains(scopeHolder)) {
      if (thrownRange == null && coughRange == null) {
        // Only the whole-scope query, both ranges null, is cached, because the key covers the
        // scope and level but not ranges. The value is dropped on any PSI change or when the
        // configured analysis depth changes.
        return CachedValuesManager.getManager(scopeHolder.getProject()).getCachedValue(scopeHolder,
                                                                                       KEY_MAP.get(level),
                                                                                       () -> {
                                                                                         Set<PhpThrownExceptionItem> exceptions =
                                                                                           getPreventingRecursion(scopeHolder, level,
                                                                                                                  null, null,
                                                                                                                  false);
                                                                                         return CachedValueProvider.Result.create(exceptions,
                                                                                                              PsiModificationTracker.MODIFICATION_COUNT,
                                                                                                              PhpAnalysisConfiguration
                                                                                                                .getInstance(scopeHolder
                                                                                                                               .getProject())
                                                                                                                .getTreeAnalysisDepthModificationTracker());
                                                                                       },
                                                                                       false);
      }

      // Range-limited queries are computed afresh every time.
      return getPreventingRecursion(scopeHolder, level, thrownRange, coughRange, strictThrownRangeComparison);
    }
    else {
      return Collections.emptySet();
    }
  }

  /**
   * Runs collection for the scope inside GUARD, without memoizing, so nested requests for the same
   * scope from inside it are blocked.
   */
  private static @NotNull Set<PhpThrownExceptionItem> getPreventingRecursion(@NotNull PhpScopeHolder scope,
                                                                             int level,
                                                                             @Nullable TextRange thrownRange,
                                                                             @Nullable TextRange coughRange,
                                                                             boolean strictThrownRangeComparison) {
    return GUARD.doPreventingRecursion(scope, false, () -> {
      Set<PhpThrownExceptionItem> exceptions = new THashSet<>();
      BiConsumer<TextRange, String> collector = (range, exception) -> {
        exceptions.add(new PhpThrownExceptionItem(exception, range));
      };
      collectThrownExceptions(collector, scope, level, thrownRange, coughRange, strictThrownRangeComparison);
      // An empty result becomes the shared immutable empty set, so caches keep no mutable empty
      // sets.
      return !exceptions.isEmpty() ? exceptions : Collections.emptySet();
    });
  }

  private static void collectThrownExceptions(BiConsumer<TextRange, String> collector, 
                                              @NotNull PhpScopeHolder scope,
                                              int level,
                                              @Nullable TextRange thrownRange,
                                              @Nullable TextRange coughRange,
                                              boolean strictThrownRangeComparison) {
    // Maximum number of nested calls to follow; compared with level, where each followed call adds
    // one.
    int depth = PhpAnalysisConfiguration.getInstance(scope.getProject()).getCallTreeAnalysisDepth();
    SignatureList list = loadSignatures(scope);
    Project project = scope.getProject();
    PhpIndex index = PhpIndex.getInstance(project);
    // With no thrownRange every signature counts; strict mode keeps only a signature with exactly
    // that range; otherwise any signature inside it, e.g. query 10..50 accepts a call at 20..30
    // but not one at 40..60.
    for (Signature signature : list.signatures) {
      if (thrownRange == null ||
          (strictThrownRangeComparison && thrownRange.equals(signature.thrownRange)) ||
          (!strictThrownRangeComparison && thrownRange.contains(signature.thrownRange))) {
        // Stays false while no code has produced an element or a name; the catch-only fallback
        // after the loop relies on it.
        boolean resolved = false;
        for (int thrownExceptionCode : signature.thrownExceptions) {
          String thrownException = list.exceptions[thrownExceptionCode];
          // Constructor calls count as resolved even when the class cannot be found, which keeps
          // them out of that fallback.
          if (StringUtil.endsWith(thrownException, ".__construct")) resolved = true;
          // A deferred code is a two-character kind, '?', then a reference, e.g. "#C?abc" gives
          // kind "#C" and reference "abc". A string shorter than five characters or without '?' at
          // index 2 is treated as a concrete type name.
          if (thrownException.length() >= 5 && thrownException.charAt(2) == '?') {
            String kind = thrownException.substring(0, 2);
            String reference = thrownException.substring(3);
            boolean isRethrownException = LocalControlFlowProcessor.SignatureKind.getKindFromData(signature.myData) == LocalControlFlowProcessor.SignatureKind.RETHROWN_EXCEPTION; 
            // At or past the depth limit a call is not followed and the marker is recorded
            // instead, still subject to catch filtering. Rethrow signatures skip this because
            // their codes need resolving to report the caught types.
            if (level >= depth && "#C".equals(kind) && !isRethrownException) {
              addIfNotCough(collector, DEPTH_EXCEEDED, signature, project, coughRange, list);
              continue;
            }

            Collection<? extends PhpNamedElement> elements = getBySignature(reference, index);
            // For a rethrow, when depth is exhausted or the reference finds nothing, the types
            // named by the catch clause, decoded from the "@T" data, are looked up by FQN instead.
            if (isRethrownException && (level >= depth || elements.isEmpty())) {
             elements = LocalControlFlowProcessor.SignatureKind.exceptionsFromCatchClause(list, signature.myData)
                                                                                            .flatMap(s -> index.getAnyByFQN(s).stream())
                                                                                            .collect(Collectors.toList());
            }
            
            for (PhpNamedElement element : elements) {
              resolved = true;
              // A class found for the reference is itself the thrown type.
              if (element instanceof PhpClass) {
                addIfNotCough(collector, element.getFQN(), signature, project, coughRange, list);
              }
              if (element instanceof Function) {
                // A thrown value whose signature leads to a function: globalizing the reference
                // yields the types the value can have, each reported as thrown.
                if ("#T".equals(kind)) {
                  for (String type : new PhpType().add(reference).global(project).getTypes()) {
                    addIfNotCough(collector, type, signature, project, coughRange, list);
                  }
                }
                else if ("#C".equals(kind)) {
                  // A call: @throws tags of the callee, including inherited ones, take priority;
                  // each type is globalized with the callee as context.
                  List<PhpDocTag> tags = PhpDocUtil.collectTagsConsideringInheritance((Function)element, "@throws");
                  Collection<String> docExceptions = StreamEx.of(tags).map(PhpDocTag::getType).flatCollection(PhpType::getTypes).toSet();
                  if (!docExceptions.isEmpty()) {
                    for (String type : docExceptions) {
                      for (String globalType : global(type, element)) {
                        addIfNotCough(collector, globalType, signature, project, coughRange, list);
                      }
                    }
                  }
                  else {
                    PhpScopeHolder newScope = (PhpScopeHolder)element;
                    // Without @throws the callee is analysed one level deeper with no ranges,
                    // which uses the per-level cache and GUARD.
                    for (PhpThrownExceptionItem e : getThrownExceptions(newScope, level + 1, null, null, strictThrownRangeComparison)) {
                      for (String type : e.getException().getTypes()) {
                        // The callee's depth marker is dropped here; only for a rethrow is it
                        // replaced by the caught types, so a partly analysed callee still reports
                        // what the catch names.
                        if (type.equals(DEPTH_EXCEEDED)) {
                          if (isRethrownException) {
                            LocalControlFlowProcessor.SignatureKind.exceptionsFromCatchClause(list, signature.myData)
                              .forEach(s -> addIfNotCough(collector, s, signature, project, coughRange, list));
                          }
                        }
                        else {
                          addIfNotCough(collector, type, signature, project, coughRange, list);
                        }
                      }
                    }
                  }
                }
              }
            }
          }
          else {
            // Concrete names, such as resolved thrown types or \JsonException, need no lookup.
            resolved = true;
            addIfNotCough(collector, thrownException, signature, project, coughRange, list);
          }
        }
        // When nothing was found and the query names a range equal to coughRange, every catch type
        // of the signature is reported at that range unfiltered.
        if (!resolved && thrownRange != null) {
          for (RangeCode coughException : signature.coughExceptions) {
            if (coughRange != null && thrownRange.equals(coughRange)) collector.accept(signature.thrownRange, list.exceptions[coughException.code]);
          }
        }
      }
    }
  }

  @NotNull
  private static Collection<? extends PhpNamedElement> getBySignature(@NotNull String reference, @NotNull PhpIndex index) {
    // A union signature "a|b" is looked up part by part and the results merged; a '|' at index 0
    // does not trigger the split.
    if (reference.indexOf('|') > 0) {
      Collection<PhpNamedElement> result = new THashSet<>();
      for (String signature : reference.split("\\|")) {
        result.addAll(index.getBySignature(signature));
      }
      return result;
    }
    return index.getBySignature(reference);
  }

  @NotNull
  private static Set<String> global(@NotNull String type, @NotNull PsiElement context) {
    // Converts one type string to its global form with the element as context.
    return new PhpType().add(type).globalLocationAware(context).getTypes();
  }

  /**
   * Reports the exception at the signature's range unless a kind in the data drops it or a
   * selected catch of the signature covers it.
   */
  private static void addIfNotCough(@NotNull BiConsumer<TextRange, String> collector,
                                    @NotNull String exception,
                                    @NotNull Signature signature,
                                    @NotNull Project project,
                                    @Nullable TextRange coughRange,
                                    @NotNull SignatureList list) {
    // A recognised kind may keep, replace or drop the exception; null from completeException drops
    // it, and data matching no kind leaves it untouched.
    if (signature.myData != null) {
      LocalControlFlowProcessor.SignatureKind kind = LocalControlFlowProcessor.SignatureKind.getKindFromData(signature.myData);
      if (kind != null) {
        exception = kind.completeException(project, signature, list, exception);
        if (exception == null) return;
      }
    }
    
    PhpIndex index = PhpIndex.getInstance(project);
    // A catch counts when coughRange is null or contains the catch range, and PhpType.findSuper
    // accepts the pair of caught type and exception.
    for (RangeCode coughException : signature.coughExceptions) {
      if ((coughRange == null || coughRange.contains(coughException.range)) &&
          PhpType.findSuper(list.exceptions[coughException.code], exception, index)) {
        return;
      }
    }
    collector.accept(signature.thrownRange, exception);
  }

  /**
   * True only when the setting is on and every argument is a string literal, class constant or
   * constant. allMatch is true on no arguments, so `new Foo()` is skipped too when the setting is
   * on.
   */
  public static boolean shouldSkipConstructorWithConstantArguments(NewExpression newExpression) {
    return PhpAnalysisConfiguration.getInstance(newExpression.getProject()).getSkipConstantParams() &&
           Arrays.stream(newExpression.getParameters()).allMatch(it -> it instanceof StringLiteralExpression
                                                                   || it instanceof ClassConstantReference
                                                                   || it instanceof ConstantReference);
  }

  private static SignatureList loadSignatures(@NotNull PhpScopeHolder scope) {
    // Closures have no gist entry, so they are analysed on each request.
    if (scope instanceof Function && ((Function)scope).isClosure()) {
      return LocalControlFlowProcessor.calculateSignatures(scope);
    }

    CachedValuesManager manager = CachedValuesManager.getManager(scope.getProject());
    PsiFile containingFile = scope.getContainingFile();
    // The gist map is read once per file and kept in a cached value that depends on the file.
    Map<String, SignatureList> data = manager.getParameterizedCachedValue(containingFile,
                                                                          GIST_KEY,
                                                                          file -> CachedValueProvider.Result.create(GIST.getFileData(file), file),
                                                                          false,
                                                                          containingFile);
    // Named scopes are found by FQN and others by getName, matching PROVIDER's keys; a scope with
    // no entry gets EMPTY.
    return data.getOrDefault(scope instanceof PhpNamedElement ? ((PhpNamedElement)scope).getFQN() : scope.getName(), SignatureList.EMPTY);
  }

  /**
   * One string table and the signatures whose codes index into it. Closure signatures merged into
   * a scope are built with the scope's interning map, so their codes stay valid in the shared
   * table.
   */
  private static final class SignatureList {
    /**
     * Shared result for scopes without stored data; loops over it do nothing.
     */
    private static final SignatureList EMPTY = new SignatureList(ArrayUtilRt.EMPTY_STRING_ARRAY, Signature.EMPTY_ARRAY);

    private final String[] exceptions;
    private final Signature[] signatures;

    private SignatureList(String @NotNull [] exceptions,
                          Signature @NotNull [] signatures) {
      this.exceptions = exceptions;
      this.signatures = signatures;
    }
  }

  /**
   * One throw site: where it is, what it throws and which catches surround it, plus optional
   * kind-tagged data.
   */
  private static final class Signature {
    private static final Signature[] EMPTY_ARRAY = new Signature[0];
    /**
     * A size of zero yields the shared EMPTY_ARRAY.
     */
    private static final ArrayFactory<Signature> ARRAY_FACTORY = size -> size == 0 ? EMPTY_ARRAY : new Signature[size];

    /**
     * Range of the throw expression, call or new expression. Signatures taken from a closure keep
     * the range inside the closure body.
     */
    private final TextRange thrownRange;
    private final int[] thrownExceptions;
    /**
     * Catches around the site; addIfNotCough drops an exception any of them covers.
     */
    private final RangeCode[] coughExceptions;

    /**
     * When present, starts with a SignatureKind prefix followed by that kind's payload.
     */
    @Nullable
    private final String myData;

    private Signature(@NotNull TextRange thrownRange,
                      int @NotNull [] thrownExceptions,
                      RangeCode @NotNull [] coughExceptions,
                      @Nullable String data) {
      this.thrownRange = thrownRange;
      this.thrownExceptions = thrownExceptions;
      this.coughExceptions = coughExceptions;
      myData = data;
    }

    /**
     * Used for sites that carry no kind data.
     */
    private Signature(@NotNull TextRange thrownRange,
                      int @NotNull [] thrownExceptions,
                      RangeCode @NotNull [] coughExceptions) {
      this(thrownRange, thrownExceptions, coughExceptions, null);
    }
  }

  /**
   * One caught type: code into the string table and the range of the catch variable, or of the
   * type reference when the catch has none.
   */
  private static final class RangeCode {
    private static final RangeCode[] EMPTY_ARRAY = new RangeCode[0];
    private static final ArrayFactory<RangeCode> ARRAY_FACTORY = size -> size == 0 ? EMPTY_ARRAY : new RangeCode[size];

    private final TextRange range;
    private final int code;

    private RangeCode(@NotNull TextRange range, int code) {
      this.range = range;
      this.code = code;
    }
  }

  /**
   * Thrown type and range; equality comes from Pair, so a set keeps one item per type and range.
   */
  public static class PhpThrownExceptionItem extends Pair<PhpType, TextRange> {
    /**
     * The name is wrapped in a PhpType with that single type.
     */
    public PhpThrownExceptionItem(@NotNull String exceptionFQN, @NotNull TextRange range) {
      this(new PhpType().add(exceptionFQN), range);
    }

    public PhpThrownExceptionItem(@NotNull PhpType exceptionType, @NotNull TextRange range) {
      super(exceptionType, range);
    }

    public @NotNull PhpType getException() {
      return first;
    }

    public @NotNull TextRange getThrownRange() {
      return second;
    }
  }

  /**
   * Backward control-flow visitor that builds one SignatureList. Each instance collects throw,
   * call and constructor signatures, plus throws of caught variables that calculateSignatures
   * resolves into rethrow signatures after the walk.
   */
  protected static final class LocalControlFlowProcessor extends PhpInstructionProcessor {
    /**
     * THROW and CALL joined with SEPARATOR form the "#T?" and "#C?" prefixes that
     * collectThrownExceptions recognises by '?' at index 2.
     */
    private static final String THROW = "#T";
    private static final String CALL = "#C";
    private static final char SEPARATOR = '?';
    private static final String RETHROWN_EXCEPTIONS_SEPARATOR = ",";

    /**
     * Interning map from string to code; codes are assigned densely from 0 by getCode, which
     * toArray relies on.
     */
    private final TObjectIntHashMap<String> exceptions;
    private final List<Signature> signatures = new ArrayList<>();
    /**
     * Throws of caught variables, held back until every signature inside the matching try is
     * known.
     */
    private final Collection<PhpRethrownException> myRethrownExceptions = new ArrayList<>();

    private LocalControlFlowProcessor(TObjectIntHashMap<String> exceptions) {
      this.exceptions = exceptions;
    }
    
    /**
     * Holder pairing the signature of a caught-variable throw with the text range of its try
     * statement.
     */
    private static final class PhpRethrownException extends Exception {
      private final Signature mySignature;
      private final TextRange myTryRange;

      private PhpRethrownException(Signature originalSignature, TextRange tryRange) {
        mySignature = originalSignature;
        myTryRange = tryRange;
      }
    }

    private static @NotNull SignatureList calculateSignatures(@NotNull PhpScopeHolder scope) {
      return calculateSignatures(scope, new TObjectIntHashMap<>());
    }

    /**
     * Walks every predecessor of the exit point, ignoring initial back edges, then appends rethrow
     * signatures. Passing an existing map lets closure analysis share the caller's string table.
     */
    private static @NotNull SignatureList calculateSignatures(@NotNull PhpScopeHolder scope, final TObjectIntHashMap<String> exceptions) {
      LocalControlFlowProcessor processor = new LocalControlFlowProcessor(exceptions);
      PhpControlFlowUtil.processPredecessorsIgnoreInitialBackEdges(scope.getControlFlow().getExitPoint(), false, processor);
      // Must run after the walk, since rethrows collect the codes of every signature inside the
      // try range.
      processor.signatures.addAll(getRethrownExceptionsSignatures(processor));
      return new SignatureList(toArray(processor.exceptions), ContainerUtil.toArray(processor.signatures, Signature.ARRAY_FACTORY));
    }

    private static @NotNull Collection<Signature> getRethrownExceptionsSignatures(LocalControlFlowProcessor processor) {
      Collection<Signature> rethrownExceptionsSignatures = new ArrayList<>();
      for (PhpRethrownException rethrownException : processor.myRethrownExceptions) {
        TIntHashSet rethrownExceptions = getRethrownExceptions(processor, rethrownException);

        Signature originalSignature = rethrownException.mySignature;
        if (!rethrownExceptions.isEmpty()) {
          rethrownExceptionsSignatures.add(new Signature(originalSignature.thrownRange, rethrownExceptions.toArray(),
                                                         originalSignature.coughExceptions, 
                                                         SignatureKind.RETHROWN_EXCEPTION.sign(StringUtil.join(originalSignature.thrownExceptions, RETHROWN_EXCEPTIONS_SEPARATOR))));
        } else {
          rethrownExceptionsSignatures.add(originalSignature);
        }
      }
      return rethrownExceptionsSignatures;
    }

    /**
     * Collects codes from every signature whose range lies inside the try, duplicates removed.
     */
    private static @NotNull TIntHashSet getRethrownExceptions(LocalControlFlowProcessor processor, PhpRethrownException rethrownException) {
      TIntHashSet rethrownExceptions = new TIntHashSet();
      for (Signature signature : processor.signatures) {
        if (rethrownException.myTryRange.contains(signature.thrownRange)) {
          rethrownExceptions.addAll(signature.thrownExceptions);
        }
      }
      return rethrownExceptions;
    }

    /**
     * Inverts the interning map into an array indexed by code; a gap in the codes would leave a
     * null slot.
     */
    private static String @NotNull [] toArray(@NotNull TObjectIntHashMap<String> exceptions) {
      String[] array = ArrayUtil.newStringArray(exceptions.size());
      exceptions.forEachEntry((key, index) -> {
        array[index] = key;
        return true;
      });
      return array;
    }

    /**
     * Records the throw by operand form: `new X`, a call or variable, or any other expression.
     * Unresolved types are stored as deferred "#T?" codes. Returns true in each case so the walk
     * goes on.
     */
    @Override
    public boolean processThrowInstruction(PhpThrowInstruction instruction) {
      TextRange thrownRange = instruction.getThrowExpression().getTextRange();
      PhpExpression argument = (PhpExpression)instruction.getArgument();

      if (argument instanceof NewExpression) {
        ClassReference thrownException = ((NewExpression)argument).getClassReference();
        if (thrownException != null) {
          PhpPsiElement firstChild = thrownException.getFirstPsiChild();
          // Codes come from the locally resolved types of the class reference in `new`.
          TIntHashSet thrownExceptionsCodes = getThrownExceptionCodes(firstChild, thrownException.resolveLocalType().getTypes());
          addSignatureRethrownAware(instruction, thrownRange, firstChild, thrownExceptionsCodes);
        }
      }
      else if (argument instanceof FunctionReference || argument instanceof Variable) {
        // Null is removed first, so a variable typed only as null counts as untyped.
        Set<String> types = ((PhpReference)argument).resolveLocalType().getTypes()
            .stream().filter(Predicates.not(PhpType::isNull)).collect(Collectors.toSet());

        // With no local type, each '|' part of the operand's signature is stored as a deferred
        // "#T?" code for index resolution later.
        if (types.isEmpty()) {
          List<String> exceptions = StringUtil.split(((PhpReference)argument).getSignature(), "|");
          int[] thrownExceptions = new int[exceptions.size()];
          for (int i = 0; i < exceptions.size(); i++) thrownExceptions[i] = getCode(THROW + SEPARATOR + exceptions.get(i));
          signatures.add(new Signature(thrownRange, thrownExceptions, getCoughExceptions(instruction.getCatchTargets())));
        }
        else {
          TIntHashSet thrownExceptions = getThrownExceptionCodes(argument, types);
          if (!thrownExceptions.isEmpty()) {
            addSignatureRethrownAware(instruction, thrownRange, argument, thrownExceptions);
          }
        }
      }
      else if (argument != null) {
        // Other expressions use their full type; unresolved parts are deferred the same way as
        // above.
        Set<String> types = argument.getType().getTypes();
        if (!types.isEmpty()) {
          TIntHashSet thrownExceptions = new TIntHashSet();
          for (String exception : types) {
            if (PhpType.isUnresolved(exception)) {
              thrownExceptions.add(getCode(THROW + SEPARATOR + exception));
            }
            else {
              thrownExceptions.add(getCode(exception));
            }
          }
          signatures.add(new Signature(thrownRange, thrownExceptions.toArray(), getCoughExceptions(instruction.getCatchTargets())));
        }
      }
      return true;
    }

    /**
     * Turns types into codes, deferring unresolved ones with "#T?". E.g. a catch variable typed
     * {\Exception, \FooException} yields only the \FooException code.
     */
    public @NotNull TIntHashSet getThrownExceptionCodes(PsiElement argument, Set<String> types) {
      TIntHashSet thrownExceptions = new TIntHashSet();
      for (String exception : types) {
        // a caught variable with several types: the generic \Exception is skipped
        if (argument instanceof Variable && types.size() > 1 &&
            "\\Exception".equals(exception) &&
            ((Variable)argument).resolveLocal().stream()
              .anyMatch(v -> v.getParent() instanceof Catch)) {
          continue;
        }
        if (PhpType.isUnresolved(exception)) {
          thrownExceptions.add(getCode(THROW + SEPARATOR + exception));
        }
        else {
          thrownExceptions.add(getCode(exception));
        }
      }
      return thrownExceptions;
    }

    /**
     * A throw of a caught variable goes to the rethrow list; any other throw is recorded directly.
     */
    public void addSignatureRethrownAware(PhpThrowInstruction instruction, TextRange thrownRange, PsiElement argument, TIntHashSet thrownExceptions) {
      Signature signature = new Signature(thrownRange, thrownExceptions.toArray(), getCoughExceptions(instruction.getCatchTargets()));
      PhpRethrownException rethrownException = getRethrownException(argument, signature);
      if (rethrownException != null) {
        myRethrownExceptions.add(rethrownException);
      }
      else {
        signatures.add(signature);
      }
    }

    private static @Nullable PhpRethrownException getRethrownException(PsiElement throwExceptionArgument, Signature originalSignature) {
      if (throwExceptionArgument instanceof Variable) {
        Collection<? extends PhpNamedElement> resolvedElements = ((Variable)throwExceptionArgument).resolveLocal();
        // Applies only when every local definition of the variable is a catch parameter; the try
        // statement is taken from the first definition's grandparent.
        if (!resolvedElements.isEmpty() && resolvedElements.stream().allMatch(v -> v.getParent() instanceof Catch)) {

          Try aTry = ObjectUtils.tryCast(ContainerUtil.getFirstItem(resolvedElements).getParent().getParent(), Try.class);
          if (aTry != null) {
            return new PhpRethrownException(originalSignature, aTry.getTextRange());
          }
        }
      }
      return null;
    }

    @Override
    public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
      // Only an assignment of a closure matters; other accesses return before the closure lookup.
      if (!instruction.getAccess().isWrite()) return true;
      PsiElement value = ((PhpAccessVariableInstructionImpl)instruction).getAssignedValue();
      Function closure = PhpPsiUtil.isOfType(value, PhpElementTypes.CLOSURE) ? (Function)PhpPsiUtil.getChildByCondition(value, Function.INSTANCEOF) : null;

      if (closure == null) return true;

      // The closure is analysed with the shared interning map so its codes mean the same in this
      // scope's table.
      Signature[] closureSignatures = calculateSignatures(closure, exceptions).signatures;
      if (closureSignatures.length == 0) return true;

      // Uses of the variable after the assignment decide whether and how the closure's signatures
      // count here.
      processSuccessorUsagesOfVariable(instruction, closureSignatures, signatures);
      return super.processAccessVariableInstruction(instruction);
    }

    /**
     * Walks forward from the assignment. A dynamic call through the variable copies the closure's
     * signatures with the call site's catches; a named call that takes the variable as an argument
     * adds FUNCTION_ACCEPTING_CLOSURE signatures. A later write to the variable ends that path.
     */
    public void processSuccessorUsagesOfVariable(PhpAccessVariableInstruction instruction,
                                                 Signature[] closureSignatures,
                                                 List<Signature> originalSignatures) {
      CharSequence variableName = instruction.getVariableName();
      PhpControlFlowUtil.processSuccessors(instruction, false, new PhpInstructionProcessor() {
        @Override
        public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
          FunctionReference functionReference = instruction.getFunctionReference();
          RangeCode[] coughExceptionsOnUsageCallSite = getCoughExceptions(instruction.getCatchTargets());

          // No name node means the callee is an expression, e.g. `$f()`.
          if (functionReference.getNameNode() == null) {
            processDynamicCall(functionReference, coughExceptionsOnUsageCallSite);
            return true;
          }

          processPassedFunctionAcceptingClosure(functionReference, coughExceptionsOnUsageCallSite);
          return super.processPhpCallInstruction(instruction);
        }

        public void processDynamicCall(FunctionReference functionReference, RangeCode[] coughExceptions) {
          Variable variable = ObjectUtils.tryCast(functionReference.getFirstPsiChild(), Variable.class);
          if (variable != null && PhpLangUtil.equalsVariableNames(variable.getName(), variableName)) {
            for (Signature signature : closureSignatures) {
              // The copy keeps range, codes and data but takes the catches at the call site in
              // place of the closure's own.
              originalSignatures.add(new Signature(signature.thrownRange, signature.thrownExceptions, coughExceptions, signature.myData));
            }
          }
        }

        public void processPassedFunctionAcceptingClosure(FunctionReference functionReference, RangeCode[] coughExceptions) {
          // Only an argument that is exactly the variable counts; -1 means it was not passed.
          int paramIndex = findParameterIndexWithName(functionReference, variableName);
          if (paramIndex >= 0) {
            for (Signature signature : closureSignatures) {
              originalSignatures.add(createFunctionAcceptingClosureSignature(coughExceptions, functionReference.getSignature(), paramIndex, signature));
            }
          }
        }

        @Override
        public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
          if (!PhpLangUtil.equalsVariableNames(instruction.getVariableName(), variableName)) {
            return true;
          }
          // Reads of the variable continue the walk; a write stops this path, since later uses see
          // a new value.
          return !instruction.getAccess().isWrite();
        }
      });
    }

    /**
     * Returns the first argument position holding a variable with that name, or -1.
     */
    private static int findParameterIndexWithName(FunctionReference functionReference, CharSequence variableName) {
      PsiElement[] parameters = functionReference.getParameters();
      for (int i = 0; i < parameters.length; i++) {
        if (parameters[i] instanceof Variable && PhpLangUtil.equalsVariableNames(((Variable)parameters[i]).getName(), variableName)) {
          return i;
        }
      }
      return -1;
    }

    /**
     * One signature per call at the call's range. Each '|' part of the call signature becomes a
     * deferred "#C?" code, followed by concrete custom exceptions; e.g. "s1|s2" for json_decode
     * with JSON_THROW_ON_ERROR gives "#C?s1", "#C?s2", "\JsonException". Closures passed inline
     * add their own signatures.
     */
    @Override
    public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
      FunctionReference functionReference = instruction.getFunctionReference();
      TextRange thrownRange = functionReference.getTextRange();
      String signature = functionReference.getSignature();
      List<String> exceptions = StringUtil.split(signature, "|");
      int size = exceptions.size();
      List<String> customException = getCustomExceptions(functionReference);
      int[] thrownExceptions = new int[size + customException.size()];
      for (int i = 0; i < size; i++) thrownExceptions[i] = getCode(CALL + SEPARATOR + exceptions.get(i));
      // Custom exception codes follow the deferred ones in the same array.
      for (int i = size; i < thrownExceptions.length; i++) thrownExceptions[i] = getCode(customException.get(i - size));
      RangeCode[] coughExceptions = getCoughExceptions(instruction.getCatchTargets());
      // Null unless the call is a reflection getMethod or getProperty that qualifies for a kind
      // tag.
      String checkedReflectionData = getClassSignatureIfCheckedReflectionCall(instruction, functionReference);

      signatures.add(new Signature(thrownRange, thrownExceptions, coughExceptions, checkedReflectionData));
      signaturesFromClosureArguments(functionReference, signature, coughExceptions).forEach(signatures::add);
      return true;
    }

    @NotNull
    private StreamEx<Signature> signaturesFromClosureArguments(FunctionReference functionReference, String functionSignature, RangeCode[] coughExceptions) {
      // Only arguments that are closure expressions are considered.
      return StreamEx.of(functionReference.getParameters())
        .filter(parameter -> parameter instanceof PhpExpression && PhpPsiUtil.isOfType(parameter, PhpElementTypes.CLOSURE))
        .flatMap(parameter -> signaturesFromPassedClosures(parameter, coughExceptions, functionSignature));
    }

    private Stream<Signature> signaturesFromPassedClosures(PsiElement parameter, RangeCode[] coughExceptions, String functionSignature) {
      Function closure = ObjectUtils.tryCast(((PhpExpression)parameter).getFirstPsiChild(), Function.class);
      if (closure == null) return Stream.empty();

      // Closures passed in an unknown position are ignored.
      int index = PhpCodeInsightUtil.getParameterIndex(parameter);
      if (index < 0) return Stream.empty();

      return Arrays.stream(calculateSignatures(closure, exceptions).signatures)
        .map(signature -> createFunctionAcceptingClosureSignature(coughExceptions, functionSignature, index, signature));
    }

    private static @NotNull Signature createFunctionAcceptingClosureSignature(RangeCode[] coughExceptions,
                                                                              String functionSignature,
                                                                              int parameterIndex,
                                                                              Signature originalSignature) {
      return new Signature(originalSignature.thrownRange, originalSignature.thrownExceptions,
                           ArrayUtil.mergeArrays(originalSignature.coughExceptions, coughExceptions),
                           SignatureKind.FUNCTION_ACCEPTING_CLOSURE.sign(functionSignature + "." + parameterIndex));
    }

    private static @Nullable String getClassSignatureIfCheckedReflectionCall(PhpCallInstruction instruction,
                                                                             FunctionReference functionReference) {
      if (functionReference instanceof MethodReference) {
        PhpExpression classReference = ((MethodReference)functionReference).getClassReference();
        String name = functionReference.getName();
        if (classReference instanceof Variable && (PhpLangUtil.equalsMethodNames(name, "getMethod") || PhpLangUtil.equalsMethodNames(name, "getProperty"))) {
          // A reaching hasMethod or hasProperty check on the same variable and argument marks the
          // call as checked.
          if (isCheckerReflectionCall(instruction, functionReference, (Variable)classReference)) {
            return SignatureKind.CHECKED_REFLECTION_CALL.sign(((PhpReference)classReference).getSignature());
          }
          else {
            StringLiteralExpression memberNamePSI = ObjectUtils.tryCast(functionReference.getParameter(0), StringLiteralExpression.class);
            String memberName = memberNamePSI != null ? memberNamePSI.getContents() : null;
            if (memberName != null) {
              // Class types come from the first argument of each `new` that defines the variable;
              // whether that `new` builds a ReflectionClass is tested later from the "@R" part.
              String classTypes =
                StreamEx.of(((Variable)classReference).resolveLocal())
                  .map(PsiElement::getParent)
                  .select(AssignmentExpression.class)
                  .map(AssignmentExpression::getValue)
                  .select(NewExpression.class)
                  .map(ctor -> ctor.getParameter(0))
                  .select(PhpTypedElement.class)
                  .flatMap(LocalControlFlowProcessor::classFqns)
                  .joining(SignatureKind.SEPARATOR);
              if (!classTypes.isEmpty()) {
                String classReferenceSignature = SignatureKind.CHECKED_REFLECTION_CALL.sign(((PhpReference)classReference).getSignature());
                // E.g. member "bar" with types "T1@@T2" and variable signature S gives
                // "bar.T1@@T2@RS" before the kind prefix.
                String signature = memberName + "." + classTypes + classReferenceSignature;
                if (PhpLangUtil.equalsMethodNames(name, "getMethod")) {
                  return SignatureKind.REFLECTION_GET_METHOD_FROM_REAL_CLASS.sign(signature);
                }
                else {
                  return SignatureKind.REFLECTION_GET_PROPERTY_FROM_REAL_CLASS.sign(signature);
                }
              }
            }
          }
        }
      }
      return null;
    }

    private static Stream<String> classFqns(PhpTypedElement element) {
      String signature = PhpUnitMockBuilderTP.getParameterSignature(element);
      // A PHPUnit mock builder parameter signature, when present, replaces the element's own
      // types.
      return signature != null ? Stream.of(signature) : element.getType().getTypes().stream();
    }

    private static @Nullable String getClassSignatureIfCheckedReflectionCall(NewExpression expression) {
      ClassReference reference = expression.getClassReference();
      if (reference != null && PhpLangUtil.equalsClassNames(reference.getFQN(), "\\ReflectionClass")) {
        PhpTypedElement typedElement = ObjectUtils.tryCast(expression.getParameter(0), PhpTypedElement.class);
        PhpType type = typedElement != null ? typedElement.getType() : PhpType.EMPTY;
        if (!type.isEmpty() && !type.getTypes().stream().anyMatch(PhpType::isNotExtendablePrimitiveType)) {
          return SignatureKind.SAFE_REFLECTION_CTOR.sign(StringUtil.join(type.getTypes(), SignatureKind.SEPARATOR));
        }
      }

      return null;
    }

    /**
     * Pairs getMethod with hasMethod and getProperty with hasProperty; a call without a first
     * argument is never treated as checked.
     */
    private static boolean isCheckerReflectionCall(PhpCallInstruction instruction, FunctionReference functionReference, Variable classReference) {
      String name = functionReference.getName();
      if (PhpLangUtil.equalsMethodNames(name, "getMethod")) {
        PsiElement methodNameParameter = functionReference.getParameter(0);
        return methodNameParameter != null &&
               isReflectionMethodCheckerReachable(instruction, classReference, methodNameParameter, "hasMethod");
      }

      if (PhpLangUtil.equalsMethodNames(name, "getProperty")) {
        PsiElement propertyNameParameter = functionReference.getParameter(0);
        return propertyNameParameter != null
               && isReflectionMethodCheckerReachable(instruction, classReference, propertyNameParameter, "hasProperty");
      }

      return false;
    }

    /**
     * Walks backwards from the call. Conditions go through a reaching-definition analysis that
     * recognises the checker call, and accesses that may invalidate the check set undefined. The
     * check holds only if defined was set and undefined never was.
     */
    private static boolean isReflectionMethodCheckerReachable(PhpCallInstruction instruction, @NotNull Variable classReference, @NotNull PsiElement parameter, @NotNull String reflectionCheckerName) {
      Ref<Boolean> defined = new Ref<>(Boolean.FALSE);
      Ref<Boolean> undefined = new Ref<>(Boolean.FALSE);

      PhpControlFlowUtil.processPredecessorsIgnoreInitialBackEdges(instruction, false, new PhpInstructionProcessor() {
        @Override
        public boolean processConditionInstruction(PhpConditionInstruction conditionInstruction) {
          // Conditions without an expression pass; otherwise both flags go to the analysis result,
          // whose boolean decides whether the walk continues past this condition.
          return conditionInstruction.getCondition() == null || performDFA(conditionInstruction).apply(defined, undefined);
        }

        @Override
        public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
          PhpAccessInstruction.Access access = instruction.getAccess();
          // A read or write of the reflection variable ends this path without setting either flag.
          if (((PhpAccessInstructionImpl)instruction).isReadOrReadRefAccessLocalAware() || access.isWrite()) {
            if (PhpLangUtil.equalsVariableNames(instruction.getVariableName(), classReference.getName())) {
              return false;
            }
          }

          // For an argument like `$o->name`, the relevant variable is `$o`; a write to it makes
          // the checked member unknown.
          Variable targetParameterVariable = parameter instanceof Variable ? (Variable)parameter : getParameterVariableClassReference(parameter);
          if (targetParameterVariable != null && access.isWrite() && PhpLangUtil.equalsVariableNames(instruction.getVariableName(), targetParameterVariable.getName())) {
            undefined.set(true);
            return false;
          }

          return true;
        }

        @Override
        public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
          // A method call on the object that holds the argument member marks the check undefined
          // and stops this path.
          if (!checkMemberReferenceIsActualAfterAccess(ObjectUtils.tryCast(instruction.getFunctionReference(), MethodReference.class))) {
            return false;
          }

          return super.processPhpCallInstruction(instruction);
        }

        @Override
        public boolean processAccessFieldByVariableInstruction(PhpAccessFieldByVariableInstruction instruction) {
          // Likewise for a write to a field of that object.
          if (instruction.getAccess().isWrite() && !checkMemberReferenceIsActualAfterAccess(ObjectUtils.tryCast(instruction.getAnchor(), FieldReference.class))) {
            return false;
          }

          return super.processAccessFieldByVariableInstruction(instruction);
        }

        // True to continue; false, after setting undefined, when the member is accessed on the
        // argument's object variable.
        private boolean checkMemberReferenceIsActualAfterAccess(MemberReference memberReference) {
          Variable parameterVariableClassReference = getParameterVariableClassReference(parameter);
          if (parameterVariableClassReference != null && memberReference != null) {
            Variable variableClassReference = ObjectUtils.tryCast(memberReference.getClassReference(), Variable.class);
            if (variableClassReference != null && PhpLangUtil.equalsVariableNames(variableClassReference.getName(), parameterVariableClassReference
              .getName())) {
              undefined.set(true);
              return false;
            }
          }
          return true;
        }

        // Recognises `$var->checker(arg)` with the same variable name and an equivalent first
        // argument: a true branch yields defined, a false branch undefined. Any other condition
        // goes to the base analyzer.
        private @NotNull PhpReachingDefinitionDFAnalyzer.Result performDFA(PhpConditionInstruction conditionInstruction) {
          return new PhpReachingDefinitionDFAnalyzer() {
            @Override
            public @NotNull Result performDFA(@Nullable PsiElement condition, boolean result) {
              if (condition instanceof MethodReference &&
                  PhpLangUtil.equalsMethodNames(((MethodReference)condition).getName(), reflectionCheckerName) &&
                  sameClassReferences(((MethodReference)condition).getClassReference()) &&
                  sameParameters(((MethodReference)condition).getParameter(0))
              ) {
                PhpReachingDefinitionDFAnalyzer.Result dfaResult = new PhpReachingDefinitionDFAnalyzer.Result();
                // the checker call defines the member on its true branch and leaves it undefined on the false one
                if (result) dfaResult.setDefined(Boolean.TRUE); else dfaResult.setUndefined(Boolean.TRUE);
                return dfaResult;
              }

              return super.performDFA(condition, result);
            }

            private boolean sameParameters(PsiElement checkerParameter) {
              // Compares the checker's argument with the guarded call's argument by PSI structure.
              return PsiEquivalenceUtil.areElementsEquivalent(parameter, checkerParameter, (o1, o2) -> 0, null, null, false);
            }

            private boolean sameClassReferences(PsiElement checkerClassReference) {
              return checkerClassReference instanceof Variable &&
                     PhpLangUtil.equalsVariableNames(((Variable)checkerClassReference).getName(), classReference.getName());
            }
          }.performDFA(conditionInstruction);
        }
      });
      // E.g. `if ($r->hasMethod('m')) { $r->getMethod('m'); }` can set defined with nothing
      // setting undefined, so the call counts as checked.
      return defined.get() && !undefined.get();
    }
    

    /**
     * For a member reference argument such as `$o->name`, returns `$o`; null for anything else.
     */
    private static Variable getParameterVariableClassReference(@NotNull PsiElement parameter) {
      if (parameter instanceof MemberReference) {
        return ObjectUtils.tryCast(((MemberReference)parameter).getClassReference(), Variable.class);
      }
      return null;
    }

    /**
     * Only plain function calls qualify: json_decode or json_encode whose flags argument, or any
     * operand of it when it is a binary expression such as `A | JSON_THROW_ON_ERROR`, is the
     * JSON_THROW_ON_ERROR constant adds \JsonException.
     */
    private static List<String> getCustomExceptions(@NotNull FunctionReference functionReference) {
      if (!(functionReference instanceof MethodReference)) {
        int jsonThrowOnErrorParameterIndex = getJsonThrowOnErrorParameterIndex(functionReference.getName());
        if (jsonThrowOnErrorParameterIndex < 0) return ContainerUtil.emptyList();

        PsiElement parameter = functionReference.getParameter(jsonThrowOnErrorParameterIndex);
        if (parameter == null) return ContainerUtil.emptyList();

        // Parentheses around a single flag are removed before the check.
        Collection<PsiElement> unwrappedOperands =
          parameter instanceof BinaryExpression ? PhpCompletionContributor.unwrapOperands((BinaryExpression)parameter) : Collections.singletonList(PhpPsiUtil.unparenthesize(parameter));

        if (unwrappedOperands.stream().anyMatch(LocalControlFlowProcessor::isJsonThrowOnErrorArgument)) {
          return Collections.singletonList("\\JsonException");
        }
      }

      return ContainerUtil.emptyList();
    }
    
    private static boolean isJsonThrowOnErrorArgument(PsiElement argument) {
      return argument instanceof ConstantReference && PhpLangUtil.equalsClassNames("JSON_THROW_ON_ERROR", ((ConstantReference)argument).getName());
    }

    /**
     * Zero-based position of the flags parameter: json_decode($json, $assoc, $depth, $flags) gives
     * 3, json_encode($value, $flags) gives 1, others -1.
     */
    private static int getJsonThrowOnErrorParameterIndex(String functionName) {
      if (PhpLangUtil.equalsClassNames("json_decode", functionName)) {
        return 3;
      }
      else if (PhpLangUtil.equalsClassNames("json_encode", functionName)) {
        return 1;
      }
      return -1;
    }

    @Override
    public boolean processConstructorCallInstruction(PhpConstructorCallInstruction instruction) {
      NewExpression newExpression = instruction.getNewExpression();

      PsiElement parent = newExpression.getParent();
      if (parent instanceof PhpThrowExpression && ((PhpThrowExpression)parent).getArgument() == newExpression) {
        // Do not register simple 'throw new Exception', since it's handled in processThrowInstruction 
        return true;
      }
      // Constructors taking only constants are skipped when the setting is on; see
      // shouldSkipConstructorWithConstantArguments.
      if (shouldSkipConstructorWithConstantArguments(newExpression)) return true;

      ClassReference classReference = newExpression.getClassReference();
      if (classReference != null) {
        TextRange thrownRange = newExpression.getTextRange();
        // The reference is the class signature with ".__construct", signed as a method;
        // collectThrownExceptions treats such codes as resolved even when nothing is found.
        String signature =
          PhpTypeSignatureKey.METHOD.sign(classReference.getSignature() + ".__construct");
        int[] thrownExceptions = {getCode(CALL + SEPARATOR + signature)};
        RangeCode[] coughExceptions = getCoughExceptions(instruction.getCatchTargets());

        // For `new \ReflectionClass(...)` the data may carry a SAFE_REFLECTION_CTOR tag.
        signatures.add(new Signature(thrownRange, thrownExceptions, coughExceptions, getClassSignatureIfCheckedReflectionCall(newExpression)));
      }
      return true;
    }

    /**
     * Lists every catch reachable from the instruction's catch targets; a multi-catch such as
     * `catch (A | B $e)` yields two entries sharing $e's range. Types without an FQN are left out.
     */
    private RangeCode[] getCoughExceptions(@NotNull Collection<PhpHostInstruction> catchTargets) {
      Collection<RangeCode> coughExceptions = new SmartList<>();
      for (PhpHostInstruction catchTarget : catchTargets) {
        for (PhpInstruction successor : catchTarget.getSuccessors()) {
          if (successor instanceof PhpCatchConditionInstruction) {
            PhpCatchConditionInstruction catchCondition = (PhpCatchConditionInstruction)successor;
            Variable variable = catchCondition.getException();
            // A catch without a variable falls back to the type reference's own range.
            TextRange coughRange = variable != null ? variable.getTextRange() : null;
            for (ClassReference coughException : catchCondition.getExceptionTypes()) {
              String fqn = coughException.getFQN();
              if (fqn != null) {
                coughExceptions.add(new RangeCode(coughRange != null ? coughRange : coughException.getTextRange(), getCode(fqn)));
              }
            }
          }
        }
      }
      return ContainerUtil.toArray(coughExceptions, RangeCode.ARRAY_FACTORY);
    }

    /**
     * Interns a string; e.g. "a" gets 0, "b" gets 1, and "a" again returns 0.
     */
    private int getCode(@NotNull String exception) {
      if (exceptions.containsKey(exception)) return exceptions.get(exception);

      int i = exceptions.size();
      exceptions.put(exception, i);
      return i;
    }

    /**
     * Kinds of extra data on a signature, each marked by its prefix. completeException returns the
     * exception to keep it, possibly changed, or null to drop it.
     */
    protected enum SignatureKind {
      /**
       * Drops the exception when the variable's signature resolves to ReflectionClass, the check
       * having been proven reachable.
       */
      CHECKED_REFLECTION_CALL("@R") {
        @Override
        public String completeException(Project project, Signature signature, SignatureList list, String exception) {
          // Data is present because addIfNotCough consults a kind only for non-null data.
          assert signature.myData != null;
          return isReflectionClass(project, signature.myData) ? null : exception;
        }
      },
      /**
       * For `new \ReflectionClass(arg)` with known class types.
       */
      SAFE_REFLECTION_CTOR("@CTOR") {
        @Override
        public String completeException(Project project, Signature signature, SignatureList list, String exception) {
          assert signature.myData != null;
          PhpType type = new PhpType();
          // The payload after "@CTOR" is split on "@@" back into the recorded types.
          for (String s : StringUtil.split(unsignData(signature), SEPARATOR)) {
            type.add(s);
          }
          PhpType reflectionClassCtorType = type.global(project);
          // Drops the exception when the globalized types have no unknown part and no
          // non-extendable primitive; otherwise keeps it.
          return !reflectionClassCtorType.hasUnknown() && reflectionClassCtorType.getTypes().stream().noneMatch(PhpType::isNotExtendablePrimitiveType) ? null : exception;
        }
      },

      /**
       * Drops the exception when the variable is a ReflectionClass built from a class that has the
       * named method.
       */
      REFLECTION_GET_METHOD_FROM_REAL_CLASS("@GM") {
        @Override
        public String completeException(Project project, Signature signature, SignatureList list, String exception) {
          return realClassContainsEntry(project, signature, /*checkMethod*/ true) ? null : exception;
        }
      },
      /**
       * Same as above for a field of that name.
       */
      REFLECTION_GET_PROPERTY_FROM_REAL_CLASS("@GP") {
        @Override
        public String completeException(Project project, Signature signature, SignatureList list, String exception) {
          return realClassContainsEntry(project, signature, /*checkMethod*/ false) ? null : exception;
        }
      },

      /**
       * For a closure's exception reached through a named call that takes the closure as an
       * argument.
       */
      FUNCTION_ACCEPTING_CLOSURE("@C") {
        @Override
        public String completeException(Project project, Signature signature, SignatureList list, String exception) {
          assert signature.myData != null;
          // The last dot separates the function signature from the argument index, since
          // signatures can hold dots themselves; e.g. "@Ca|b.2" looks up "a" and "b" with index 2.
          int separator = signature.myData.lastIndexOf(".");
          assert separator > 0;

          PhpIndex index = PhpIndex.getInstance(project);
          Collection<? extends PhpNamedElement> elements = StreamEx.of(StringUtil.split(signature.myData.substring(2, separator), "|"))
            .flatMap(s -> getBySignature(s, index).stream()).toSet();
          
          // When no candidate is found, ContainerUtil.all holds on the empty set and the exception
          // is kept.
          int argumentIndex = Integer.parseInt(signature.myData.substring(separator + 1));

          // the exception is kept only if every candidate is a global function or calls the passed closure outside a catch
          return ContainerUtil
            .all(elements, element ->
              element instanceof Function &&
              (
                (!(element instanceof Method) && PhpLangUtil.isGlobalNamespaceFQN(element.getNamespaceName())) ||
                isCallingPassedClosureWithoutCatch(element, argumentIndex)
              )) ? exception : null;
        }

        // Searches the index under the function's FQN in all scopes; finding the argument index in
        // any stored value gives true and stops the search.
        private boolean isCallingPassedClosureWithoutCatch(PhpNamedElement function, int index) {
          Ref<Boolean> callsPassedClosureWithoutCatch = new Ref<>(Boolean.FALSE);
          FileBasedIndex.getInstance().processValues(PhpFunctionsWithNotCatchedDynamicPassedCallsIndex.KEY,
                                                     function.getFQN(),
                                                     null,
                                                     (file, value) -> {
                                                       if (value.contains(index)) {
                                                         callsPassedClosureWithoutCatch.set(Boolean.TRUE);
                                                         return false;
                                                       }
                                                       return true;
                                                     },
                                                     GlobalSearchScope.allScope(function.getProject()));
          return callsPassedClosureWithoutCatch.get();
        }
      },
      
      /**
       * For a rethrow signature: only exceptions the catch clause's types accept via
       * isConvertibleFrom are reported as rethrown; others are reported, if at all, by their own
       * signatures inside the try.
       */
      RETHROWN_EXCEPTION("@T") {
        @Override
        public String completeException(Project project, Signature signature, SignatureList list, String exception) {
          assert signature.myData != null;
          return getExceptionsFromCatchClause(list, signature.myData).isConvertibleFrom(new PhpType().add(exception), PhpIndex.getInstance(project))
                 ? exception : null;
        }

        private @NotNull PhpType getExceptionsFromCatchClause(SignatureList list, String data) {
          PhpType exceptionsFromCatch = new PhpType();
          SignatureKind.exceptionsFromCatchClause(list, data).forEach(exceptionsFromCatch::add);
          return exceptionsFromCatch;
        }
      };

      @NotNull
      private static Stream<String> exceptionsFromCatchClause(SignatureList list, String data) {
        return Arrays.stream(data.substring(2).split(RETHROWN_EXCEPTIONS_SEPARATOR)).mapToInt(Integer::parseInt).mapToObj(code -> list.exceptions[code]);
      }

      /**
       * Joins several class types inside one data string.
       */
      static final String SEPARATOR = "@@";

      private static final @NotNull PhpType REFLECTION_CLASS = new PhpType().add("\\ReflectionClass");

      protected final String myPrefix;

      SignatureKind(String prefix) {
        myPrefix = prefix;
      }

      protected @NotNull String unsignData(Signature signature) {
        assert signature.myData != null;
        return signature.myData.substring(myPrefix.length());
      }

      protected boolean realClassContainsEntry(Project project, Signature signature, boolean method) {
        String data = unsignData(signature);
        int dot = data.indexOf('.');
        String entryName = data.substring(0, dot);
        int classReferenceIndex = data.indexOf(CHECKED_REFLECTION_CALL.myPrefix);
        if (!isReflectionClass(project, data.substring(classReferenceIndex))) return false;

        PhpIndex index = PhpIndex.getInstance(project);
        String classTypes = data.substring(dot + 1, classReferenceIndex);
        return StreamEx.of(StringUtil.split(classTypes, SEPARATOR))
                       .flatMap(s -> s.startsWith("#") ? index.getBySignature(s).stream() : index.getAnyByFQN(s).stream())
                       .select(PhpClass.class)
                       .anyMatch(c -> (method ? c.findMethodByName(entryName) : c.findFieldByName(entryName, false)) != null);
      }

      public boolean isReflectionClass(Project project, String data) {
        return REFLECTION_CLASS.isConvertibleFromGlobal(project, new PhpType().add(data.substring(2)));
      }

      private String sign(String signature) {
        return myPrefix + signature;
      }

      public abstract String completeException(Project project, Signature signature, SignatureList list, String exception);

      private static @Nullable SignatureKind getKindFromData(String data) {
        if (data == null) return null;
        return ContainerUtil.find(values(), kind -> StringUtil.startsWith(data, kind.myPrefix));
      }
    }
  }
}
