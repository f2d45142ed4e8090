/*
 * Computes a PHP expression's type by visiting one PSI element and merging every type it can
 * derive into a single PhpType accumulator, which callers read back through getType. Each visit
 * method adds types from the element's own shape, such as operators, literals, casts and
 * declarations. For variables, fields and array accesses, addTypeFromExpression first tries the
 * surrounding assignment, catch, global or closure use, and control-flow predecessors are walked
 * with analyzer processors only if that gives no final answer. Reference-like elements go through
 * visitPhpReference, which prefers a locally resolved type and otherwise adds the raw signature.
 * The accumulator is shared by every call on one instance and is replaced only by the ternary
 * visit, while visitPhpVariable raises a stop flag, read through shouldStop, once a variable's own
 * doc type is found.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldByVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessFieldInObjectContextInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpArrayAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.typeInference.PhpArrayAccessTypeAnalyzer;
import com.jetbrains.php.codeInsight.typeInference.PhpFieldReferenceArrayAccessTypeAnalyzer;
import com.jetbrains.php.codeInsight.typeInference.PhpFieldReferenceByVariableTypeAnalyzer;
import com.jetbrains.php.codeInsight.typeInference.PhpFieldReferenceInObjectContextTypeAnalyzer;
import com.jetbrains.php.codeInsight.typeInference.PhpTypeAnalyzerProcessor;
import com.jetbrains.php.codeInsight.typeInference.PhpVariableArrayAccessTypeAnalyzer;
import com.jetbrains.php.codeInsight.typeInference.PhpVariableDeclaredTypeAnalyzerProcessor;
import com.jetbrains.php.codeInsight.typeInference.PhpVariableInferredTypeAnalyzerProcessor;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.impl.PhpDocTypeImpl;
import com.jetbrains.php.lang.intentions.PhpReplaceIfWithTernaryIntention;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.ArrayIndex;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.Catch;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Global;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.MultiassignmentExpression;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpMatchArm;
import com.jetbrains.php.lang.psi.elements.PhpMatchExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.ParameterImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements PhpElementTypes so that element-type constants such as ARRAY_VALUE, EXPRESSION and
 * NUMBER can be used unqualified in the checks below.
 */
public class PhpTypeAnalyserVisitor extends PhpElementVisitor implements PhpElementTypes {
  public static final boolean INFER_FROM_CONSTRUCTOR = true;

  /**
   * Union of every type added so far. It is not final because visitPhpTernaryExpression swaps in a
   * fresh instance, which discards earlier contributions.
   */
  @NotNull
  private PhpType type = new PhpType();
  /**
   * Set only by visitPhpVariable when the variable carries its own doc type, so callers can see
   * through shouldStop that the doc type settled the result.
   */
  private boolean myShouldStop;

  /**
   * Adds an element's type or a raw signature straight into the accumulator; unlike the PhpType
   * overload, no empty check is done here.
   */
  public void addType(@Nullable PsiElement element) {
    this.type.add(element);
  }

  public void addType(@Nullable String signature) {
    this.type.add(signature);
  }

  /**
   * Empty types are skipped, so merging a type that resolved to nothing leaves the accumulator
   * unchanged.
   */
  public void addType(@NotNull PhpType phpType) {
    if (!phpType.isEmpty()) {
      this.type.add(phpType);
    }
  }

  /**
   * Derives a type from the anchor's syntactic context and returns true when that type counts as
   * final, which lets callers skip control-flow inference. False means any type added here, such
   * as array for an empty-index write, is only partial.
   */
  public boolean addTypeFromExpression(@NotNull PhpExpression curAnchor) {
    if (curAnchor instanceof Variable variable) { // Deduction from catch block exceptions
      final PsiElement parent = variable.getParent();
      if (parent instanceof Catch) {
        // A catch variable is typed as the base exception type plus each type listed in the catch
        // clause.
        PhpType phpType = new PhpType().add(PhpType.EXCEPTION);
        ((Catch)parent).getExceptionTypes().forEach(phpType::add);
        addType(phpType);
        return true;
      }
      // A variable named in a global statement takes the type encoded in its own signature.
      if (parent instanceof Global) {
        addType(new PhpType().add(variable.getSignature()));
        return true;
      }
      // A by-reference closure use, as in $f = function() use (&$f) {...}, takes the type of the
      // variable the closure is assigned to. This applies only when the names match and the
      // closure lies inside the assigned value.
      if (parent instanceof PhpUseList && PhpReplaceIfWithTernaryIntention.isPassedByReference(variable)) {
        Function closure = ObjectUtils.tryCast(parent.getParent(), Function.class);
        if (closure != null && closure.isClosure()) {
          AssignmentExpression assignment = PhpPsiUtil.getParentByCondition(closure, AssignmentExpression.INSTANCEOF);
          if (assignment != null) {
            Variable assignedVariable = ObjectUtils.tryCast(assignment.getVariable(), Variable.class);
            if (assignedVariable != null && PhpLangUtil.equalsVariableNames(assignedVariable.getName(), variable.getName()) &&
                PsiTreeUtil.isAncestor(assignment.getValue(), closure, false)) {
              addType(new PhpType().add(assignedVariable.getType()));
              return true;
            }
          }
        }
      }
    }
    PsiElement parent = curAnchor.getParent();

    // An anchor inside an array literal, as in [$a, $b] = ..., is lifted past the literal so that
    // the destructuring assignment becomes the parent. If the grandparent is not an array literal,
    // the grandparent itself is used.
    if (PhpPsiUtil.isOfType(parent, ARRAY_VALUE)) {
      final PsiElement grandParent = parent.getParent();
      parent = grandParent instanceof ArrayCreationExpression ? grandParent.getParent() : grandParent;
    }

    if (parent instanceof MultiassignmentExpression) {
      final PhpPsiElement valueExpression = ((MultiassignmentExpression)parent).getValue();
      // Only a value wrapped in an EXPRESSION node is examined; its first child is the actual
      // right-hand side.
      if (PhpPsiUtil.isOfType(valueExpression, EXPRESSION)) {
        final PhpPsiElement value = valueExpression.getFirstPsiChild();
        if (value instanceof ArrayCreationExpression) {
          // Hash elements contribute their value and plain elements their first child, giving one
          // entry per position of the right-hand array literal.
          final List<PhpPsiElement> arrayValues = ArrayCreationExpressionImpl.children((ArrayCreationExpression)value)
            .stream()
            .map(e -> e instanceof ArrayHashElement ? ((ArrayHashElement)e).getValue() : e.getFirstPsiChild())
            .collect(
              Collectors.toList());
          // The position is the number of commas before the anchor's array element. In [$a, $b] =
          // [1, 'x'], $b gets position 1 and therefore the type of 'x'.
          final int pos = findPos(curAnchor.getParent());
          // A position past the end, as with more targets than values, falls through to the
          // element-type rule below.
          if (!arrayValues.isEmpty() && pos < arrayValues.size()) {
            addType(arrayValues.get(pos));
            return true;
          }
        }
        // For any other typed value, each target gets the element type of the whole value, e.g.
        // int for a value typed int[].
        if (value instanceof PhpTypedElement) {
          addType(((PhpTypedElement)value).getType().elementType());
          return true;
        }
      }
    }
    else if (parent instanceof SelfAssignmentExpression selfAssignmentExpression) {
      final PhpPsiElement variable = selfAssignmentExpression.getVariable();
      if (variable == curAnchor) {
        final PsiElement operation = selfAssignmentExpression.getOperation();
        // A concatenating assignment yields string whatever the operand is.
        if (operation != null && PhpPsiUtil.isOfType(operation, PhpTokenTypes.opCONCAT_ASGN)) {
          addType(PhpType.STRING);
          return true;
        }
        final PhpPsiElement value = selfAssignmentExpression.getValue();
        if (value instanceof PhpTypedElement) {
          PhpType type = ((PhpTypedElement)value).getType();
          addType(type);
          // The value type is reported as final only when none of its members is an array or
          // plural type; otherwise the caller goes on to control-flow inference.
          return type.getTypes().stream().noneMatch(t -> PhpType.isArray(t) || PhpType.isPluralType(t));
        }
      }
    }
    else if (parent instanceof AssignmentExpression assignmentExpression) {
      // Only the assignment target is typed from the value; an anchor on the right-hand side gets
      // nothing here.
      if (assignmentExpression.getVariable() == curAnchor) {
        final PhpPsiElement value = assignmentExpression.getValue();
        if (value instanceof PhpTypedElement) {
          addType(((PhpTypedElement)value).getType());
          return true;
        }
      }
    }
    else if (parent instanceof ArrayAccessExpression arrayAccessExpression) {
      ArrayIndex arrayIndex = arrayAccessExpression.getIndex();
      // An empty index, as in $a[] = 1, shows only that the base is an array, so false is returned
      // and inference continues.
      if (arrayIndex != null && arrayIndex.getFirstPsiChild() == null) {
        addType(PhpType.ARRAY);
        return false;
      }
    }

    return false;
  }

  /**
   * Counts preceding comma siblings, which equals the zero-based index of the element in a
   * comma-separated list.
   */
  private static int findPos(PsiElement element) {
    int i = 0;
    while ((element = PhpPsiUtil.getPrevSiblingByCondition(element, e -> PhpPsiUtil.isOfType(e, PhpTokenTypes.opCOMMA))) != null) {
      ++i;
    }
    return i;
  }

  /**
   * Nothing in this class clears the flag once visitPhpVariable sets it, so it stays raised for
   * the rest of the instance's use.
   */
  public boolean shouldStop() {
    return myShouldStop;
  }

  /**
   * Static variant of addTypeFromExpression that returns the derived type instead of adding it, or
   * null when no context rule matches. For destructuring it uses the element type of the whole
   * value rather than picking a position.
   */
  @Nullable
  private static PhpType inferType(@NotNull PhpPsiElement curAnchor) {
    if (curAnchor instanceof Variable variable) { // Deduction from catch block exceptions
      final PsiElement parent = variable.getParent();
      if (parent instanceof Catch) {
        PhpType phpType = new PhpType().add(PhpType.EXCEPTION);
        ((Catch)parent).getExceptionTypes().forEach(phpType::add);
        return phpType;
      }
      if (parent instanceof Global) {
        return new PhpType().add(variable.getSignature());
      }
      if (parent instanceof PhpUseList && PhpReplaceIfWithTernaryIntention.isPassedByReference(variable)) {
        Function closure = ObjectUtils.tryCast(parent.getParent(), Function.class);
        if (closure != null && closure.isClosure()) {
          AssignmentExpression assignment = PhpPsiUtil.getParentByCondition(closure, AssignmentExpression.INSTANCEOF);
          if (assignment != null) {
            Variable assignedVariable = ObjectUtils.tryCast(assignment.getVariable(), Variable.class);
            if (assignedVariable != null && PhpLangUtil.equalsVariableNames(assignedVariable.getName(), variable.getName()) &&
                PsiTreeUtil.isAncestor(assignment.getValue(), closure, false)) {
              return new PhpType().add(assignedVariable.getType());
            }
          }
        }
      }
    }
    PsiElement parent = curAnchor.getParent();

    // Unlike addTypeFromExpression, the parent is replaced only when the grandparent is an array
    // literal.
    if (PhpPsiUtil.isOfType(parent, ARRAY_VALUE)) {
      final PsiElement grandParent = parent.getParent();
      if (grandParent instanceof ArrayCreationExpression) {
        parent = grandParent.getParent();
      }
    }

    if (parent instanceof MultiassignmentExpression) {
      final PhpPsiElement valueExpression = ((MultiassignmentExpression)parent).getValue();
      if (PhpPsiUtil.isOfType(valueExpression, EXPRESSION)) {
        final PhpPsiElement value = valueExpression.getFirstPsiChild();
        if (value instanceof PhpTypedElement) {
          return ((PhpTypedElement)value).getType().elementType();
        }
      }
    }
    else if (parent instanceof SelfAssignmentExpression selfAssignmentExpression) {
      final PhpPsiElement variable = selfAssignmentExpression.getVariable();
      if (variable == curAnchor) {
        final PsiElement operation = selfAssignmentExpression.getOperation();
        if (operation != null && PhpPsiUtil.isOfType(operation, PhpTokenTypes.opCONCAT_ASGN)) {
          return PhpType.STRING;
        }
        final PhpPsiElement value = selfAssignmentExpression.getValue();
        if (value instanceof PhpTypedElement) {
          return ((PhpTypedElement)value).getType();
        }
      }
    }
    else if (parent instanceof AssignmentExpression assignmentExpression) {
      if (assignmentExpression.getVariable() == curAnchor) {
        final PhpPsiElement value = assignmentExpression.getValue();
        if (value instanceof PhpTypedElement) {
          return ((PhpTypedElement)value).getType();
        }
      }
    }
    else if (parent instanceof ArrayAccessExpression arrayAccessExpression) {
      ArrayIndex arrayIndex = arrayAccessExpression.getIndex();
      if (arrayIndex != null && arrayIndex.getFirstPsiChild() == null) {
        return PhpType.ARRAY;
      }
    }
    return null;
  }

  @NotNull
  public PhpType getType() {
    return type;
  }

  /**
   * A non-empty locally resolved type is used; only when it is empty is the unresolved signature
   * added.
   */
  public void visitPhpReference(PhpReference ref) {
    PhpType localType = ref.resolveLocalType();

    if (!localType.isEmpty()) {
      addType(localType);
    } else {
      addSignature(ref);
    }
  }

  /**
   * Splits a union signature such as A|B into separate entries so that each is added as its own
   * type; a signature without a bar is added whole.
   */
  private void addSignature(PhpReference ref) {
    String signature = ref.getSignature();
    if (signature.indexOf('|') < 0) {
      addType(signature);
    } else {
      List<String> split = StringUtil.split(signature, "|");
      for (String s : split) {
        addType(s);
      }
    }
  }

  /**
   * Keeps only the members of the element's type that are part of float/int; an element that is
   * not typed yields the empty type.
   */
  @NotNull
  private static PhpType getNumericTypes(PsiElement e) {
    PhpTypedElement element = ObjectUtils.tryCast(e, PhpTypedElement.class);
    PhpType type = element != null ? element.getType().filterOut(s -> !PhpType.FLOAT_INT.getTypes().contains(s)) : PhpType.EMPTY;
    return type;
  }

  /**
   * Adds the value's own type when every member of it overlaps float/int, so -$i with $i typed int
   * stays int. An empty or partly non-numeric type, such as string, yields float|int instead.
   */
  private void addNumericTypes(@Nullable PhpPsiElement value) {
    final PhpType valueType = new PhpType().add(value);
    final PhpType numericTypes = valueType.filterOut(s -> !PhpType.intersects(PhpType.FLOAT_INT, new PhpType().add(s)));
    if (!numericTypes.isEmpty() && numericTypes.equals(valueType)) {
      addType(numericTypes);
    }
    else {
      addType(PhpType.FLOAT_INT);
    }
  }

  @Override
  public void visitPhpUnaryExpression(final UnaryExpression expression) {
    IElementType o = expression.getOperation().getNode().getElementType();
    // Within INFIX_EXPRESSION nodes, + and - are numeric, ~ depends on the operand, and every
    // other operator yields boolean.
    if (PhpPsiUtil.isOfType(expression, PhpElementTypes.INFIX_EXPRESSION)) {
      if (o == PhpTokenTypes.opPLUS || o == PhpTokenTypes.opMINUS) {
        addNumericTypes(expression.getValue());
      }
      else if (o == PhpTokenTypes.opBIT_NOT) {
        // Bitwise not gives string for an operand that is exactly string, int for a fully resolved
        // operand with no string member, and string|int when the operand is unresolved or mixes
        // string with other types.
        PhpType type = new PhpType().add(expression.getValue());
        if (type.equals(PhpType.STRING)) {
          addType(PhpType.STRING);
        } else if (isUnresolvedWithoutString(type)) {
          addType(PhpType.INT);
        } else {
          addType(PhpType.STRING);
          addType(PhpType.INT);
        }
      }
      else {
        addType(PhpType.BOOLEAN);
      }
    }
    else if (PhpTokenTypes.tsCAST_OPS.contains(o)) {
      addType(getCastOperationType(o));
    }
    else if (o == PhpTokenTypes.opNOT) {
      addType(PhpType.BOOLEAN);
    }
    else if(!PhpPsiUtil.isOfType(expression, PhpElementTypes.INFIX_WRITE_EXPRESSION)) {
      // Write forms of the expression add nothing; any other remaining operator passes the
      // operand's type through unchanged.
      addType(expression.getValue());
    }
  }

  /**
   * Maps a cast token to its result type. A token that is not one of the seven casts gives the
   * empty type, which addType then ignores.
   */
  public static PhpType getCastOperationType(IElementType o) {
    if (o == PhpTokenTypes.opINTEGER_CAST) return PhpType.INT;
    if (o == PhpTokenTypes.opFLOAT_CAST) return PhpType.FLOAT;
    if (o == PhpTokenTypes.opBOOLEAN_CAST) return PhpType.BOOLEAN;
    if (o == PhpTokenTypes.opSTRING_CAST) return PhpType.STRING;
    if (o == PhpTokenTypes.opARRAY_CAST) return PhpType.ARRAY;
    if (o == PhpTokenTypes.opOBJECT_CAST) return PhpType.OBJECT;
    if (o == PhpTokenTypes.opUNSET_CAST) return PhpType.UNSET;
    return PhpType.EMPTY;
  }

  /**
   * True when the type is fully resolved and has no string member, e.g. int, but false for
   * string|int or for any type with unresolved parts.
   */
  private static boolean isUnresolvedWithoutString(@NotNull PhpType type) {
    return !type.hasUnresolved() && !PhpType.intersects(PhpType.STRING, type);
  }

  @Override
  public void visitPhpVariable(final Variable variable) {
    // A variable with its own doc type is settled by it: the type is added, the stop flag is
    // raised, and no inference runs.
    PhpType docType = variable.getDocType();
    addType(docType);

    if (!docType.isEmpty()) {
      myShouldStop = true;
      return;
    }

    addInferredType(variable, new PhpVariableDeclaredTypeAnalyzerProcessor(variable));
  }

  /**
   * Merges types for a variable from three sources in order: declared types found on control-flow
   * predecessors, the syntactic context via addTypeFromExpression, and data-flow inference. A
   * $this variable first contributes its containing class.
   */
  public void addInferredType(Variable variable, PhpTypeAnalyzerProcessor variableDeclaredTypeAnalyzer) {

    if (PhpLangUtil.isThisReference(variable)) {
      this.type.add(PhpClassImpl.getContainingClass(variable));
    }

    final CharSequence variableName = variable.getNameCS();
    // A variable with an empty name gets only the $this class, if any, and no inference.
    if (StringUtil.isEmpty(variableName)) return;

    // Null when the variable has no access instruction in the control flow; the flow-based steps
    // below are then skipped.
    final PhpAccessVariableInstruction instruction = PhpControlFlowUtil.getAccessInstruction(variable, PhpAccessVariableInstruction.class);

    PhpType inferredDocType = inferDocType(variableDeclaredTypeAnalyzer, instruction);
    addType(inferredDocType);

    //We don't need to search variable types beneath, if we've already found a PhpDoc type, for example
    if (inferredDocType.isNotExtendablePrimitiveType()) {
      return;
    }

    // Foreach key and value variables stop here with only the declared types collected.
    PsiElement parent = variable.getParent();
    if (parent instanceof ForeachStatement &&
        (((ForeachStatement)parent).getKey() == variable || ((ForeachStatement)parent).getValue() == variable)) {
      return;
    }

    // A final contextual type ends the work. Otherwise data-flow inference runs, but only when
    // both a scope holder and an access instruction exist.
    boolean finish = addTypeFromExpression(variable);
    if (!finish) {
      final PhpScopeHolder scopeHolder = PhpPsiUtil.getScopeHolder(variable);
      if (scopeHolder != null && instruction != null) {
        PhpType inferredType = inferVariableType(variable, variableName, instruction, scopeHolder);
        // When a declared type was found, mixed is removed from the inferred type so that it does
        // not widen the declared one.
        addType(!inferredDocType.isEmpty() ? inferredType.filterMixed() : inferredType);
      }
    }
  }

  @NotNull
  private static PhpType inferDocType(PhpTypeAnalyzerProcessor variableDeclaredTypeAnalyzer, PhpAccessVariableInstruction instruction) {
    // Without an access instruction there are no predecessors to walk, so the declared type is
    // empty.
    if (instruction == null) return PhpType.EMPTY;

    // The processor collects declared types while walking predecessors backwards, ignoring initial
    // back edges. Its accumulated type is then returned.
    PhpControlFlowUtil.processPredecessorsIgnoreInitialBackEdges(instruction, true, variableDeclaredTypeAnalyzer);

    PhpType type = variableDeclaredTypeAnalyzer.getType();
    return type;
  }

  /**
   * Public hook that delegates to the DFA-based, type-state-aware inference for the variable at
   * the given instruction.
   */
  @NotNull
  public PhpType inferVariableType(final Variable variable,
                                   CharSequence variableName,
                                   PhpInstruction instruction,
                                   PhpScopeHolder scopeHolder) {
    return PhpVariableInferredTypeAnalyzerProcessor.inferTypeDfaBasedTypeStateAware(variable, variableName, scopeHolder, instruction);
  }

  @Override
  public void visitPhpAssignmentExpression(final AssignmentExpression expr) {
    // An assignment expression evaluates to its assigned value, so it takes that value's type.
    addType(expr.getValue());
  }

  @Override
  public void visitPhpSelfAssignmentExpression(final SelfAssignmentExpression expression) {
    PsiElement operation = expression.getOperation();

    // A .= always produces string. Other compound operators fall back to the plain assignment rule
    // and take the right-hand value's type.
    if (PhpPsiUtil.isOfType(operation, PhpTokenTypes.opCONCAT_ASGN)) {
      addType(PhpType.STRING);
    }
    else {
      visitPhpAssignmentExpression(expression);
    }
  }

  @Override
  public void visitPhpMultiassignmentExpression(final MultiassignmentExpression multiassignmentExpression) {
    // Destructuring takes the type of the whole right-hand value, not of any single element.
    visitPhpAssignmentExpression(multiassignmentExpression);
  }

  @Override
  public void visitPhpConstant(final Constant constant) {
    PsiElement value = constant.getValue();
    if (value != null) {
      // Skip a constant whose value is a reference to a constant of the same name
      if (value instanceof ConstantReference
          && StringUtil.equalsIgnoreCase(((ConstantReference)value).getName(), constant.getName())) {
        // A constant defined as a reference to a constant of the same name, compared ignoring
        // case, would otherwise take its type from itself, so it contributes nothing.
        return;
      }
      addType(value);
    }
  }

  @Override
  public void visitPhpArrayCreationExpression(final ArrayCreationExpression expression) {
    // Distinct element types, held in a set so that elements of equal type collapse into one
    // entry.
    final Set<PhpType> types = new HashSet<>();
    for (PhpPsiElement child : ArrayCreationExpressionImpl.children(expression)) {
      PhpTypedElement element = ObjectUtils.tryCast(
        child instanceof ArrayHashElement ? ((ArrayHashElement)child).getValue() : child.getFirstPsiChild(),
        PhpTypedElement.class
      );
      // Any element without a typed value makes the result plain array at once.
      if (element == null) {
        addType(PhpType.ARRAY);
        return;
      }
      types.add(element.getType());
    }
    // getOnlyItem yields a type only when the set has exactly one entry. So [1, 2] gives int and
    // becomes int[], while [1, 'a'] or an empty literal gives null and falls back to array.
    PhpType item = ContainerUtil.getOnlyItem(types);
    if (item != null) {
      // Unknown parts are dropped before pluralising; if nothing remains, the literal is typed as
      // plain array.
      PhpType elementTypePluralised = new PhpType().add(item.filterUnknown().pluralise());
      if (!elementTypePluralised.isEmpty()) {
        addType(elementTypePluralised.createImmutableType());
        return;
      }
    }
    addType(PhpType.ARRAY);
  }

  @Override
  public void visitPhpArrayAccessExpression(ArrayAccessExpression expression) {
    // The base being indexed, which decides below which control-flow processor is used.
    final PsiElement reference = expression.getValue();
    final ArrayIndex index = expression.getIndex();

    if (index != null) {
      PsiElement key = index.getValue();
      // Context rules come first, e.g. for the target $a[0] in [$a[0], $b] = ..., and a final
      // answer skips everything else.
      boolean finish = addTypeFromExpression(expression);
      if (finish) {
        return;
      }

      PhpArrayAccessInstruction instruction = PhpControlFlowUtil.getAccessInstruction(expression, PhpArrayAccessInstruction.class);

      if (instruction != null) {
        // A processor exists only for a named variable base, or for a field on a variable or
        // self-reference; for any other base, flow analysis is skipped.
        PhpArrayAccessTypeAnalyzer processor = createProcessor(reference, key);
        if (processor != null) {
          // Walks predecessors backwards, ignoring back edges, and gathers the types the processor
          // finds for this base and key.
          PhpControlFlowUtil.processPredecessorsIgnoreBackEdges(instruction, false, processor);
          PhpType phpType = processor.getType();
          if (!phpType.isEmpty()) {
            addType(phpType);
            // An exactly matched index type is final; otherwise the base's element type is also
            // added below.
            if (processor.foundExactArrayIndexType()) return;
          }
          else {
            // When the walk finds nothing and this access is itself an assignment target, mixed is
            // added.
            AssignmentExpression assignmentExpression = ObjectUtils.tryCast(expression.getParent(), AssignmentExpression.class);
            if (assignmentExpression != null) {
              if (assignmentExpression.getVariable() == expression) {
                addType(PhpType.MIXED);
              }
            }
          }
        }
      }
    }

    if (index != null) {
      final PsiElement value = expression.getValue();
      if (value instanceof PhpTypedElement) {
        // Fallback: the element type of the base, e.g. Foo for a base typed Foo[].
        PhpType elementType = ((PhpTypedElement)value).getType().elementType();
        Collection<String> types = elementType.getTypes();

        for (String s : types) {
          // $this or static element types are replaced by the member reference's qualifier, e.g.
          // $obj for $obj->items[0].
          if (("$this".equals(s) || "static".equals(s)) && reference instanceof MemberReference) {
            addType(((MemberReference)reference).getClassReference());
          }
          else {
            addType(s);
          }
        }
      }
    }
    else {
      // Without an index node, only array can be inferred.
      addType(PhpType.ARRAY);
    }
  }

  /**
   * Chooses the flow analyzer for an array base: a variable with a non-empty name, or a field
   * reference whose qualifier is a variable or a self class reference. Any other base returns
   * null.
   */
  @Nullable
  public static PhpArrayAccessTypeAnalyzer createProcessor(final PsiElement arrayValue, @Nullable PsiElement key) {
    if (arrayValue instanceof Variable) {
      if (StringUtil.isNotEmpty(((Variable)arrayValue).getName())) {
        return new PhpVariableArrayAccessTypeAnalyzer(((Variable)arrayValue).getName(), key);
      }
    }
    else if (arrayValue instanceof FieldReference) {
      PhpExpression classReference = ((FieldReference)arrayValue).getClassReference();
      String name = ((FieldReference)arrayValue).getName();

      if (classReference instanceof Variable ||
          classReference instanceof ClassReference && PhpLangUtil.isSelfReference((ClassReference)classReference)) {
        return new PhpFieldReferenceArrayAccessTypeAnalyzer(classReference, name, key);
      }
    }
    return null;
  }

  /**
   * Generic expressions contribute nothing, so unhandled expression kinds leave the accumulator
   * unchanged.
   */
  @Override
  public void visitPhpExpression(PhpExpression expression) {

  }

  @Override
  public void visitPhpParenthesizedExpression(ParenthesizedExpression expression) {
    // The inner expression's type passes through unchanged.
    addType(expression.extract());
  }

  @Override
  public void visitPhpBinaryExpression(BinaryExpression expression) {
    IElementType o = expression.getOperationType();

    // Concatenation adds string independently of the chain of checks that follows.
    if (o == PhpTokenTypes.opCONCAT) {
      addType(PhpType.STRING);
    }
    if (PhpTokenTypes.opSHIFT_RIGHT == o || PhpTokenTypes.opSHIFT_LEFT == o) {
      addType(PhpType.INT);
    }
    else if (PhpTokenTypes.tsBIT_BINARY_OPS.contains(o)) {
      // type depends on operands: string op string -> string, other -> int
      PhpType left = new PhpType().add(expression.getLeftOperand());
      PhpType right = new PhpType().add(expression.getRightOperand());

      // Two operands that are exactly string give string.
      if (left.equals(PhpType.STRING) && right.equals(PhpType.STRING)) {
        addType(PhpType.STRING);
      }
      else if (isUnresolvedWithoutString(left) || isUnresolvedWithoutString(right)) {
        // Reached when either operand is fully resolved with no string member, which forces int.
        addType(PhpType.INT);
      }
      else {
        // Otherwise an operand is unresolved or holds string among other types, so both int and
        // string are possible.
        addType(PhpType.INT);
        addType(PhpType.STRING);
      }
    }
    else if (PhpTokenTypes.tsLOGICAL_OPS.contains(o) || PhpTokenTypes.tsCOMPARE_OPS.contains(o)) {
      // Spaceship returns -1, 0 or 1, so it is int rather than boolean.
      if (o == PhpTokenTypes.opSPACESHIP) {
        addType(PhpType.INT);
      } else {
        addType(PhpType.BOOLEAN);
      }
    }
    else if (o == PhpTokenTypes.opREM || PhpTokenTypes.tsBIT_OPS.contains(o)) {
      addType(PhpType.INT);
    }
    else if (PhpTokenTypes.tsCOMPARE_OPS.contains(o)) {
      addType(PhpType.BOOLEAN);
    }
    else if (PhpTokenTypes.tsMATH_OPS.contains(o)) {
      // A float literal on either side makes the result float, e.g. $n * 1.5. The early return
      // skips the int|float pair and the operand fallback.
      if (
        PhpPsiUtil.isOfType(expression.getRightOperand(), NUMBER) &&
        PhpType.intersects(PhpType.FLOAT, ((PhpTypedElement)expression.getRightOperand()).getType()) ||
        PhpPsiUtil.isOfType(expression.getLeftOperand(), NUMBER) &&
        PhpType.intersects(PhpType.FLOAT, ((PhpTypedElement)expression.getLeftOperand()).getType())
      ) {
        addType(PhpType.FLOAT);
        return;
      }
    }

    // Division and multiplication without a float literal may yield either int or float.
    if (o == PhpTokenTypes.opDIV || o == PhpTokenTypes.opMUL) {
      addType(PhpType.INT);
      addType(PhpType.FLOAT);
    }

    // Checks the whole accumulator, so the operands are used only when nothing has been collected
    // yet. For example, $a + $b without float literals takes the union of both operand types.
    if (type.isEmpty()) { // fallback: operator operands type
      PhpTypedElement leftOperand = ObjectUtils.tryCast(expression.getLeftOperand(), PhpTypedElement.class);
      if (leftOperand != null) {
        PhpType leftOperandType = leftOperand.getType();
        // For ?? the left operand's null is dropped, since a null left value is replaced by the
        // right side.
        if (o == PhpTokenTypes.opCOALESCE) {
          addType(leftOperandType.filterNull());
        } else {
          addType(leftOperandType);
        }
      }

      PhpTypedElement rightOperand = ObjectUtils.tryCast(expression.getRightOperand(), PhpTypedElement.class);
      if (rightOperand != null) {
        addType(rightOperand.getType());
      }
    }
  }

  /**
   * Adds int when any member of the operand type is resolved and not string, string when the
   * operands are exactly string, and string|int otherwise.
   */
  private void addBitwiseOperatorType(PhpType operands) {
    if (operands.getTypes().stream().anyMatch(t -> !PhpType.isUnresolved(t) && !PhpType.isString(t))) {
      addType(PhpType.INT);
    }
    else if (PhpType.STRING.equals(operands)) {
      addType(PhpType.STRING);
    }
    else {
      addType(PhpType.STRING);
      addType(PhpType.INT);
    }
  }

  @Override
  public void visitPhpTernaryExpression(final TernaryExpression expression) {
    // Replaces the accumulator, discarding any types collected before this visit.
    type = new PhpType();
    PhpType trueType = new PhpType().add(expression.getTrueVariant());
    PhpType falseType = new PhpType().add(expression.getFalseVariant());
    // For the short form a ?: b, null is removed from the true branch, because a null left side
    // yields the false branch instead.
    type.add(expression.isShort() ? trueType.filterNull() : trueType);
    type.add(falseType);
    // When exactly one branch has no type, mixed is added to stand for the unknown branch.
    if (trueType.isEmpty() != falseType.isEmpty()) {
      type.add(PhpType.MIXED);
    }
  }

  @Override
  public void visitPhpParameter(final Parameter parameter) {
    addType(parameter.getLocalType());
  }

  @Override
  public void visitPhpNewExpression(final NewExpression value) {
    ClassReference reference = value.getClassReference();
    if (reference != null) {
      // An unresolved class reference yields mixed rather than nothing.
      PhpType resolvedType = reference.resolveLocalType();

      if (!resolvedType.isEmpty()) {
        addType(resolvedType);
      }
      else {
        addType(PhpType.MIXED);
      }
    }
    else {
      // With no class reference, the first child is checked for an inline class declaration, which
      // is then added as the type.
      PhpPsiElement child = value.getFirstPsiChild();
      if (child instanceof PhpClass) {
        addType(child);
      }
    }
  }

  @Override
  public void visitPhpFunction(Function function) {
    addType(function.getLocalType(false));
  }

  @Override
  public void visitPhpMethod(final Method method) {
    addType(method.getLocalType(false));
  }

  /*
   * Collects the types relevant for the field
   */
  @Override
  public void visitPhpField(Field field) {
    // Constants get no declared type here; only non-constant fields use getDeclaredType.
    PhpType declaredType = !field.isConstant() ? field.getDeclaredType(): PhpType.EMPTY;
    PhpType docType = field.getDocType();

    PhpClass phpClass = field.getContainingClass();
    if (phpClass != null) {
      // Field references assigned in the constructor, grouped by field name. Each one feeds
      // addInferredType, whose types stay in the accumulator whichever path below runs.
      MultiMap<String, FieldReference> accessMap = PhpClassImpl.getConstructorAssignmentsPerField(phpClass);

      for (FieldReference fieldReference : accessMap.get(field.getName())) {
        if (fieldReference == null) {
          continue;
        }
        addInferredType(fieldReference);
      }

      // If the constructor assigned something and every path through it writes the field, the
      // constructor types stand. The declared type is then added, minus arrays when the collected
      // types include plurals, followed by the doc type.
      if (!type.isEmpty() && fieldAssignmentAlwaysReachable(field)) {
        addType(getTypeWithoutOverridingGenericArrays(type, declaredType));
        addType(docType);
        return;
      }
    }

    /*
     * We want plurals from DocComment/type be highest ranked
     * We also want non plural types from type hint and default value to be second highest
     * Last is all the rest
     */

    // Let's compose rank 2+3 with default check
    PhpType typeFromDeclarations = new PhpType().add(declaredType) .add(docType);
    // The default value's type, with false widened by ParameterImpl.replaceFalseWithBoolean unless
    // the declared or doc type includes false, plus the declared type.
    PhpType rank23 = filterFalseFromDefaultValueTypeIfNeeded(typeFromDeclarations, field.getDefaultValue()).add(declaredType);

    // Arrays in ranks 2 and 3 are dropped when the doc type has plurals, so a documented Foo[] is
    // not joined by plain array.
    addType(getTypeWithoutOverridingGenericArrays(docType, rank23));
    addType(docType);
  }

  /**
   * Returns the default value's type. It is passed through ParameterImpl.replaceFalseWithBoolean
   * unless the declarations already intersect false, in which case false stays as it is.
   */
  @NotNull
  private static PhpType filterFalseFromDefaultValueTypeIfNeeded(PhpType declaredType, @Nullable PsiElement defaultValue) {
    PhpType defaultValueType = new PhpType().add(defaultValue);
    PhpType type = !PhpType.intersects(declaredType, PhpType.FALSE)
                   ? ParameterImpl.replaceFalseWithBoolean(defaultValueType)
                   : defaultValueType;
    return type;
  }

  /*
   * If the first type contains plural types, array types are filtered out of the second one.
   */
  private static PhpType getTypeWithoutOverridingGenericArrays(PhpType toSearchPlurals, PhpType toAddWithoutOverridingArrays) {
    // With toSearchPlurals Foo[] and the other type array|null, only null is returned; without any
    // plural, the second type passes through unchanged.
    return toSearchPlurals.getTypes().stream().anyMatch(PhpType::isPluralType)
           ? toAddWithoutOverridingArrays.filterOut(PhpType::isArray)
           : toAddWithoutOverridingArrays;
  }

  /**
   * Check that assignment can be resolved from constructor for its access.
   * Simple approach of checking exit point predecessors as fields assignment "after" is bound to resolve
   */
  public static boolean fieldAssignmentAlwaysReachable(@NotNull final Field field) {
    // Only private fields qualify, and the class must declare its own constructor; otherwise false
    // is returned.
    if (!field.getModifier().isPrivate()) return false;

    PhpClass phpClass = field.getContainingClass();
    if (phpClass == null) return false;

    Method constructor = phpClass.getOwnConstructor();
    if (constructor == null) return false;

    // Raised if the backward walk from the constructor's exit ever reaches the entry point,
    // meaning some path has no write to the field.
    Ref<Boolean> canBeUndefined = new Ref<>(false);
    PhpControlFlowUtil.processPredecessorsIgnoreInitialBackEdges(
      constructor.getControlFlow().getExitPoint(),
      false,
      new PhpInstructionProcessor() {
        @Override
        public boolean processAccessFieldByVariableInstruction(PhpAccessFieldByVariableInstruction instruction) {
          FieldReference anchor = instruction.getFieldReference();
          // A write to this field as an assignment target returns false, stopping the processor
          // there. The exception is when the assigned value reads the same field, as in $this->f =
          // $this->f + 1, where it returns true and keeps walking.
          if (anchor != null && isReferenceTo(anchor, field) && instruction.getAccess().isWrite()) {
            AssignmentExpression condition = PhpPsiUtil.getParentByCondition(anchor, AssignmentExpression.INSTANCEOF);

            if (condition != null && condition.getVariable() == anchor) {
              Collection<FieldReference> fieldReferencesInAssignmentValue =
                PsiTreeUtil.findChildrenOfAnyType(condition.getValue(), false, FieldReference.class);

              if (ContainerUtil
                    .exists(fieldReferencesInAssignmentValue, reference -> isReferenceTo(reference, field))) {
                return true;
              }
            }
            // Any other write to the field, including one that is not an assignment target, also
            // returns false.
            return false;
          }
          return super.processAccessFieldByVariableInstruction(instruction);
        }

        @Override
        public boolean processEntryPointInstruction(PhpEntryPointInstruction instruction) {
          canBeUndefined.set(true);
          return super.processEntryPointInstruction(instruction);
        }
      }
    );

    // True only when the walk never reached the entry point.
    return canBeUndefined.get() == Boolean.FALSE;
  }

  private static boolean isReferenceTo(FieldReference anchor, @NotNull final Field field) {
    // Matches by local resolution, so a reference counts only if its local targets include this
    // field.
    return anchor.resolveLocal().contains(field);
  }

  @Override
  public void visitPhpClassReference(ClassReference ref) {
    // Class, method, class-constant, constant and function-call references all share the handling
    // in visitPhpReference.
    visitPhpReference(ref);
  }

  @Override
  public void visitPhpReturnType(PhpReturnType returnType) {
    addType(returnType.getType());
  }

  @Override
  public void visitPhpMethodReference(MethodReference ref) {
    visitPhpReference(ref);
  }

  @Override
  public void visitPhpClassConstantReference(ClassConstantReference ref) {
    visitPhpReference(ref);
  }

  @Override
  public void visitPhpFieldReference(FieldReference fieldReference) {
    // A final answer from flow or context is joined by the doc and declared types of every locally
    // resolved field. Declared arrays are dropped when the collected types already contain
    // plurals.
    if (addInferredType(fieldReference)) {
      Collection<? extends PhpNamedElement> elements = fieldReference.resolveLocal();
      // If nothing resolves locally, each part of the signature is added signed with
      // PhpOptionalCompletionTP.TYPE_KEY instead.
      if (elements.isEmpty()) {
        for (String s : StringUtil.split(fieldReference.getSignature(), "|")) {
          addType(PhpOptionalCompletionTP.TYPE_KEY.sign(s));
        }
      }
      for (PhpNamedElement element : elements) {
        addType(element.getDocType());
        addType(getTypeWithoutOverridingGenericArrays(getType(), element.getDeclaredType()));
      }
      return;
    }

    // Non-final cases fall back to the generic reference handling, which may add types on top of
    // any that addInferredType already added.
    visitPhpReference(fieldReference);
  }

  /**
   * Adds flow-based types for a field access and returns true when they are final: either a
   * context rule matched, or the by-variable analyzer found an unambiguous type. The
   * self-reference path adds types but always returns false.
   */
  public boolean addInferredType(FieldReference fieldReference) {
    CharSequence fieldName = fieldReference.getNameCS();
    if (StringUtil.isEmpty(fieldName)) return false;

    boolean finish = addTypeFromExpression(fieldReference);
    if (finish) return true;

    PhpExpression reference = fieldReference.getClassReference();
    if (reference instanceof ClassReference) {
      if (PhpLangUtil.isSelfReference((ClassReference)reference)) {
        final PhpAccessFieldInObjectContextInstruction instruction =
          PhpControlFlowUtil.getAccessInstruction(fieldReference, PhpAccessFieldInObjectContextInstruction.class);
        if (instruction != null) {
          // Collects types for this field name in object context from the predecessors of this
          // access.
          final PhpTypeAnalyzerProcessor processor = new PhpFieldReferenceInObjectContextTypeAnalyzer(fieldName);
          PhpControlFlowUtil.processPredecessorsIgnoreBackEdges(instruction, false, processor);
          PhpType phpType = processor.getType();
          if (!phpType.isEmpty()) {
            addType(phpType);
          }
        }
      }
    }
    else if (reference != null) {
      // A qualifier that is not a variable passes a null variable name to the analyzer.
      CharSequence variableName = reference instanceof Variable ? ((Variable)reference).getNameCS() : null;

      final PhpAccessFieldByVariableInstruction instruction =
        PhpControlFlowUtil.getAccessInstruction(fieldReference, PhpAccessFieldByVariableInstruction.class);
      if (instruction != null) {
        final PhpFieldReferenceByVariableTypeAnalyzer processor
          = new PhpFieldReferenceByVariableTypeAnalyzer(instruction, fieldName, variableName);
        PhpControlFlowUtil.processPredecessorsIgnoreBackEdges(instruction, false, processor);
        PhpType phpType = processor.getType();
        if (!phpType.isEmpty()) {
          addType(phpType);
          // Ambiguous results are kept but reported as not final.
          return !processor.isAmbiguousResult();
        }
      }
    }
    return false;
  }

  @Override
  public void visitPhpConstantReference(ConstantReference ref) {
    visitPhpReference(ref);
  }

  @Override
  public void visitPhpFunctionCall(FunctionReference ref) {
    visitPhpReference(ref);
  }

  @Override
  public void visitPhpDocType(PhpDocType type) {
    // Parses the doc type from its own text.
    addType(PhpDocTypeImpl.getType(type, type.getText()));
  }

  @Override
  public void visitPhpMatchExpression(PhpMatchExpression matchExpression) {
    // Merges the types of every arm body; arms without a body expression add nothing.
    for (PhpMatchArm arm : matchExpression.getMatchArms()) {
      PhpExpression bodyExpression = arm.getBodyExpression();
      if (bodyExpression != null) {
        addType(bodyExpression.getType());
      }
    }
  }
}
