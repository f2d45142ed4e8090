/*
 * Represents the type of a whole module, either a JavaScript file or an embedded module, as a type
 * that only gets its shape when evaluated. Evaluation combines the code-based types of the
 * module's exported elements with a record type built from its named exports and default export.
 * That record is cached per module until the next PSI change. The require flag decides whether a
 * default export counts as an exported element, and it is persisted after the base data by
 * serialize and read back by the CharacterIterator constructor. Equality and hashing use the
 * source element plus that flag.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.ecmascript6.resolve.JSModuleElementsProcessor;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.evaluation.JSCodeBasedTypeFactory;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExecutionScope;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSPsiNamedElementBase;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSTypeWithIncompleteSubstitution;
import com.intellij.lang.javascript.psi.ecma6.JSTypedEntity;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptExportAssignment;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationResultElement;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTask;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTasks;
import com.intellij.lang.javascript.psi.resolve.processors.JSModuleElementsResolveProcessor;
import com.intellij.lang.javascript.psi.types.evaluable.JSEvaluableOnlyType;
import com.intellij.lang.javascript.psi.types.evaluable.JSEvaluableOnlyTypeBase;
import com.intellij.lang.javascript.psi.types.evaluable.JSPropertiesOwnerType;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSModuleTypeImpl extends JSEvaluableOnlyTypeBase
  implements JSEvaluableOnlyType, JSType.CompositeStructure, JSTypeWithIncompleteSubstitution, JSPropertiesOwnerType {
  /**
   * True when the module type comes from a require call. It decides in getExportedElements whether
   * the default export is added, and it takes part in equality, hashing, serialization and copies.
   */
  private final boolean myIsFromRequire;

  public JSModuleTypeImpl(@NotNull JSFile file, boolean isFromRequire) {
    this(JSTypeSourceFactory.createTypeSource(file, true), isFromRequire);
  }

  public JSModuleTypeImpl(@NotNull JSEmbeddedContent embeddedContent, boolean isFromRequire) {
    this(JSTypeSourceFactory.createTypeSource(embeddedContent, true), isFromRequire);
  }

  /**
   * Both public constructors funnel into this one after building a type source from the file or
   * embedded content.
   */
  private JSModuleTypeImpl(@NotNull JSTypeSource source, boolean isFromRequire) {
    super(source);
    myIsFromRequire = isFromRequire;
  }

  /**
   * Deserializing counterpart of serialize: the stream must be positioned at the boolean written
   * last by serialize. Any source element other than a JSFile or an embedded module is rejected
   * here, which keeps the cast in getModule valid for deserialized types.
   */
  public JSModuleTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);

    PsiElement module = source.getSourceElement();
    if (module instanceof JSFile || ES6PsiUtil.isEmbeddedModule(module)) {
      myIsFromRequire = JSTypeSerializer.readBoolean(inputStream);
    }
    else {
      throw new IllegalStateException("Source element must be a JSFile or an embedded module: " + module);
    }
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    // Written after the base data so the order matches the read in the deserializing constructor.
    JSTypeSerializer.writeBoolean(myIsFromRequire, outputStream);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // The flag is carried over so the copy differs from the original only in its source.
    return new JSModuleTypeImpl(source, myIsFromRequire);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    // The cast assumes the other type is also a JSModuleTypeImpl. Two module types are equal only
    // when they point at the same module element and agree on whether they came from require.
    return Objects.equals(getSourceElement(), type.getSourceElement())
           && myIsFromRequire == ((JSModuleTypeImpl)type).myIsFromRequire;
  }

  @Override
  protected int hashCodeImpl() {
    return Objects.hash(getSourceElement(), myIsFromRequire);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // SIMPLE format prints a fixed marker without evaluating anything. Other formats evaluate via
    // substitute and print the result. They fall back to "any" when substitute hands back this
    // same object, meaning evaluation produced nothing new.
    if (format == TypeTextFormat.SIMPLE) {
      builder.append("modt()");
    }
    else {
      JSType evaluatedType = substitute();
      if (evaluatedType != this) {
        evaluatedType.buildTypeText(format, builder);
      }
      else {
        builder.append("any");
      }
    }
  }

  @Override
  public @NotNull JSType substituteCompletely() {
    // There is no partial substitution step, so complete substitution is plain substitution.
    return substitute();
  }

  @Override
  public @NotNull JSEvaluationTask evaluate(@NotNull JSEvaluateContext evaluateContext) {
    List<JSPsiBasedTypeOfType> typesFromExportedElements = getTypesFromExportedElements(evaluateContext);
    JSEvaluationTask taskFromExportedElements = getTaskFromExportedElementTypes(typesFromExportedElements, evaluateContext);

    // A single TypeScript export assignment defines the module's whole type, so the record of
    // named exports is not added in that case.
    if (typesFromExportedElements.size() == 1 && typesFromExportedElements.get(0).getElement() instanceof TypeScriptExportAssignment) {
      return taskFromExportedElements;
    }

    // Otherwise the result merges two tasks: the exported element types and the record of named
    // and default exports.
    List<JSEvaluationTask> tasks = new ArrayList<>(2);
    tasks.add(taskFromExportedElements);
    JSExecutionScope module = getModule();
    JSSimpleRecordTypeImpl recordType = getRecordTypeFromModuleExports(module);
    // The cached record is nullable by signature. When it is missing, the inherited
    // unknown-element task for the module is used instead.
    tasks.add(
      recordType != null ?
      JSEvaluationResultElement.fromType(recordType, evaluateContext) :
      getTaskForUnknownElement(module, evaluateContext)
    );
    return JSEvaluationTasks.fromList(tasks);
  }

  private @NotNull List<? extends PsiElement> getExportedElements() {
    JSExecutionScope module = getModule();
    List<? extends PsiElement> exportedElements = JSResolveUtil.getExportedElements(module);

    // Same short-circuit as in evaluate: an export assignment alone stands for the module and
    // nothing else is appended.
    if (exportedElements.size() == 1 && exportedElements.get(0) instanceof TypeScriptExportAssignment) {
      return exportedElements;
    }

    // for `require`, the default export of ES6 files and embedded modules is added to the exported elements
    boolean processDefaultExportForLegacyCompatibility = myIsFromRequire;
    // Under require, the default export is appended for embedded modules and for files whose
    // module status is ES6. Example: requiring an ES6 file that has `export default foo` adds
    // foo's declarations to the list. For a file with any other status, nothing is added.
    if (myIsFromRequire) {
      processDefaultExportForLegacyCompatibility = !(module instanceof JSFile) || ((JSFile)module).getModuleStatus() == JSFile.ModuleStatus.ES6;
    }

    if (processDefaultExportForLegacyCompatibility) {
      JSElement defaultExport = ES6PsiUtil.findDefaultExport(module);
      // A default export assignment is resolved locally to what it refers to. Any other non-null
      // default export element is appended as it is.
      if (defaultExport instanceof ES6ExportDefaultAssignment) {
        exportedElements = ContainerUtil.concat(
          exportedElements,
          resolveExportAssignmentLocally((JSExportAssignment)defaultExport)
        );
      }
      else if (defaultExport != null){
        exportedElements = ContainerUtil.concat(exportedElements, Collections.singletonList(defaultExport));
      }
    }

    return exportedElements;
  }

  @Override
  public boolean matchesSourceElement() {
    return false;
  }

  public @NotNull JSExecutionScope getModule() {
    // The cast holds because every constructor path starts from a JSFile or an embedded module.
    // requireNonNull throws if the source no longer has an element.
    return Objects.requireNonNull((JSExecutionScope)getSource().getSourceElement());
  }

  public boolean isFromRequire() {
    return myIsFromRequire;
  }

  private @NotNull JSEvaluationTask getTaskFromExportedElementTypes(@NotNull List<JSPsiBasedTypeOfType> types,
                                                           @NotNull JSEvaluateContext context) {
    // Each exported type becomes its own result task. The set is combined with the JavaScript flag
    // passed along.
    List<JSEvaluationTask> tasks = ContainerUtil.map(types, t -> JSEvaluationResultElement.fromType(t, context));
    return JSEvaluationTasks.fromSet(tasks, isJavaScript());
  }

  public @NotNull List<JSPsiBasedTypeOfType> getTypesFromExportedElements(@NotNull JSEvaluateContext context) {
    // Produces one PSI-based type per exported element, in the same order as getExportedElements.
    List<PsiElement> exportedElements = Collections.unmodifiableList(getExportedElements());
    return ContainerUtil.map(
      exportedElements,
      e -> JSCodeBasedTypeFactory.getPsiBasedType(e, context));
  }

  private static @Nullable JSSimpleRecordTypeImpl getRecordTypeFromModuleExports(@NotNull JSExecutionScope module) {
    // The cache lives on the module and is dropped on any PSI modification. Because it depends
    // only on the module, the require and non-require variants share the same record.
    return CachedValuesManager.getCachedValue(module, () ->
      CachedValueProvider.Result.create(
        buildRecordTypeFromModuleExports(module),
        PsiModificationTracker.MODIFICATION_COUNT
      )
    );
  }

  private static @NotNull JSSimpleRecordTypeImpl buildRecordTypeFromModuleExports(@NotNull JSExecutionScope module) {
    ArrayList<PsiElement> exportedMembers = new ArrayList<>();
    // Accepts every element it is given and returns true so the scan continues to the end.
    PsiScopeProcessor collectingProcessor = new PsiScopeProcessor() {
      @Override
      public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
        exportedMembers.add(element);
        return true;
      }
    };

    boolean isTypeScript = DialectDetector.isTypeScript(module);

    // In TypeScript the collector is wrapped in the ES6 exported-elements processor before
    // collection. In JavaScript it receives the scan's elements directly.
    final JSModuleElementsProcessor exportedMembersProcessor = new JSModuleElementsResolveProcessor(isTypeScript ? new ES6PsiUtil.ES6ExportedElementsProcessor(collectingProcessor) : collectingProcessor);
    ES6PsiUtil.processExportDeclarationInScope(module, exportedMembersProcessor);

    // Record members are optional in JavaScript and required in TypeScript.
    boolean isOptional = !isTypeScript;

    ArrayList<JSRecordType.TypeMember> typeMembers = new ArrayList<>();
    for (PsiElement member : exportedMembers) {
      JSPsiNamedElementBase named = member instanceof JSPsiNamedElementBase ? (JSPsiNamedElementBase)member : null;
      // Elements that are not named, or whose name is empty, are skipped because a record property
      // needs a name.
      if (named != null && !StringUtil.isEmpty(named.getName())) {
        JSType type = getTypeOrPsiBased(isTypeScript, named);
        typeMembers.add(new JSRecordTypeImpl.PropertySignatureImpl(named.getName(), type, isOptional, false, named));
      }
    }

    JSElement defaultExport = ES6PsiUtil.findDefaultExport(module);
    // A default export assignment yields a "default" property with the assignment's own type. An
    // alias yields the type of its aliased element. An alias that does not resolve adds no
    // property.
    if (defaultExport instanceof JSExportAssignment) {
      JSType type = ((JSExportAssignment)defaultExport).getJSType();
      typeMembers.add(getDefaultPropertyFromExportedElement(defaultExport, type, isOptional));
    }
    else if (defaultExport instanceof ES6ExportSpecifierAlias) {
      final PsiElement aliased = ((ES6ExportSpecifierAlias)defaultExport).findAliasedElement();

      if (aliased != null) {
        JSType type = getTypeOrPsiBased(isTypeScript, aliased);
        // The cast assumes the aliased element is a JSElement.
        typeMembers.add(getDefaultPropertyFromExportedElement((JSElement)aliased, type, isOptional));
      }
    }
    return new JSSimpleRecordTypeImpl(JSTypeSourceFactory.createTypeSource(module, true), typeMembers);
  }

  private static @Nullable JSType getTypeOrPsiBased(boolean isTypeScript, @NotNull PsiElement element) {
    // Lookup order: the element's type from JSTypeUtils, then the declared type of a typed entity.
    // Only for JavaScript does it then fall back to a PSI-based type, so TypeScript members can
    // end up with a null type.
    JSType type = JSTypeUtils.getTypeOfElement(element);
    if (type == null && element instanceof JSTypedEntity) type = ((JSTypedEntity)element).getJSType();
    // for typescript elements - all information should be taken from the existing JavaScriptType
    // otherwise - fallback to "psi" based
    if (type == null && !isTypeScript) {
      // The fallback evaluates in the context of the element's file with AST access forbidden.
      type = new JSPsiBasedTypeOfType(element, new JSEvaluateContext(element.getContainingFile()).withAstAccessForbidden());
    }
    return type;
  }

  private static @NotNull JSRecordType.TypeMember getDefaultPropertyFromExportedElement(@NotNull JSElement exported,
                                                                                        @Nullable JSType type,
                                                                                        boolean isOptional) {
    // Builds the record member named "default", keeping the exported element as its source.
    return new JSRecordTypeImpl.PropertySignatureImpl("default", type, isOptional, true, exported);
  }

  private static @NotNull List<PsiElement> resolveExportAssignmentLocally(@NotNull JSExportAssignment defaultExport) {
    // When the default export refers to a name, that name is resolved from the export's position,
    // and merged declarations may yield several elements. Otherwise the export's own stub-safe
    // element is used, or an empty list when there is none.
    final String reference = defaultExport.getInitializerReference();
    if (reference != null) {
      return JSStubBasedPsiTreeUtil.resolveLocallyWithMergedResults(reference, defaultExport);
    }
    JSElement element = defaultExport.getStubSafeElement();
    return element != null ? Collections.singletonList(element) : Collections.emptyList();
  }
}
