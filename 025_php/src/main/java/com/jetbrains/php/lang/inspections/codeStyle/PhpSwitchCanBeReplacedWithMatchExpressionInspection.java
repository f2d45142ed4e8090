/*
 * Reports a PHP switch that can become a PHP 8 match expression, and offers a quick fix that does
 * the rewrite. A switch qualifies when every branch holds exactly one statement of the same kind:
 * an assignment to one variable or field, a return, an echo, a print or a throw. The visitor gets
 * the branches from the switch-to-if intention's collectBranches and splits each body with
 * destructureStatement into a kept prefix and an arm value. The fix collects the branches again,
 * builds the match text, puts the first branch's prefix in front and replaces the switch. It can
 * then fold a preceding plain assignment to the same variable into a new default arm.
 */
package com.jetbrains.php.lang.inspections.codeStyle;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.controlFlow.PhpSideEffectDetector;
import com.jetbrains.php.lang.intentions.PhpReplaceSwitchWithIfIntention;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.PhpEchoStatement;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpMatchExpression;
import com.jetbrains.php.lang.psi.elements.PhpPrintExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpSwitch;
import com.jetbrains.php.lang.psi.elements.PhpThrowExpression;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpSwitchCanBeReplacedWithMatchExpressionInspection extends PhpInspection {
	@Override
	public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
		return new PhpElementVisitor() {
			@Override
			public void visitPhpSwitch(PhpSwitch switchStatement) {
				// Without a parsed argument there is no subject for the match, so nothing is
				// reported.
				PsiElement argument = switchStatement.getArgument();
				if (argument == null) {
					return;
				}

				List<PhpReplaceSwitchWithIfIntention.SwitchStatementBranch> branches =
						PhpReplaceSwitchWithIfIntention.collectBranches(holder.getProject(), switchStatement);
				if (branches.isEmpty()) {
					return;
				}

				// The first branch's single statement is the pattern that every other branch must
				// follow.
				PhpReplaceSwitchWithIfIntention.SwitchStatementBranch firstBranch = branches.get(0);
				List<PsiElement> firstCaseBodyStatements = firstBranch.getBodyStatements();
				if (firstCaseBodyStatements.size() != 1) {
					return;
				}

				// The element is null when the statement is not a supported kind, and then the
				// switch is not reported.
				PsiElement firstCaseLeftHandSide = destructureStatement(firstCaseBodyStatements.get(0)).first;
				if (firstCaseLeftHandSide == null) {
					return;
				}

				// A match with no default arm throws UnhandledMatchError for unmatched values,
				// where the switch would do nothing. So return, echo, print and throw are only
				// reported when the switch has a default branch.
				if (isDefaultCaseNeededForProperExtraction(firstCaseLeftHandSide) && switchStatement.getDefaultCase() == null) {
					return;
				}

				for (PhpReplaceSwitchWithIfIntention.SwitchStatementBranch branch : branches) {
					// A branch with no statements, or with more than one, stops the check without
					// a report.
					if (!branch.hasStatements()) {
						return;
					}

					List<PsiElement> bodyStatements = branch.getBodyStatements();
					if (bodyStatements.size() != 1) {
						return;
					}

					PsiElement leftHandSide = destructureStatement(bodyStatements.get(0)).first;
					if (leftHandSide == null) {
						return;
					}

					// Exact classes are compared, so a plain assignment and a compound one do not
					// match. A throwing default is the one exception: cases returning values with
					// default: throw new E(); become default => throw new E().
					if (leftHandSide.getClass() != firstCaseLeftHandSide.getClass() &&
						!(branch.isDefault() && leftHandSide instanceof PhpThrowExpression)) {
						return;
					}

					// Assignments must also target the same variable or field and use the same
					// operator.
					if (leftHandSide instanceof AssignmentExpression && !isHomogeneousAssignments(firstCaseLeftHandSide, leftHandSide)) {
						return;
					}
				}

				holder.registerProblem(switchStatement.getFirstChild(), PhpBundle.message("inspection.message.switch.can.be.replaced.with.match"),
									   PhpReplaceSwitchWithMatchExpressionFix.INSTANCE);
			}
		};
	}

	/**
	 * Compound assignments with different operators, such as += and -=, fail first. Field targets
	 * match by full text, so $this->a only matches $this->a. Variable targets match by name. A
	 * field mixed with a variable, or any other pair, gives false.
	 */
	private static boolean isHomogeneousAssignments(PsiElement patternAssignment, PsiElement assignment) {
		if (patternAssignment instanceof SelfAssignmentExpression &&
			assignment instanceof SelfAssignmentExpression &&
			((SelfAssignmentExpression)patternAssignment).getOperationType() != ((SelfAssignmentExpression)assignment).getOperationType()) {
			return false;
		} else if (patternAssignment instanceof AssignmentExpression && assignment instanceof AssignmentExpression) {
			PhpPsiElement patternVariable = ((AssignmentExpression)patternAssignment).getVariable();
			PhpPsiElement variable = ((AssignmentExpression)assignment).getVariable();

			if (patternVariable instanceof FieldReference && variable instanceof FieldReference) {
				return StringUtil.equals(variable.getText(), patternVariable.getText());
			}

			return patternVariable instanceof Variable && variable instanceof Variable && ((Variable)variable).getName().equals(((Variable)patternVariable).getName());
		}
		return false;
	}

	/**
	 * These are the statement kinds for which the visitor requires the switch to have a default
	 * branch.
	 */
	private static boolean isDefaultCaseNeededForProperExtraction(PsiElement firstCaseLeftHandSide) {
		return firstCaseLeftHandSide instanceof PhpReturn ||
			   firstCaseLeftHandSide instanceof PhpEchoStatement ||
			   firstCaseLeftHandSide instanceof PhpPrintExpression ||
			   firstCaseLeftHandSide instanceof PhpThrowExpression;
	}

	/**
	 * Returns the element whose prefix is kept before match, plus the expression that becomes the
	 * arm value; Pair.empty() means the statement is unsupported. Assignments, throw and print are
	 * read from the statement's first child, while return and echo are the statement itself.
	 */
	private static @NotNull Pair<@Nullable PsiElement, @Nullable PhpExpression> destructureStatement(@NotNull PsiElement statement) {
		PsiElement firstChild = statement.getFirstChild();
		if (firstChild instanceof AssignmentExpression) {
			// ??= and by-reference assignments are rejected, so such branches block both the
			// report and the fix.
			if (isNullCoalesceAssignment(firstChild) || PhpWorkaroundUtil.isAssignByReference((AssignmentExpression)firstChild)) {
				return Pair.empty();
			}

			PsiElement variable = ((AssignmentExpression)firstChild).getVariable();
			// Only a simple variable or a field reference is kept; any other assignment target
			// gives null.
			variable = variable instanceof Variable ? variable : ObjectUtils.tryCast(variable, FieldReference.class);
			if (variable == null) {
				return Pair.empty();
			}

			PhpExpression value = ObjectUtils.tryCast(((AssignmentExpression)firstChild).getValue(), PhpExpression.class);
			if (value == null) {
				return Pair.empty();
			}
			return Pair.create(firstChild, value);
		} else if (statement instanceof PhpReturn) {
			PhpExpression argument = ObjectUtils.tryCast(((PhpReturn)statement).getArgument(), PhpExpression.class);
			if (argument == null) {
				return Pair.empty();
			}

			return Pair.create(statement, argument);
		} else if (firstChild instanceof PhpThrowExpression) {
			PhpExpression argument = ObjectUtils.tryCast(((PhpThrowExpression)firstChild).getArgument(), PhpExpression.class);
			if (argument == null) {
				return Pair.empty();
			}

			return Pair.create(firstChild, argument);
		} else if (statement instanceof PhpEchoStatement) {
			PhpExpression argument = ObjectUtils.tryCast(ArrayUtil.getFirstElement(((PhpEchoStatement)statement).getArguments()), PhpExpression.class);
			// An echo with several arguments, such as echo $a, $b;, is rejected because an arm
			// holds one expression.
			if (argument == null || ((PhpEchoStatement)statement).getArguments().length != 1) {
				return Pair.empty();
			}

			return Pair.create(statement, argument);
		} else if (firstChild instanceof PhpPrintExpression) {
			PhpExpression argument = ObjectUtils.tryCast(((PhpPrintExpression)firstChild).getArgument(), PhpExpression.class);
			if (argument == null) {
				return Pair.empty();
			}

			return Pair.create(firstChild, argument);
		}

		return Pair.empty();
	}

	/**
	 * Only the ??= operator counts; other compound assignments pass.
	 */
	private static boolean isNullCoalesceAssignment(@NotNull PsiElement expr) {
		return expr instanceof SelfAssignmentExpression && ((SelfAssignmentExpression)expr).getOperationType() == PhpTokenTypes.opCOALESCE_ASGN;
	}

	@Override
	protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
		// match expressions exist only from PHP 8.0, so the inspection is limited to that level
		// and above.
		return PhpLanguageLevel.PHP800;
	}

	private static class PhpReplaceSwitchWithMatchExpressionFix implements LocalQuickFix {
		private static final LocalQuickFix INSTANCE = new PhpReplaceSwitchWithMatchExpressionFix();

		@Override
		public @IntentionFamilyName
		@NotNull String getFamilyName() {
			return PhpBundle.message("intention.family.name.replace.switch.with.match.expression");
		}

		@Override
		public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
			// The problem was registered on the switch's first child, so the switch is found by
			// walking up the parents.
			PhpSwitch switchStatement = PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), PhpSwitch.INSTANCEOF);
			assert switchStatement != null;

			// Branches are collected again from the current tree; an empty list, or a branch with
			// no arm value, aborts with no changes.
			List<PhpReplaceSwitchWithIfIntention.SwitchStatementBranch> branches =
					PhpReplaceSwitchWithIfIntention.collectBranches(project, switchStatement);
			if (branches.isEmpty()) {
				return;
			}

			String matchText = getMatchExpressionText(switchStatement, branches);
			if (matchText == null) {
				return;
			}

			List<PsiElement> bodyStatements = branches.get(0).getBodyStatements();
			if (bodyStatements.isEmpty()) {
				return;
			}

			// The prefix comes from the first branch alone, relying on the visitor's check that
			// all branches share it. A switch of returns becomes return
			// match($a){1=>'x',default=>'y',};.
			String leftHandSideText = getLeftHandSideText(destructureStatement(bodyStatements.get(0)).first);
			if (leftHandSideText == null) {
				return;
			}

			PsiElement newStatement = switchStatement.replace(PhpPsiElementFactory.createStatement(project, leftHandSideText + matchText));
			// The element returned by replace is the one passed on, since it is the statement now
			// in the tree.
			tryMoveOuterAssignmentToDefaultArm(newStatement);
		}

		/**
		 * // previous statement, which would be deleted
		 * $x = <expr>;
		 * <br/>
		 * // matchStatement now
		 * $x = match(expr) {
		 *      default => expr // <-- it would be moved here
		 * };
		 */
		private static void tryMoveOuterAssignmentToDefaultArm(@NotNull PsiElement statement) {
			// Continues only for a plain = assignment whose match has no default arm and whose
			// target is a simple variable.
			AssignmentExpression expression = (AssignmentExpression)PhpPsiUtil.getChildByCondition(statement, AssignmentExpression.INSTANCEOF);
			if (expression == null || expression instanceof SelfAssignmentExpression) {
				return;
			}

			PhpMatchExpression matchExpression = (PhpMatchExpression)PhpPsiUtil.getChildByCondition(expression, PhpMatchExpression.class::isInstance);
			assert matchExpression != null;
			if (matchExpression.getDefaultMatchArm() != null) {
				return;
			}

			PsiElement variable = expression.getVariable();
			if (!(variable instanceof Variable)) {
				return;
			}

			// The nearest earlier statement must be a plain assignment to the same variable name.
			// Its value must have no possible side effects, because after it is deleted that value
			// is only evaluated for unmatched subjects.
			PsiElement prevStatement = PhpPsiUtil.getPrevSiblingByCondition(statement, Statement.INSTANCEOF);
			AssignmentExpression prevExpression = (AssignmentExpression)PhpPsiUtil.getChildByCondition(prevStatement, AssignmentExpression.INSTANCEOF);
			if (prevExpression == null || prevExpression instanceof SelfAssignmentExpression) {
				return;
			}

			PhpPsiElement variableToMove = prevExpression.getVariable();
			if (!(variableToMove instanceof Variable) || !PhpLangUtil.equalsVariableNames(((Variable)variable).getName(), variableToMove.getName())) {
				return;
			}

			PhpPsiElement value = prevExpression.getValue();
			if (value == null || PhpSideEffectDetector.canContainSideEffect(value)) {
				return;
			}

			// The arm is parsed from a throwaway match text and appended, then the earlier
			// statement is deleted. For example, $x = 0; $x = match($a){1=>5,}; becomes $x =
			// match($a){1=>5, default => 0};.
			PhpAnnotatorVisitor.PhpAddDefaultMatchArmQuickFix.appendDefaultMatchArmWithText(expression.getProject(),
																							matchExpression,
																							"match (1) { default => " + value.getText() + "}");
			prevStatement.delete();
		}

		/**
		 * A variable gives '$' plus its name plus the operator, such as $total+=, and a field
		 * gives its text plus the operator, such as $this->x=. Anything else gives its first
		 * child's text and a space, such as return or echo.
		 */
		private static @Nullable String getLeftHandSideText(@Nullable PsiElement element) {
			if (element == null) {
				return null;
			}

			if (element instanceof AssignmentExpression) {
				PsiElement variable = ((AssignmentExpression)element).getVariable();
				// todo is there a FieldReference in $this.items[], too?
				if (variable instanceof Variable) {
					return '$' + ((Variable)variable).getName() + getAssignOpText(element);
				} else if (variable instanceof FieldReference) {
					return variable.getText() + getAssignOpText(element);
				}
			}

			return element.getFirstChild().getText() + ' ';
		}

		/**
		 * Gives a compound operator's text, such as .=, and falls back to = for plain assignments
		 * or when no operator element exists.
		 */
		private static String getAssignOpText(@NotNull PsiElement element) {
			if (element instanceof SelfAssignmentExpression) {
				PsiElement op = ((SelfAssignmentExpression)element).getOperation();
				if (op != null) {
					return op.getText();
				}
			}
			return "=";
		}

		/**
		 * Builds match(<arg>){<cases>=><value>,...}; with each branch's case values joined by
		 * commas. So a branch with case values 1 and 2 yields 1,2=>'a'. Returns null if any branch
		 * lacks an arm value.
		 */
		private static @Nullable String getMatchExpressionText(PhpSwitch switchStatement,
															   List<PhpReplaceSwitchWithIfIntention.SwitchStatementBranch> branches) {
			PsiElement argument = switchStatement.getArgument();
			assert argument != null;

			StringBuilder matchBuilder = new StringBuilder("match(" + argument.getText() + "){");
			// When every branch throws, the prefix is already throw, so arms hold bare exception
			// expressions. Otherwise only a throwing default arm gets throw written into it, since
			// the prefix belongs to the other branches.
			boolean allThrows = ContainerUtil.all(branches, b -> destructureStatement(b.getBodyStatements().get(0)).first instanceof PhpThrowExpression);
			for (PhpReplaceSwitchWithIfIntention.SwitchStatementBranch branch : branches) {
				var destructuredStatement = destructureStatement(branch.getBodyStatements().get(0));
				PhpExpression expression = destructuredStatement.second;
				if (expression == null) {
					return null;
				}

				if (branch.isDefault()) {
					matchBuilder.append("default");
				} else {
					matchBuilder.append(StringUtil.join(branch.getCaseValues(), ","));
				}

				matchBuilder.append("=>");
				if (!allThrows && branch.isDefault() && destructuredStatement.first instanceof PhpThrowExpression) {
					matchBuilder.append("throw ");
				}
				matchBuilder.append(expression.getText());
				matchBuilder.append(",");
			}

			matchBuilder.append("};");

			return matchBuilder.toString();
		}
	}
}
