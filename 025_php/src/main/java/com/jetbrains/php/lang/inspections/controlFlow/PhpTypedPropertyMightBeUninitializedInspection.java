/*
 * Reports reads of non-static, constant-named object properties on PHP 7.4 and later when a typed
 * property with no default might be read before anything sets it. For each field reference, the
 * visitor first walks the control flow backwards from the read to see whether every path passes
 * something that sets the same field. It then requires the object to be a plain variable or a new
 * expression, and rules out variables whose object could have been set up elsewhere. Last, it
 * rules out fields that a magic getter or a constructor may fill. Each test can only suppress the
 * warning, and constructor assignments come from PhpFieldNamesAssignedByTheConstructorIndex.
 */
package com.jetbrains.php.lang.inspections.controlFlow;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.FileBasedIndex;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpCallInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessVariableInstructionImpl;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.library.PhpRuntimeLibraryRootsProvider;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.RWAccess;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.FieldImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpFieldNamesAssignedByTheConstructorIndex;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.Set;
import java.util.function.Predicate;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps no state; every check is a static method fed by the reference being visited.
 */
public class PhpTypedPropertyMightBeUninitializedInspection extends PhpInspection {

  /**
   * Typed properties exist only from PHP 7.4, so lower levels have nothing to check.
   */
  @Override
  protected @NotNull PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    return PhpLanguageLevel.PHP740;
  }

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFieldReference(FieldReference fieldReference) {
        // Control flow decides first: a write, a reference-taking access, or an initialization on
        // every preceding path means no report.
        if (!isFieldReadWithoutPreviousInitializingInstructions(fieldReference)) {
          return;
        }
        // Parentheses are stripped, so (new Foo())->bar is handled like a new expression; other
        // bases, such as a call result or another field reference in $a->b->c, are never reported.
        PhpExpression classReference = ObjectUtils.tryCast(PhpPsiUtil.unparenthesize(fieldReference.getClassReference()), PhpExpression.class);
        if (!(classReference instanceof Variable) && !(classReference instanceof NewExpression)) return;

        // A new expression builds the object on the spot, so only variables need the out-of-scope
        // test.
        if (classReference instanceof Variable && mayBeFieldsInitializedOutOfTheScope((Variable)classReference)) return;

        if (mayBeInitializedOnTheInstanceCreation(classReference, fieldReference)) return;

        // Reported with no quick fix.
        holder.registerProblem(fieldReference,
                               PhpBundle.message("inspection.php.typed.property.might.be.uninitialized.inspection.problem", fieldReference.getName()),
                               LocalQuickFix.EMPTY_ARRAY);
      }
    };
  }

  /**
   * Returns true when the reference reads the field and nothing before it, on every path, is known
   * to set it.
   */
  private static boolean isFieldReadWithoutPreviousInitializingInstructions(@NotNull FieldReference fieldReference) {
    if (!fieldReference.isConstant() || fieldReference.isStatic()) {
      // only non-static references with a constant field name are checked
      return false;
    }
    // Without a field-by-variable instruction there is no variable and field name to match
    // predecessors against.
    PhpAccessFieldByVariableInstruction instruction =
      PhpControlFlowUtil.getAccessInstruction(fieldReference, PhpAccessFieldByVariableInstruction.class);
    if (instruction == null) {
      // do not warn if field reference has no control flow instruction
      return false;
    }
    PhpAccessInstruction.Access access = instruction.getAccess();
    // Example: for $this->list[] = 1 the reference is the base of an array write and is skipped,
    // and for fill($this->p) with p typed ?int and written by the call it is skipped too.
    return (access.isRead() || access.isReadRef()) && !isBoundWithWriteInFieldArray(fieldReference) &&
           !isNullableFieldPassedByRef(fieldReference) &&
           !hasPreviousAlwaysAccessibleInitializingOrReadInstructions(fieldReference, instruction);
  }

  /**
   * Detects a field that is the base of an array access chain written as a whole. For
   * $this->map['a']['b'] = 1 the outermost access is the full left side and its instruction is a
   * write, so the result is true; for echo $this->map['a'] it is a read, so false. In $x[$this->f]
   * the field is the index, not the value, so also false.
   */
  private static boolean isBoundWithWriteInFieldArray(@NotNull FieldReference fieldReference) {
    ArrayAccessExpression arrayAccess = ObjectUtils.tryCast(fieldReference.getParent(), ArrayAccessExpression.class);
    if (arrayAccess == null || arrayAccess.getValue() != fieldReference) return false;
    ArrayAccessExpression outerArrayAccess = PhpPsiUtil.getOuterParentOfType(arrayAccess, ArrayAccessExpression.class);
    PhpArrayAccessInstruction arrayAccessInstruction =  PhpControlFlowUtil.getAccessInstruction(outerArrayAccess, PhpArrayAccessInstruction.class);

    return arrayAccessInstruction != null && !PhpPrivateFieldCanBeLocalVariableInspection.isReadInstruction(arrayAccessInstruction);
  }

  /**
   * Returns true if a nullable typed field is written as an argument to a function or method, so the call can change its value
   */
  private static boolean isNullableFieldPassedByRef(@NotNull FieldReference fieldReference) {
    // Only a field given directly as an argument counts; in foo($this->p + 1) the parent is the
    // binary expression, so the result is false.
    ParameterList argumentList = ObjectUtils.tryCast(fieldReference.getParent(), ParameterList.class);

    return argumentList != null && fieldReference.isWriteAccess() && isReferencedToNullableTypedProperty(fieldReference);
  }

  /**
   * Walks predecessors of the read while ignoring back edges, so a write later in a loop body
   * cannot count for an earlier read. Returns true only when some initializing step was met and no
   * path reached the method entry or a rewrite of the base variable.
   */
  private static boolean hasPreviousAlwaysAccessibleInitializingOrReadInstructions(@NotNull FieldReference fieldReference,
                                                                                   @NotNull PhpAccessFieldByVariableInstruction instruction) {
    // Both flags are set inside the anonymous processor and read once the walk is done.
    final Ref<Boolean> canBeInitialized = Ref.create(Boolean.FALSE);
    final Ref<Boolean> canBeUnreachable = Ref.create(Boolean.FALSE);

    PhpControlFlowUtil.processPredecessorsIgnoreBackEdges(instruction, false, new PhpInstructionProcessor() {
      @Override
      public boolean processAccessFieldByVariableInstruction(PhpAccessFieldByVariableInstruction writeFieldReference) {
        // Any access that is not a light read, writes included, counts as possibly setting the
        // field when it names the same field.
        if (!writeFieldReference.getAccess().isLightRead()) {
          return processInitializingFieldInstruction(writeFieldReference);
        }
        return true;
      }

      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction accessVariableInstruction) {
        // Reassigning the base variable, as in $o = other() before $o->f, means earlier writes to
        // $o->f may have gone to another object, so the read is left unproven.
        if (PhpLangUtil.equalsVariableNames(instruction.getVariableName(), accessVariableInstruction.getVariableName())
            && !PhpPrivateFieldCanBeLocalVariableInspection.isReadInstruction(accessVariableInstruction)) {
          canBeUnreachable.set(Boolean.TRUE);
          return false;
        }
        return true;
      }

      @Override
      public boolean processPhpCallInstruction(PhpCallInstruction callInstruction) {
        // A nullable property passed by reference, as in fill($this->p) before reading $this->p,
        // may be assigned by the call; the nullable test uses the analysed reference, not the
        // argument.
        if (isAnalyzingFieldPassedByRef(callInstruction.getFunctionReference()) && isReferencedToNullableTypedProperty(fieldReference)) {
          canBeInitialized.set(Boolean.TRUE);
          return false;
        }
        return true;
      }

      private boolean isAnalyzingFieldPassedByRef(@NotNull FunctionReference functionReference) {
        // Without a base variable name no argument can be matched.
        if (instruction.getVariableName() == null) {
          return false;
        }

        // An argument counts when it is a field reference with the same variable and field name
        // and the call writes it.
        return StreamEx.of(functionReference.getParameters())
          .select(FieldReference.class)
          .filter(argument -> PhpCodeInsightUtil.isSameElementFieldReference(argument, instruction.getVariableName(), instruction.getFieldName()))
          .anyMatch(RWAccess::isWriteAccess);
      }

      @Override
      public boolean processArrayAccessInstruction(PhpArrayAccessInstruction writeInstruction) {
        // Array writes count only through the field at their base, which the index helper finds
        // and returns as null when there is none.
        if (!PhpPrivateFieldCanBeLocalVariableInspection.isReadInstruction(writeInstruction)) {
          // in case if writeInstruction is like $this->existingField[] = $value;
          PhpAccessFieldByVariableInstruction nestedFieldInstruction =
            PhpFieldNamesAssignedByTheConstructorIndex.findFieldReadNestedInArrayAccess(writeInstruction);
          return processInitializingFieldInstruction(nestedFieldInstruction);
        }

        return true;
      }

      private boolean processInitializingFieldInstruction(@Nullable PhpAccessFieldByVariableInstruction fieldReference) {
        // The parameter shadows the outer fieldReference; the comparison is made against the
        // analysed read instruction.
        if (fieldReference != null && instruction.isSameFieldReference(fieldReference)) {
          canBeInitialized.set(Boolean.TRUE);
          return false;
        }
        return true;
      }

      // The parameter shadows the analysed instruction. Reaching the entry means some path arrives
      // without initialization, and unlike the other hits this returns true.
      @Override
      public boolean processEntryPointInstruction(PhpEntryPointInstruction instruction) {
        canBeUnreachable.set(Boolean.TRUE);
        return true;
      }
    });
    // Example: with if ($c) { $this->a = 1; } echo $this->a; the path without the write reaches
    // the entry, so the result is false and later checks decide.
    return canBeUnreachable.get() == Boolean.FALSE && canBeInitialized.get() == Boolean.TRUE;
  }

  /**
   * Returns true when the object's fields may have been set outside this scope, which suppresses
   * the report. Two cases go on: a local variable that every path assigns from a new expression,
   * with no call or reference binding that could change it, and $this inside the constructor of a
   * non-abstract class with no such call.
   */
  private static boolean mayBeFieldsInitializedOutOfTheScope(@NotNull Variable variable) {
    // Filled during the walk even when that walk returns false, so it is read afterwards.
    Ref<Boolean> canContainTransitiveFieldAssignments = Ref.create(Boolean.FALSE);

    if (isDefinedByConstructorCallAssignment(variable, canContainTransitiveFieldAssignments)) {
      // the variable always holds an instance created by a "new" expression in this scope
      return false;
    }

    return canContainTransitiveFieldAssignments.get() == Boolean.TRUE || !isInsideConstructorOfReferredClass(variable) ||
           isInsideMethodOfAbstractClass(variable);
  }

  /**
   * Returns {@code true} if field is probably initialized on the object instance creation.
   *
   * Magic getter can do it by definition.
   * A field that is not a typed property without default value is not reported either.
   * Otherwise the field is considered initialized if any constructor of the referred classes may assign it,
   * according to {@link PhpFieldNamesAssignedByTheConstructorIndex}.
   *
   * @param classReference - object instance (variable or new expression)
   * @param fieldReference - field reference which can be uninitialized on object instance creation
   */
  private static boolean mayBeInitializedOnTheInstanceCreation(@NotNull PhpExpression classReference,
                                                               @NotNull FieldReference fieldReference) {
    // Example: for $o = new Foo(); echo $o->bar; the warning is suppressed if Foo has a magic
    // __get, if bar has a default or no declared type, or if Foo's constructor may assign bar.
    return isReferredClassContainsMagicGetter(classReference) ||
           !isReferencedToNotInitializedTypedProperty(fieldReference) ||
           mayBeInitializedInConstructors(classReference, fieldReference);
  }

  /**
   * For $this inside its own constructor this returns false, since that constructor body is what
   * the control-flow walk already covered.
   */
  private static boolean mayBeInitializedInConstructors(@NotNull PhpExpression variable,
                                                        @NotNull FieldReference fieldReference) {
    String fieldName = fieldReference.getName();
    return fieldName != null &&
           // do not handle internal field assignments in the constructors like $this->field = 1;
           !isInsideConstructorOfReferredClass(variable) &&
           ContainerUtil.exists(getConstructors(variable.getProject(), variable), constructor -> containsFieldAssignmentsByName(constructor, fieldName));
  }

  /**
   * Returns true only when every path back from this use passes an assignment from a new
   * expression, without reaching the entry, a plain reassignment, a call that may change the
   * object, or a reference binding. The out flag reports the last two to the caller.
   */
  private static boolean isDefinedByConstructorCallAssignment(@NotNull Variable variable,
                                                              @NotNull Ref<Boolean> canContainTransitiveFieldAssignments) {
    PhpAccessVariableInstruction analyzingInstruction = PhpControlFlowUtil.getAccessInstruction(variable, PhpAccessVariableInstruction.class);

    if (analyzingInstruction == null) return false;

    final Ref<Boolean> isAssignedByConstructorCall = Ref.create(Boolean.FALSE);
    final Ref<Boolean> assignmentsCanBeUnreachable = Ref.create(Boolean.FALSE);

    PhpControlFlowUtil.processPredecessorsIgnoreInitialBackEdges(analyzingInstruction, false, new PhpInstructionProcessor() {
      @Override
      public boolean processEntryPointInstruction(PhpEntryPointInstruction instruction) {
        assignmentsCanBeUnreachable.set(Boolean.TRUE);
        return true;
      }

      @Override
      public boolean processPhpCallInstruction(PhpCallInstruction instruction) {
        // Example: for $o = new Foo(); init($o); echo $o->bar; if the index helper says init may
        // change $o, the flag is set and the caller treats the fields as set elsewhere.
        if (PhpFieldNamesAssignedByTheConstructorIndex.canAffectTheInstanceStateByVariableName(instruction,
                                                                                               analyzingInstruction.getVariableName())) {
          canContainTransitiveFieldAssignments.set(Boolean.TRUE);
          return false;
        }
        return true;
      }

      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
        if (PhpLangUtil.equalsVariableNames(analyzingInstruction.getVariableName(), instruction.getVariableName())) {
          if (!PhpPrivateFieldCanBeLocalVariableInspection.isReadInstruction(instruction)) {
            // getAssignedValue is read from the implementation class, hence the cast.
            if (isAssignsConstructorCall((PhpAccessVariableInstructionImpl)instruction)) {
              isAssignedByConstructorCall.set(Boolean.TRUE);
            }
            else {
              // if direct assignment does not have an assignment with the "new" expression
              // so we cannot be sure that any transitive write of typed field happens
              assignmentsCanBeUnreachable.set(Boolean.TRUE);
            }
            // The nearest write decides this path, so the walk stops here.
            return false;
          }
          else if (instruction.getAccess().isLightRead()) {
            // ignore initialisation in constructor if any reference is light read instruction like:
            // $field = &$this->ref;
            // $field->someChange();
            canContainTransitiveFieldAssignments.set(Boolean.TRUE);
            return false;
          }
        }
        return true;
      }

      // Chained assignments are unwrapped: for $a = $b = new Foo() the value is $b = new Foo(),
      // whose own value is the new expression, so true; for $a = make() it is false.
      private boolean isAssignsConstructorCall(@NotNull PhpAccessVariableInstructionImpl instruction) {
        PsiElement value = instruction.getAssignedValue();
        while (value instanceof AssignmentExpression) {
          value = ((AssignmentExpression)value).getValue();
        }
        PsiElement expression = PhpPsiUtil.unparenthesize(value);
        return expression instanceof NewExpression;
      }
    });
    // All three must hold; $o assigned only inside an if leaves a path to the entry and makes this
    // false.
    return isAssignedByConstructorCall.get() == Boolean.TRUE &&
           assignmentsCanBeUnreachable.get() == Boolean.FALSE &&
           canContainTransitiveFieldAssignments.get() == Boolean.FALSE;
  }

  private static StreamEx<? extends Field> resolveToFields(@NotNull FieldReference fieldReference) {

    // Resolves without accepting incomplete-code results and keeps only FieldImpl targets,
    // dropping anything else.
    return StreamEx.of(fieldReference.multiResolve(false))
      .map(ResolveResult::getElement)
      .select(FieldImpl.class);
  }

  private static boolean isReferencedToNotInitializedTypedProperty(@NotNull FieldReference fieldReference) {
    // A field qualifies when it has a declared type and no default value text; with several
    // resolve targets one qualifying field is enough. Example: private int $n qualifies, while
    // private int $n = 0 and private $n do not.
    return resolveToFields(fieldReference).filter(field -> !field.getDeclaredType().isEmpty())
      .filterBy(Field::getDefaultValuePresentation, null)
      // fields declared in the runtime library stubs are ignored
      .anyMatch(((Predicate<Field>)PhpTypedPropertyMightBeUninitializedInspection::isBelongsToStubRoots).negate());
  }

  private static boolean isBelongsToStubRoots(@NotNull PsiElement element) {
    // A field whose file lies under any runtime library root of the project counts as a stub.
    Set<VirtualFile> roots = PhpRuntimeLibraryRootsProvider.getLibraryRoots(element.getProject());
    return VfsUtilCore.isUnder(element.getContainingFile().getVirtualFile(), roots);
  }

  private static boolean isReferencedToNullableTypedProperty(@NotNull FieldReference fieldReference) {
    // Any resolved target with a nullable declared type is enough, so ?int $p qualifies.
    return resolveToFields(fieldReference).map(PhpTypedElement::getDeclaredType).anyMatch(PhpType::isNullable);
  }

  private static boolean isInsideConstructorOfReferredClass(@NotNull PhpExpression variable) {
    // Only $this counts; a local copy such as $self = $this gives false.
    if (!PhpLangUtil.isThisReference(variable)) {
      return false;
    }

    PhpScopeHolder holder = PhpPsiUtil.getScopeHolder(variable);

    // Only the direct scope holder is checked, and it must be a Method of constructor type.
    return holder instanceof Method && ((Method)holder).getMethodType(false) == Method.MethodType.CONSTRUCTOR;
  }

  private static boolean isInsideMethodOfAbstractClass(@NotNull Variable variable) {
    PhpScopeHolder scopeHolder = PhpPsiUtil.getScopeHolder(variable);

    // Scopes that are not methods give no class and so false.
    PhpClass phpClass = scopeHolder instanceof Method ? ((Method)scopeHolder).getContainingClass() : null;

    return phpClass != null && phpClass.isAbstract();
  }

  private static boolean isReferredClassContainsMagicGetter(@NotNull PhpExpression classReference) {
    Project project = classReference.getProject();
    // The type is the expression's global type, and hasMagicMethod decides over it with the
    // project index.
    PhpType type = classReference.getGlobalType();
    return PhpCodeInsightUtil.hasMagicMethod(type, PhpIndex.getInstance(project), "__get");
  }

  private static @NotNull StreamEx<Method> getConstructors(@NotNull Project project, @NotNull PhpExpression variable) {
    PhpIndex phpIndex = PhpIndex.getInstance(project);
    // Every FQN in the expression's type is looked up, and each class found contributes its
    // constructor; classes without one are dropped.
    return StreamEx.of(variable.getGlobalType().getTypes())
      .map(phpIndex::getClassesByFQN)
      .flatMap(Collection::stream)
      .map(PhpClass::getConstructor)
      .nonNull();
  }

  /**
   * Queries the index by the constructor's class FQN, checking values from each file under that
   * key and stopping at the first that says the name can be assigned.
   */
  private static boolean containsFieldAssignmentsByName(@NotNull Method constructor, @NotNull String fieldName) {
    PhpClass phpClass = constructor.getContainingClass();

    // Without a containing class there is no key to look up.
    if (phpClass == null) {
      return false;
    }

    final Ref<Boolean> hasFieldAssignment = Ref.create(Boolean.FALSE);

    // allScope also covers library files, so classes outside project sources are consulted too.
    FileBasedIndex.getInstance().processValues(PhpFieldNamesAssignedByTheConstructorIndex.KEY, phpClass.getFQN(), null,
                  (file, assignedFieldNames) -> {
                    if (assignedFieldNames.canBeAssigned(fieldName)) {
                      hasFieldAssignment.set(Boolean.TRUE);
                      return false;
                    }
                    return true;
                  }, GlobalSearchScope.allScope(phpClass.getProject()));

    // The flag starts as FALSE, so unboxing it cannot meet null.
    return hasFieldAssignment.get();
  }
}
