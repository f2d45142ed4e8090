/*
 * Infers element types for the value variables of foreach loops and resolves the deferred
 * signatures those types rely on. getType climbs from a variable to its foreach and counts the
 * list()/[] destructuring levels open around it. It then peels one element level for the iteration
 * and one more for each enclosing level. For the plain value variable it also merges in the type
 * that control-flow analysis collects from the iterated expression's predecessors. doComplete
 * strips repeated two-character element markers from a signature, resolves the remainder globally
 * and re-applies elementType that many times. getBySignature maps element types of indexed
 * elements to classes, interfaces or further signature lookups.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.IntRef;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.SmartList;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.PhpIndexImpl;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.typeInference.PhpTypeAnalyzerProcessor;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.Variable;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides element types for the value variables of foreach statements,
 * including variables destructured by nested list() or [] constructs.
 */
public class PhpArrayAccessTP implements PhpTypeProvider4 {

  public static final char SEPARATOR = '.';

  @Override
  public char getKey() {
    // Provider key character returned through the PhpTypeProvider4 contract.
    return 'E';
  }

  @Override
  @Nullable
  public PhpType getType(PsiElement e) {
    if (e instanceof ArrayAccessExpression) {
    }

    if (e instanceof Variable) {
      PsiElement parent = e.getParent();
      if (parent instanceof ForeachStatement) {
        ForeachStatement foreach = (ForeachStatement)parent;
        PsiElement arr = foreach.getArray();
        // The key variable is excluded, so only the value side and its destructured parts get a
        // type here.
        if (((ForeachStatement)parent).getKey() != e) {
          if (arr instanceof PhpTypedElement) {
            // Example: in foreach ($rows as [$id, [$x]]) the variable $x sits inside two open
            // brackets, so the count is 2 and elementType is applied three times: once for the
            // iteration and once per level.
            int numberOfNestedList = countNestedList(e);
            if (numberOfNestedList > 0) {
              PhpType type = ((PhpTypedElement)arr).getType().elementType(PhpIteratedAccessTP.TYPE_KEY);
              for (int i = 0; i < numberOfNestedList; i++) {
                type = type.elementType(PhpIteratedAccessTP.TYPE_KEY);
              }
              return type;
            }
            else if (e == foreach.getValue()) {
              PhpType type = ((PhpTypedElement)arr).getType().elementType(PhpIteratedAccessTP.TYPE_KEY);
              // When the iterated expression has an access instruction, a type analyser walks that
              // instruction's predecessors, ignoring loop back edges. The type it collects is
              // unioned with the element type; otherwise the element type alone is returned.
              PhpAccessInstruction instruction = PhpControlFlowUtil.getAccessInstruction((PhpPsiElement)arr, PhpAccessInstruction.class);
              if (instruction != null) {
                PhpTypeAnalyzerProcessor processor = PhpTypeAnalyserVisitor.createProcessor(arr, null);
                if (processor != null) {
                  PhpControlFlowUtil.processPredecessorsIgnoreBackEdges(instruction, false, processor);
                  return new PhpType().add(type).add(processor.getType());
                }
              }
              return type;
            }
          }
        }
      }
    }
    // Anything else falls through to null, including keys and iterated expressions that are not
    // PhpTypedElement.
    return null;
  }

  /**
   * Scans the siblings between the foreach's as keyword and the variable, keeping a stack of open
   * destructuring levels. A bracket opens a level at depth 1, while list opens one at depth 0 that
   * its following parenthesis raises to 1. Closing tokens lower the innermost depth and pop that
   * level at zero. Example: for $b in [[$a], $b] the inner level is popped at its bracket, leaving
   * size 1. With no preceding as sibling, the result is 0.
   */
  private static int countNestedList(final PsiElement variable) {
    PsiElement element = PhpPsiUtil.findPrevSiblingOfAnyType(variable, PhpTokenTypes.kwAS);
    ArrayDeque<IntRef> currentListParensDepth = new ArrayDeque<>();

    while (element != null && element != variable) {
      element = element.getNextSibling();
      if (PhpPsiUtil.isOfType(element, PhpTokenTypes.chLBRACKET)) {
        currentListParensDepth.push(new IntRef(1));
      }
      else if (PhpPsiUtil.isOfType(element, PhpTokenTypes.kwLIST)) {
        currentListParensDepth.push(new IntRef(0));
      }
      else if (PhpPsiUtil.isOfType(element, PhpTokenTypes.chLPAREN)) {
        // Parentheses outside any destructuring level find an empty stack and are ignored.
        final IntRef p = currentListParensDepth.peek();
        if (p != null) p.inc();
      }
      else if (PhpPsiUtil.isOfType(element, PhpTokenTypes.chRPAREN, PhpTokenTypes.chRBRACKET)) {
        final IntRef p = currentListParensDepth.peek();
        if (p != null) {
          final int v = p.get() - 1;
          p.set(v);
          if (v == 0) {
            currentListParensDepth.pop();
          }
        }
      }
    }
    return currentListParensDepth.size();
  }

  @Nullable
  @Override
  public PhpType complete(String expression, Project project) {
    return doComplete(expression, project, PhpTypeSignatureKey.ARRAY_ELEMENT);
  }

  /**
   * Resolves a signature that may start with several element markers, e.g. an array of arrays.
   * Only array or plural types have elements extracted, and other resolved types contribute MIXED.
   * The result is null unless some type was array-like, mixed, or prefixed with '?' for a
   * signature that cannot be omitted.
   */
  public static PhpType doComplete(String expression,
                                   Project project,
                                   PhpTypeKey typeKey) {
    // Value of an array could be an array again
    int numberOfElementSigns = getNumberOfElementSigns(expression, typeKey);

    // Each element marker occupies two characters, so skipping twice the count leaves the
    // referenced signature.
    String refSignature = expression.substring(numberOfElementSigns * 2);
    PhpType completedSignature = new PhpType()
      .add(refSignature)
      .filterOut(PhpKeyTypeProvider::isArrayKeySignature)
      .global(project);

    PhpType result = new PhpType();
    boolean atLeastOnPluralType = false;
    boolean signatureShouldNotBeOmitted = !PhpIndexImpl.incompleteSignatureCanBeOmitted(refSignature)
                                   && Arrays.stream(PhpTypeSignatureKey.values())
                                     .anyMatch(s -> s.isSigned(refSignature));
    // When resolution yields nothing known but the signature is signed by some PhpTypeSignatureKey
    // and cannot be omitted, MIXED is returned instead of null.
    if (completedSignature.filterUnknown().isEmpty() && signatureShouldNotBeOmitted)  {
      return PhpType.MIXED;
    }

    for (String type : completedSignature.getTypes()) {
      if (PhpType.isPluralType(type) || PhpType.isArray(type)) {
        atLeastOnPluralType = true;
        PhpType partType = new PhpType().add(type);
        // Re-applies one elementType per stripped marker, so two markers peel two array levels
        // from this type.
        for (int i = 0; i < numberOfElementSigns; i++) {
          partType = partType.elementType(typeKey);
        }
        result.add(partType);
      }
      else {
        if (PhpType.isMixedType(type) || signatureShouldNotBeOmitted && StringUtil.startsWithChar(type, '?')) {
          atLeastOnPluralType = true;
        }
        result.add(PhpType.MIXED);
      }
    }
    if (!atLeastOnPluralType) return null;
    return result;
  }

  /**
   * Counts leading two-character markers by testing the second character of each pair with
   * typeKey.is and stepping by two. Example: with a matching key at indexes 1 and 3 but not at 5,
   * the result is 2. The loop stops only at a non-matching odd index.
   */
  public static int getNumberOfElementSigns(String expression, PhpTypeKey typeKey) {
    int numberOfSignatures = 0;
    int indexOfElementSignature = 0;
    while (typeKey.is(expression.charAt(indexOfElementSignature + 1))) {
      indexOfElementSignature += 2;
      numberOfSignatures++;
    }
    return numberOfSignatures;
  }

  @Override
  public Collection<? extends PhpNamedElement> getBySignature(
    String expression,
    Set<String> visited,
    int depth,
    Project project
  ) {
    // Uses the array element key and the array value provider map.
    return getBySignature(
      expression,
      visited,
      depth,
      project,
      PhpTypeSignatureKey.ARRAY_ELEMENT,
      PhpIndexImpl.ARRAY_VALUE_PROVIDERS
    );
  }

  /**
   * Collects indexed elements for the signature and takes their element types under the given key.
   * Unresolved strings whose second character is that key are element signatures again and go
   * through getTypeMethods without their prefix. Other unresolved strings are looked up by
   * signature, and resolved names add every class and interface with that FQN. Duplicates are
   * kept.
   */
  @NotNull
  public static List<PhpNamedElement> getBySignature(String expression,
                                                     Set<String> visited,
                                                     int depth,
                                                     Project project,
                                                     PhpTypeKey key,
                                                     Map<String, String> providers) {
    List<PhpNamedElement> elements = new SmartList<>();
    PhpIndex index = PhpIndex.getInstance(project);

    // Depth is raised before both index lookups below, so nested resolution sees the deeper level.
    depth++;
    final Collection<? extends PsiElement> bySignature = index.getBySignature(expression, visited, depth);

    for (PsiElement psiElement: bySignature) {
      if (!(psiElement instanceof PhpTypedElement)) continue;
      PhpType type = ((PhpTypedElement)psiElement).getType();
      type = type.elementType(key);
      Set<String> strings = type.getTypes();
      for (String s : strings) {
        if (PhpType.isUnresolved(s)) {
          if (key.is(s.charAt(1))) {
            elements.addAll(index.getTypeMethods(s.substring(2), visited, providers, depth));
          }
          else {
            elements.addAll(index.getBySignature(s));
          }
        } else {
          final Collection<PhpClass> classes = index.getClassesByFQN(s);
          if (classes.size() > 0) elements.addAll(classes);
          final Collection<PhpClass> interfaces = index.getInterfacesByFQN(s);
          if (interfaces.size() > 0) elements.addAll(interfaces);
        }
      }
    }

    return elements;
  }
}
