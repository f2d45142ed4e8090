/*
 * Reports PHP if statements whose then and else parts begin or end with equivalent statements, and
 * offers a quick fix that moves those statements out of the if. The visitor builds both statement
 * lists. For an if without an else that ends in return, continue or break, the statements that
 * follow the if serve as the else part. It then counts a common prefix, which stops at any
 * statement that may change a variable used in the condition, and a common suffix, counted only
 * when a real else exists. The quick fix recomputes the same lists and counts at apply time. It
 * copies the common statements before or after the if, deletes the originals, and then removes or
 * flips any branch left empty.
 */
package com.jetbrains.php.lang.inspections.controlFlow;

import com.intellij.codeInsight.PsiEquivalenceUtil;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.CaseInsensitiveStringHashingStrategy;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.intentions.PhpInvertIfIntention;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ControlStatement;
import com.jetbrains.php.lang.psi.elements.Else;
import com.jetbrains.php.lang.psi.elements.ElseIf;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpBreak;
import com.jetbrains.php.lang.psi.elements.PhpContinue;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpIfWithCommonPartsInspection extends PhpInspection {


  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {

    return new PhpElementVisitor() {

      @Override
      public void visitPhpIf(If ifStatement) {
        PsiElement parent = ifStatement.getParent();
        if (parent instanceof ControlStatement || parent instanceof Else) {
          // if (foo()) if (bar){...}... What to do here?
          return;
        }
        ElseIf[] branches = ifStatement.getElseIfBranches();
        // Ifs with elseif branches are skipped, because common parts would have to hold across
        // every branch, not just two.
        if (branches.length > 0) {
          return;
        }
        Pair<List<PsiElement>, List<PsiElement>> pair = getThenElseStatements(ifStatement);

        List<PsiElement> thenStatements = pair.first;
        List<PsiElement> elseStatements = pair.second;
        if (elseStatements.isEmpty() || thenStatements.isEmpty()) {
          return;
        }
        int longestCommonPrefix = getLongestCommonPurePrefix(ifStatement, thenStatements, elseStatements);
        int longestCommonSuffix = getLongestCommonSuffix(thenStatements, elseStatements, ifStatement.getElseBranch());
        // The problem is reported only when a common prefix or suffix holds something other than
        // PhpDoc comments. Both ranges are measured on the then list.
        if (longestCommonPrefix > 0 && !allPhpDocs(thenStatements.subList(0, longestCommonPrefix)) ||
            longestCommonSuffix > 0 && !allPhpDocs(thenStatements.subList(thenStatements.size() - longestCommonSuffix, thenStatements.size()))) {
          LocalQuickFix fix = getFix(longestCommonPrefix, longestCommonSuffix, thenStatements.size(), elseStatements.size());
          // The first child of the if is highlighted, and applyFix relies on this: it takes the
          // parent of the highlighted element as the If.
          holder.registerProblem(ifStatement.getFirstChild(), PhpBundle.message("inspection.message.if.statement.with.common.parts"), fix);
        }
      }
    };
  }

  private static boolean allPhpDocs(List<PsiElement> elements) {
    return ContainerUtil.and(elements, PhpDocComment.class::isInstance);
  }

  private static Pair<List<PsiElement>, List<PsiElement>> getThenElseStatements(If ifStatement) {
    Else elseBranch = ifStatement.getElseBranch();
    List<PsiElement> thenStatements = getStatements(ifStatement.getStatement());
    List<PsiElement> elseStatements = Collections.emptyList();
    if (elseBranch != null) {
      elseStatements = getStatements(elseBranch.getStatement());
    }
    else {
      // without an else branch, statements following an exiting if act as the else part
      PsiElement lastIfStatement = ContainerUtil.getLastItem(thenStatements);
      if (lastIfStatement instanceof PhpContinue || lastIfStatement instanceof PhpReturn || lastIfStatement instanceof PhpBreak) {
        elseStatements = collectNextSiblingStatements(ifStatement);
        // A bare `return;` is dropped so the rest of the then part can match the following code in
        // full. For example, then {a(); return;} followed by a(); b(); gives then=[a()] and
        // else=[a(), b()], so the prefix is 1. A return with a value is kept and must match.
        if (lastIfStatement instanceof PhpReturn && ((PhpReturn)lastIfStatement).getArgument() == null) {
          thenStatements = thenStatements.subList(0, thenStatements.size() - 1);
        }
      }
    }
    return Pair.create(thenStatements, elseStatements);
  }

  private static List<PsiElement> collectNextSiblingStatements(If statement) {
    List<PsiElement> res = new ArrayList<>();
    PsiElement nextSibling = statement;
    // Walks forward through the siblings, skipping whitespace, to the end of the parent, and keeps
    // only PHP PSI elements as statements.
    while ((nextSibling = PhpPsiUtil.getNextSiblingIgnoreWhitespace(nextSibling, true)) != null) {
      if (nextSibling instanceof PhpPsiElement) res.add(nextSibling);
    }
    return res;
  }

  /**
   * Example: then=2, else=2, prefix=2 gives a collapse. Then=2, else=4, prefix=2 removes a branch.
   * Then=3, else=5, prefix=1, suffix=2 is a plain extract.
   */
  private static LocalQuickFix getFix(int prefixSize, int suffixSize, int thenSize, int elseSize) {
    if (prefixSize == thenSize && prefixSize == elseSize) {
      return PhpExtractCommonPartsQuickFix.COLLAPSE_INSTANCE;
    }
    if (prefixSize == thenSize || prefixSize == elseSize || suffixSize == thenSize || suffixSize == elseSize) {
      return PhpExtractCommonPartsQuickFix.EXTRACT_COMMON_PARTS_REMOVING_BRANCH;
    }
    return PhpExtractCommonPartsQuickFix.EXTRACT_COMMON_PARTS;
  }

  private static int getLongestCommonSuffix(List<PsiElement> thenStatements, List<PsiElement> elseStatements, @Nullable Else elseBranch) {
    // When the else part is the code after an exiting if, no suffix is counted, so that shape can
    // only report a prefix.
    if (elseBranch == null) {
      return 0;
    }
    // The suffix is the common prefix of the reversed lists. It is checked against no condition
    // variables, because statements moved after the if still run after the condition.
    return findLongestCommonPrefix(ContainerUtil.reverse(thenStatements),
                                   ContainerUtil.reverse(elseStatements),
                                   Collections.emptySet());
  }

  private static int getLongestCommonPurePrefix(If ifStatement, List<PsiElement> thenStatements, List<PsiElement> elseStatements) {
    // Names of all variables in the condition, in a case-insensitive set. Prefix statements move
    // before the if, so they would run before the condition; one that may write any of these names
    // must stop the prefix.
    Collection<String> variablesNames = PhpPsiUtil.findChildrenNonStrict(ifStatement.getCondition(), Variable.class)
      .stream().map(PhpNamedElement::getName).collect(Collectors.toCollection(() -> new THashSet<>(CaseInsensitiveStringHashingStrategy.INSTANCE)));

    return findLongestCommonPrefix(thenStatements, elseStatements, variablesNames);
  }

  @NotNull
  private static List<PsiElement> getStatements(PhpPsiElement statement) {
    // Only direct PHP PSI children of the branch body count as statements.
    final List<PsiElement> children = PhpPsiUtil.getChildren(statement, PhpPsiElement.class::isInstance);
    return children;
  }

  /**
   * The three shared instances differ only in their family name; each one runs the same applyFix.
   */
  private abstract static class PhpExtractCommonPartsQuickFix implements LocalQuickFix {

    static final PhpExtractCommonPartsQuickFix COLLAPSE_INSTANCE = new PhpExtractCommonPartsQuickFix() {
      @IntentionFamilyName
      @NotNull
      @Override
      public String getFamilyName() {
        return PhpBundle.message("intention.family.name.collapse.if.statement");
      }
    };
    static final PhpExtractCommonPartsQuickFix EXTRACT_COMMON_PARTS_REMOVING_BRANCH = new PhpExtractCommonPartsQuickFix() {
      @IntentionFamilyName
      @NotNull
      @Override
      public String getFamilyName() {
        return PhpBundle.message("intention.family.name.extract.common.parts.with.removing.branch");
      }
    };
    static final PhpExtractCommonPartsQuickFix EXTRACT_COMMON_PARTS = new PhpExtractCommonPartsQuickFix() {
      @IntentionFamilyName
      @NotNull
      @Override
      public String getFamilyName() {
        return PhpBundle.message("intention.family.name.extract.common.parts");
      }
    };

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      If ifStatement = (If)descriptor.getStartElement().getParent();
      Pair<List<PsiElement>, List<PsiElement>> pair = getThenElseStatements(ifStatement);
      List<PsiElement> thenStatements = pair.first;
      List<PsiElement> elseStatements = pair.second;

      int longestCommonPrefix = getLongestCommonPurePrefix(ifStatement, thenStatements, elseStatements);
      Else elseBranch = ifStatement.getElseBranch();
      int longestCommonSuffix = getLongestCommonSuffix(thenStatements, elseStatements, elseBranch);
      // Clamps the suffix so it cannot overlap the prefix in the shorter list. For example,
      // then=[a,b] and else=[a,b] give prefix 2 and suffix 2, which clamps to min(2,2)-2=0.
      longestCommonSuffix = Math.min(longestCommonSuffix, Math.min(thenStatements.size(), elseStatements.size()) - longestCommonPrefix);
      if (longestCommonPrefix > 0) {
        moveStatements(ifStatement, thenStatements.subList(0, longestCommonPrefix), true);
      }
      // If the prefix already covered the whole then list, those statements were moved up, so
      // nothing is moved down.
      if (longestCommonSuffix > 0 && (longestCommonPrefix <= 0 || longestCommonPrefix != thenStatements.size())) {
        moveStatements(ifStatement, thenStatements.subList(thenStatements.size() - longestCommonSuffix, thenStatements.size()), false);
      }

      // Moving inserts copies, so the originals must still be deleted from both lists by the same
      // prefix and suffix indexes.
      deleteStatements(thenStatements, longestCommonPrefix, longestCommonSuffix);
      deleteStatements(elseStatements, longestCommonPrefix, longestCommonSuffix);
      // Re-reads the branch bodies after the deletions to decide what remains.
      boolean emptyThen = getStatements(ifStatement.getStatement()).isEmpty();
      boolean emptyElse = elseBranch != null && getStatements(elseBranch.getStatement()).isEmpty();
      if (emptyThen && (emptyElse || elseBranch == null)) {
        ifStatement.delete();
      }
      else if (emptyElse) {
        elseBranch.delete();
      }
      else if (emptyThen) {
        // An empty then with a non-empty else is flipped, so the remaining code ends up in the
        // then branch.
        PhpInvertIfIntention.flipIfElse(project, ifStatement);
      }
    }

    private static void moveStatements(If ifStatement, List<PsiElement> statements, boolean up) {
      PsiElement anchor = ifStatement;
      // Going up, statements are taken in reverse, and each is added before the copy just
      // inserted, which keeps their order. For [a,b], b goes before the if and then a goes before
      // b. Going down, each is added after the previous copy.
      for (PsiElement statement : up ? ContainerUtil.reverse(statements) : statements) {
        PsiElement parent = anchor.getParent();
        if (up) {
          anchor = parent.addBefore(statement, anchor);
        }
        else {
          anchor = parent.addAfter(statement, anchor);
        }
      }
    }

    private static void deleteStatements(List<PsiElement> thenStatements, int longestCommonPrefix, int longestCommonSuffix) {
      for (int i = 0; i < thenStatements.size(); i++) {
        // An index is in the suffix when size - i <= suffix. With size 4 and suffix 1, only i=3
        // matches.
        if (i < longestCommonPrefix || thenStatements.size() - i <= longestCommonSuffix) {
          thenStatements.get(i).delete();
        }
      }
    }
  }

  private static int findLongestCommonPrefix(List<PsiElement> first, List<PsiElement> other, Collection<String> variablesNames) {
    int i = 0;
    // Compares the lists pair by pair from the start and stops at the first HTML element, the
    // first non-equivalent pair, or a statement that may change a condition variable. Only the
    // first element is checked, since it is equivalent to the second.
    while (i < Math.min(first.size(), other.size()) &&
           // we don't want to move html elements
           !PhpPsiUtil.isOfType(first.get(i), PhpElementTypes.HTML) && !PhpPsiUtil.isOfType(other.get(i), PhpElementTypes.HTML) &&
           PsiEquivalenceUtil.areElementsEquivalent(first.get(i), other.get(i), (o1, o2) -> 0, null, null, true) &&
           !possibleConditionVariableChange(first.get(i), variablesNames)) {
      i++;
    }
    return i;
  }

  private static boolean possibleConditionVariableChange(PsiElement first, Collection<String> variablesNames) {
    // True when any variable inside the element has a name in the set and may be written there.
    return ContainerUtil.exists(PhpPsiUtil.findChildrenNonStrict(first, Variable.class),
                          variable -> variablesNames.contains(variable.getName()) && possibleVariableChange(variable));
  }

  private static boolean possibleVariableChange(final PsiElement v) {
    // Direct writes and by-reference arguments count as changes.
    if (VariableImpl.isLocalWriteAccess(v) || PhpCodeInsightUtil.isPassByRefParameter(v, true)) return true;

    PsiElement parent = v.getParent();
    // A variable used as the base of a field reference or array access counts when that whole
    // expression may change, so $a->b = 1 and $a[0] = 1 both change $a.
    if ((parent instanceof FieldReference && ((FieldReference)parent).getClassReference() == v ||
         parent instanceof ArrayAccessExpression && ((ArrayAccessExpression)parent).getValue() == v) &&
        possibleVariableChange(parent)) {
      return true;
    }

    // The variable counts when it is the receiver of the nearest enclosing call or one of its
    // direct arguments, and that call may have side effects.
    FunctionReference functionCall = (FunctionReference)PhpPsiUtil.getParentByCondition(v, FunctionReference.INSTANCEOF);
    return functionCall != null &&
           (functionCall instanceof MethodReference && ((MethodReference)functionCall).getClassReference() == v ||
            ArrayUtil.indexOfIdentity(functionCall.getParameters(), v) >= 0) &&
           PhpSideEffectDetector.canContainSideEffect(functionCall, true, false);
  }
}
