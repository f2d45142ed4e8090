/*
 * Inlines a PHP local variable. It starts from the variable at the caret and walks the control
 * flow back to the single write that reaches it, then copies that assignment's right-hand value
 * into the reads that follow. invoke gathers the candidate reads with
 * getFollowingVariableReadAccess and drops those that fail isPossibleToInline or are reached by
 * more than one write. It may then ask, through a dialog, whether to inline only the current use.
 * Reads inside double-quoted or heredoc strings are grouped by literal and rebuilt as text by
 * replaceVariableInString, while other reads are swapped for the value element, all inside one
 * command and write action.
 */
package com.jetbrains.php.refactoring.inline;

import com.intellij.codeInsight.TargetElementUtil;
import com.intellij.codeInsight.highlighting.HighlightManager;
import com.intellij.featureStatistics.FeatureUsageTracker;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.openapi.editor.ex.EditorSettingsExternalizable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.refactoring.PhpRefactoringErrorException;
import com.jetbrains.php.refactoring.PhpRefactoringSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Action handler for inlining a PHP variable. canInlineElement decides whether the action applies,
 * and inlineElement runs the refactoring and turns a PhpRefactoringErrorException into an error
 * hint.
 */
public class PhpInlineVariableHandler extends PhpInlineActionHandler {

    /**
     * Passed as the help topic of the error hint and as the feature id reported to
     * FeatureUsageTracker.
     */
    public static final String REFACTORING_HELP_ID = "refactoring.inlineVariable";
    public static final String FEATURE_ID = "refactoring.inlineVariable";

    /**
     * True only when the literal's last child is the closing double-quote token, so an
     * unterminated string is never chosen for rewriting.
     */
    private static boolean isClosedDoubleQuotedString(@NotNull StringLiteralExpression stringLiteralExpression) {
        PsiElement lastChild = stringLiteralExpression.getLastChild();
        return PhpPsiUtil.isOfType(lastChild, PhpTokenTypes.chRDOUBLE_QUOTE);
    }

    /**
     * Same test for a heredoc, which must end with its end token.
     */
    private static boolean isClosedHeredoc(@NotNull StringLiteralExpression stringLiteralExpression) {
        PsiElement lastChild = stringLiteralExpression.getLastChild();
        return PhpPsiUtil.isOfType(lastChild, PhpTokenTypes.HEREDOC_END);
    }

    /**
     * A Variable is accepted only when canReadName holds, while any Parameter is accepted as it
     * is.
     */
    public boolean canInlineElement(PsiElement element) {
        return element instanceof Variable && ((Variable)element).canReadName() ||
               element instanceof Parameter;
    }

    /**
     * The usage is recorded before invoke runs, so it is counted even when invoke throws. A
     * PhpRefactoringErrorException is shown as a hint at the editor instead of being propagated.
     * The element argument is not read, because invoke finds its target from the caret.
     */
    public void inlineElement(@NotNull Project project, @NotNull Editor editor, @NotNull PsiElement element) {
        try {
            FeatureUsageTracker.getInstance().triggerFeatureUsed(REFACTORING_HELP_ID);
            invoke(project, editor);
        }
        catch (PhpRefactoringErrorException e) {
            CommonRefactoringUtil.showErrorHint(project, editor, RefactoringBundle.getCannotRefactorMessage(e.getMessage()), PhpBundle.message("dialog.title.inline.variable"), REFACTORING_HELP_ID);
        }
    }

    /**
     * Only a reference at the caret that is itself a Variable is accepted. Scrolling to the caret
     * is skipped in unit test mode.
     */
    public static void invoke(@NotNull Project project, @NotNull Editor editor) throws PhpRefactoringErrorException {
        PsiReference psiReference = TargetElementUtil.findReference(editor);
        if (!(psiReference instanceof Variable)) {
            throw new PhpRefactoringErrorException(PhpBundle.message("refactoring.inline.cannot.find.variable.to.inline"));
        }
        if (!ApplicationManager.getApplication().isUnitTestMode()) {
            editor.getScrollingModel().scrollToCaret(ScrollType.MAKE_VISIBLE);
        }
        invoke(project, editor, (Variable)psiReference);
    }

    /**
     * The editor may be null, in which case no highlighting or dialog is shown. The method returns
     * silently for an empty name or a variable with no control-flow instruction. It throws
     * PhpRefactoringErrorException when the value cannot be found or no usable read remains.
     */
    public static void invoke(@NotNull final Project project, @Nullable final Editor editor, @NotNull final Variable variable) throws PhpRefactoringErrorException {
        final CharSequence variableName = variable.getNameCS();
        if (variableName.length() == 0) {
            return;
        }

        // The access instruction links the PSI variable to the control-flow graph. Without it
        // there is nothing to trace, so the refactoring does nothing.
        PhpAccessVariableInstruction accessVariableInstruction = PhpControlFlowUtil.getAccessInstruction(variable, PhpAccessVariableInstruction.class);
        if (accessVariableInstruction == null) {
            return;
        }

        // Exactly one write must reach the access. An empty result means no write was found or
        // some path reached the entry point without a write. Two or more results come from, for
        // example, separate writes in both branches of an if.
        List<PhpAccessVariableInstruction> latestWriteAccesses = getLatestVariableWriteAccess(accessVariableInstruction);
        if (latestWriteAccesses.size() != 1) {
            throw new PhpRefactoringErrorException(RefactoringBundle.message("variable.has.no.dominating.definition"));
        }

        PhpAccessVariableInstruction latestWriteAccess = latestWriteAccesses.get(0);
        //AssignmentExpression whose value is inlined
        final Ref<AssignmentExpression> initializerRef = new Ref<>();
        // Holds the expression that is copied into each read. The write-action lambda below reads
        // it after the checks.
        final Ref<PsiElement> valueRef = new Ref<>();
        final PhpPsiElement writeVariable = latestWriteAccess.getAnchor();
        PsiElement parent = writeVariable.getParent();
        PhpAccessInstruction.Access writeAccess = latestWriteAccess.getAccess();
        // Only a plain write that is part of an assignment gives a single value to copy. Reference
        // and read-write accesses, and compound assignments such as +=, are rejected.
        if (writeAccess.isReadRef() || writeAccess.isReadWrite() || writeAccess.isWriteRef() || !(parent instanceof AssignmentExpression) ||
            parent instanceof SelfAssignmentExpression) {
            throw new PhpRefactoringErrorException(PhpBundle.message("refactoring.inline.variable.cannot.extract.value", variableName));
        }
        // A multi-assignment passes the instanceof test above but does not give one value for this
        // variable, so it is rejected separately.
        if (PhpElementTypes.MULTIASSIGNMENT_EXPRESSION == parent.getNode().getElementType()) {
            throw new PhpRefactoringErrorException(PhpBundle.message("refactoring.inline.variable.cannot.extract.value", variableName));
        }
        valueRef.set(((AssignmentExpression)parent).getValue());
        initializerRef.set((AssignmentExpression)parent);


        // Rejected when the assignment has no value element.
        if (valueRef.isNull()) {
            throw new PhpRefactoringErrorException(PhpBundle.message("refactoring.inline.variable.cannot.extract.value", variableName));
        }
        // Reads are collected forward from the write until the variable is written again. The
        // count before filtering is kept so that the assignment is deleted only when no read was
        // dropped, because a dropped read would otherwise lose its value.
        final List<PhpAccessVariableInstruction> followingReadAccesses = getFollowingVariableReadAccess(latestWriteAccess);
        int readAccessSizeBeforeFiltering = followingReadAccesses.size();
        // Walks backwards so that removing by index does not shift the entries still to be
        // checked. A read is kept only if it is not a read-write, the value may be placed there
        // and exactly one write reaches it.
        for (int i = followingReadAccesses.size() - 1; i >= 0; i--) {
            PhpAccessVariableInstruction readAccess = followingReadAccesses.get(i);
            // The value is unparenthesized so that the type checks in isPossibleToInline see the
            // inner expression.
            if (readAccess.getAccess().isReadWrite() || !isPossibleToInline(readAccess, PhpPsiUtil.unparenthesize(valueRef.get()))) {
                followingReadAccesses.remove(i);
            }
            else {
                // A read can also be reached by another write. In $a = 1; if ($c) { $a = 2; } echo
                // $a; the forward walk stops at $a = 2 on one branch but still reaches echo $a on
                // the other, where two writes are found, so that read is dropped.
                List<PhpAccessVariableInstruction> writeAccesses = getLatestVariableWriteAccess(readAccess);
                if (writeAccesses.size() != 1) {
                    followingReadAccesses.remove(i);
                }
            }
        }
        // When invoked on the assignment target, any surviving read is enough. When invoked on a
        // read, that read itself must have survived the filtering.
        if (accessVariableInstruction == latestWriteAccess) {
            if (followingReadAccesses.size() == 0) {
                throw new PhpRefactoringErrorException(PhpBundle.message("refactoring.inline.variable.no.occurrences"));
            }
        }
        else {
            if (!followingReadAccesses.contains(accessVariableInstruction)) {
                throw new PhpRefactoringErrorException(PhpBundle.message("refactoring.inline.variable.no.occurrences", variableName));
            }
        }

        final HighlightManager highlightManager = HighlightManager.getInstance(project);
        PhpScopeHolder scopeHolder = PhpPsiUtil.getScopeHolder(variable);
        // The assignment may be removed only when there is a scope holder, the variable is not
        // referenced, and every collected read will be replaced.
        boolean deleteInitializer = scopeHolder != null && !isReferenced(scopeHolder, latestWriteAccess) &&
                                    readAccessSizeBeforeFiltering == followingReadAccesses.size();

        if (editorIsAvailable(editor)) {
            // The write and the reads are highlighted before any dialog, so the user sees what
            // will change.
            highlightManager.addOccurrenceHighlights(editor, new PsiElement[]{latestWriteAccess.getAnchor()}, EditorColors.WRITE_SEARCH_RESULT_ATTRIBUTES, true, null);

            // The array is typed Variable[], which holds because isPossibleToInline rejects every
            // anchor that is not a Variable.
            PsiElement[] occurrences = new Variable[followingReadAccesses.size()];
            for (int i = 0; i < followingReadAccesses.size(); i++) {
                occurrences[i] = followingReadAccesses.get(i).getAnchor();
            }
            highlightManager.addOccurrenceHighlights(editor, occurrences, EditorColors.SEARCH_RESULT_ATTRIBUTES, true, null);
            boolean invokedOnReference = followingReadAccesses.contains(accessVariableInstruction);
            // The dialog appears only when invoked on a read with the setting on and when more
            // than this one edit would happen, meaning several reads or deletion of the
            // assignment. With one read and the assignment kept, the variable is inlined at once.
            boolean hasOccurrencesToReplace = deleteInitializer || occurrences.length > 1;
            if (invokedOnReference && EditorSettingsExternalizable.getInstance().isShowInlineLocalDialog() && hasOccurrencesToReplace) {
                PhpInlineVariableDialog dialog = new PhpInlineVariableDialog(project, variable, occurrences.length);
                // On cancel nothing is changed. The highlights stay and the status bar tells how
                // to clear them.
                if (!dialog.showAndGet()) {
                    showAdviseToRemoveHighlighting(project);
                    return;
                }
                // Inlining only this use keeps the assignment, because the other reads still need
                // the variable.
                if (dialog.isInlineThis()) {
                    replaceInstructionsWithOnlyCurrent(accessVariableInstruction, followingReadAccesses);
                    deleteInitializer = false;
                }
            }
        }
        else if (ApplicationManager.getApplication().isUnitTestMode() && PhpRefactoringSettings.getInstance().INLINE_LOCAL_THIS) {
            replaceInstructionsWithOnlyCurrent(accessVariableInstruction, followingReadAccesses);
            deleteInitializer = false;
        }

        // A read inside a string literal cannot be swapped for an element, so such reads are moved
        // out, grouped by their literal, and each literal is rebuilt once. The backward loop keeps
        // removal by index correct.
        final MultiMap<StringLiteralExpression, Variable> variablesInString = new MultiMap<>();
        for (int i = followingReadAccesses.size() - 1; i >= 0; i--) {
            PhpAccessVariableInstruction readAccess = followingReadAccesses.get(i);
            PhpPsiElement anchor = readAccess.getAnchor();
            StringLiteralExpression stringParent = PhpPsiUtil.getParentByCondition(anchor, StringLiteralExpression.INSTANCEOF);
            if (stringParent != null) {
                followingReadAccesses.remove(i);
                variablesInString.putValue(stringParent, (Variable)anchor);
            }
        }

        // Plain reads fill the first slots in list order, and the rebuilt literals follow.
        final PsiElement[] replacedOccurrences = new PsiElement[followingReadAccesses.size() + variablesInString.size()];
        final boolean finalDeleteInitializer = deleteInitializer;
        // All edits run in one command inside a write action, so they undo as a single step named
        // after the variable.
        CommandProcessor.getInstance().executeCommand(project, () -> ApplicationManager.getApplication().runWriteAction(() -> {
            int index;
            for (index = 0; index < followingReadAccesses.size(); index++) {
                PhpAccessVariableInstruction readAccess = followingReadAccesses.get(index);
                PhpPsiElement anchor = readAccess.getAnchor();
                PsiElement expression = valueRef.get();
                // For $a = new A(); $a->test(); the read becomes (new A())->test(), so that the
                // member access applies to the created object.
                if (isNecessaryToParenthesize(anchor, expression)) {
                    final String parenthesizedText = "(" + expression.getText() + ")";
                    final ParenthesizedExpression newElement =
                            PhpPsiElementFactory.createPhpPsiFromText(project, ParenthesizedExpression.class, parenthesizedText);
                    replacedOccurrences[index] = PhpCodeEditUtil.replace(anchor, newElement);
                }
                else {
                    replacedOccurrences[index] = PhpCodeEditUtil.replace(anchor, expression);
                }
            }

            for (StringLiteralExpression literalExpression : variablesInString.keySet()) {
                // index carries on from where the plain reads stopped.
                replacedOccurrences[index++] = replaceVariableInString(literalExpression, variablesInString.get(literalExpression), valueRef.get());
            }

            // The assignment is deleted last, after every read has received its value.
            if (finalDeleteInitializer) {
                deleteExpression(initializerRef.get());
            }
        }), RefactoringBundle.message("inline.command", variableName), null);

        // The inserted results are highlighted so the user can see every change.
        if (editorIsAvailable(editor)) {
            highlightManager.addOccurrenceHighlights(editor, replacedOccurrences, EditorColors.SEARCH_RESULT_ATTRIBUTES, true, null);
            showAdviseToRemoveHighlighting(project);
        }
    }

    /**
     * Returns true when the write itself is by reference. In a Function scope with a readable
     * name, it also returns true when the variable is captured by reference in a use list, is a
     * pass-by-reference parameter, or has a preceding reference access while the scope holds any
     * reference write. Every other case, including scopes that are not functions, gives false.
     */
    private static boolean isReferenced(@NotNull PhpScopeHolder scopeHolder,
                                        @NotNull PhpAccessVariableInstruction accessInstruction) {
        if (accessInstruction.getAccess().isWriteRef()) {
            return true;
        }

        Function function = ObjectUtils.tryCast(scopeHolder, Function.class);
        Variable variable = ObjectUtils.tryCast(accessInstruction.getAnchor(), Variable.class);
        if (function != null && variable != null) {
            if (!variable.canReadName()) {
                return false;
            }

            if (PhpControlFlowUtil.isReferencedInUseList(function, variable) ||
                PhpControlFlowUtil.isPassByRefParameter(variable)) {
                return true;
            }

            if (PhpControlFlowUtil.hasPredecessorWithRefAccess(accessInstruction, variable)) {
                return hasWriteRefInScope(scopeHolder);
            }
        }
        return false;
    }

    /**
     * Scans every instruction of the scope's control flow and returns true if any access, to any
     * variable, is a reference write.
     */
    private static boolean hasWriteRefInScope(@NotNull PhpScopeHolder scopeHolder) {
        return StreamEx.of(scopeHolder.getControlFlow().getInstructions())
                .select(PhpAccessInstruction.class)
                .anyMatch(t -> t.getAccess().isWriteRef());
    }

    /**
     * Afterwards the list holds exactly one entry, the access at the caret.
     */
    private static void replaceInstructionsWithOnlyCurrent(PhpAccessVariableInstruction accessVariableInstruction,
                                                           List<PhpAccessVariableInstruction> followingReadAccesses) {
        followingReadAccesses.clear();
        followingReadAccesses.add(accessVariableInstruction);
    }

    /**
     * Only sets a status-bar message. The highlights added through HighlightManager stay in place.
     */
    private static void showAdviseToRemoveHighlighting(@NotNull Project project) {
        WindowManager.getInstance().getStatusBar(project).setInfo(RefactoringBundle.message("press.escape.to.remove.the.highlighting"));
    }

    /**
     * False in unit test mode even with an editor, so tests skip highlighting and the dialog.
     */
    private static boolean editorIsAvailable(@Nullable Editor editor) {
        return editor != null && !ApplicationManager.getApplication().isUnitTestMode();
    }

    /**
     * Decides by the parent of the read. Reads that are light reads, inside a variable or use
     * list, or inside function or class references are rejected. A member-access parent is allowed
     * only for the receiver, and an array-expression parent only when the value is a variable.
     * Inside a string the read is allowed only under the string rules, and any other parent allows
     * it.
     */
    private static boolean isPossibleToInline(@NotNull PhpAccessVariableInstruction instruction, @NotNull PsiElement value) {
        PhpPsiElement anchor = instruction.getAnchor();
        if (!(anchor instanceof Variable)) {
            return false;
        }
        if (instruction.getAccess().isLightRead()) {
            return false;
        }
        PsiElement variableParent = anchor.getParent();
        if (variableParent instanceof Variable || variableParent instanceof PhpUseList) {
            return false;
        }
        // Looked up here but consulted only when the parent is none of the reference or assignment
        // kinds handled next.
        PsiElement parentString = PhpPsiUtil.getParentByCondition(variableParent, false, StringLiteralExpression.INSTANCEOF);
        if (variableParent instanceof MemberReference) {
            // The read must be the receiver, as in $a->foo(), not a name part such as $x->$a. A
            // string literal value is refused as a receiver.
            if (((MemberReference)variableParent).getClassReference() != anchor || value instanceof StringLiteralExpression) {
                return false;
            }
        }
        else if (variableParent instanceof FunctionReference) {
            return false;
        }
        else if (variableParent instanceof ClassReference) {
            return false;
        }
        else if (variableParent instanceof AssignmentExpression) {
            // As part of an assignment the read may be replaced unless the assignment is by
            // reference, or the read is the target that a compound assignment such as += updates.
            return !PhpWorkaroundUtil.isAssignByReference((AssignmentExpression)variableParent) &&
                   ((AssignmentExpression)variableParent).getVariable() != anchor;
        }
        IElementType variableParentType = variableParent.getNode().getElementType();

        // In an array-expression context, only another variable may take the read's place.
        if (PhpElementTypes.tsARRAY_EXPRESSIONS.contains(variableParentType)) {
            return value instanceof Variable;
        }
        else if (parentString instanceof StringLiteralExpression) {
            final IElementType parentType = parentString.getNode().getElementType();
            if ((PhpElementTypes.HEREDOC.equals(parentType) && isClosedHeredoc((StringLiteralExpression)parentString)) ||
                (PhpElementTypes.STRING.equals(parentType) && isClosedDoubleQuotedString((StringLiteralExpression)parentString))) {
                // A string value is spliced in only when its getChildren() is empty.
                if (value instanceof StringLiteralExpression) {
                    return value.getChildren().length == 0;
                }
                // Other values are written as {value} inside the string by
                // replaceVariableInString, and calls, new expressions and closures are excluded.
                return !PhpPsiUtil.isOfType(value, PhpElementTypes.FUNCTION_CALL, PhpElementTypes.NEW_EXPRESSION,
                                            PhpElementTypes.CLOSURE);
            }
            else {
                // Any other literal type, or a double-quoted or heredoc string without its closing
                // token, is rejected.
                return false;
            }
        }
        return true;
    }

    private static boolean isNecessaryToParenthesize(@NotNull PhpPsiElement variable, @NotNull PsiElement targetExpression) {
        //case $a = new A(); $a->test();
        return targetExpression instanceof NewExpression &&
               !(targetExpression.getParent() instanceof ParenthesizedExpression) &&
               (variable.getParent() instanceof MemberReference);
    }

    /**
     * Rebuilds the whole literal as text and replaces it. When PhpCodeInsightUtil.toString gives a
     * string, only the inner variable's text is replaced by it. Otherwise the value's source is
     * wrapped in braces and any tail of the enclosing element is kept. If the enclosing element is
     * {$a[0]} and $a = $b->c, then "x {$a[0]} y" becomes "x {$b->c[0]} y", with the old closing
     * brace dropped.
     */
    private static PsiElement replaceVariableInString(@NotNull StringLiteralExpression stringLiteral,
                                                      @NotNull Collection<Variable> variables,
                                                      @NotNull PsiElement value) {
        final String parentText = stringLiteral.getText();
        final int parentStartOffset = stringLiteral.getTextRange().getStartOffset();
        String stringValue = PhpCodeInsightUtil.toString(value);
        StringBuilder builder = new StringBuilder();
        int lastEnd = 0;
        // The earlier backward loop stored the variables in reverse order, and the builder appends
        // left to right using lastEnd, so they are sorted by start offset.
        List<Variable> sortedVariables = new ArrayList<>(variables);
        ContainerUtil.sort(sortedVariables, Comparator.comparing(v -> getVariableRange(parentStartOffset, v),
                                                                 Comparator.comparingInt(TextRange::getStartOffset)));
        for (Variable variable : sortedVariables) {
            final PsiElement topmostVariable = findTopmostVariable(variable);
            TextRange topmostVariableRange = getVariableRange(parentStartOffset, topmostVariable);
            TextRange innerVariableRange = getVariableRange(parentStartOffset, variable);
            // Copies the unchanged text between the previous replacement and this element.
            builder.append(parentText, lastEnd, topmostVariableRange.getStartOffset());

            if (stringValue == null) {
                builder.append("{");
                builder.append(value.getText());
                final TextRange tailRange = TextRange.create(innerVariableRange.getEndOffset(), topmostVariableRange.getEndOffset());
                if (!tailRange.isEmpty()) {
                    // A trailing } of the enclosing element is left out because a closing brace is
                    // appended after the tail.
                    int endOffsetOfTopmostVariableContent = PhpPsiUtil.isOfType(topmostVariable.getLastChild(), PhpTokenTypes.chRBRACE) ?
                                                            tailRange.getEndOffset() - 1 : tailRange.getEndOffset();
                    builder.append(parentText, tailRange.getStartOffset(), endOffsetOfTopmostVariableContent);
                }
                builder.append("}");
                // Skips past the whole enclosing element so that its original text is not copied
                // again.
                lastEnd = tailRange.getEndOffset();
            }
            else {
                builder.append(stringValue);
                // Only the inner variable is cut out, and the rest of the enclosing element is
                // copied by the next append.
                lastEnd = innerVariableRange.getEndOffset();
            }
        }
        // Copies the rest of the literal, including its closing quote or heredoc end.
        builder.append(parentText, lastEnd, parentText.length());
        final StringLiteralExpression newStringLiteral =
                PhpPsiElementFactory.createPhpPsiFromText(stringLiteral.getProject(), StringLiteralExpression.class, builder.toString());
        // The inserted literal is returned for highlighting.
        return stringLiteral.replace(newStringLiteral);
    }

    @NotNull
    private static PsiElement findTopmostVariable(@NotNull PsiElement variable) {
        // Climbs to the direct child of the literal, so the variable must lie inside a
        // StringLiteralExpression.
        while (!(variable.getParent() instanceof StringLiteralExpression)) {
            variable = variable.getParent();
        }
        return variable;
    }

    @NotNull
    private static TextRange getVariableRange(int parentStartOffset, PsiElement variable) {
        // Offsets are made relative to the literal's start so that they index into its text.
        return variable.getTextRange().shiftLeft(parentStartOffset);
    }

    /**
     * Walks predecessors backward. Each path stops at the first access of the same name that
     * writes, reads and writes, or is by reference, and that access is collected. If any path
     * reaches the entry point, the result is empty, because on that path no write defines the
     * variable.
     */
    private static List<PhpAccessVariableInstruction> getLatestVariableWriteAccess(@NotNull PhpAccessVariableInstruction instruction) {
        final CharSequence variableName = instruction.getVariableName();
        final ArrayList<PhpAccessVariableInstruction> latestWriteAccess = new ArrayList<>();
        // A Ref lets the anonymous processor record that the entry point was reached.
        final Ref<Boolean> isEntryPointReached = new Ref<>(false);
        PhpControlFlowUtil.processPredecessors(instruction, true, new PhpInstructionProcessor() {
            @Override
            public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
                PhpAccessInstruction.Access access = instruction.getAccess();
                if (PhpLangUtil.equalsVariableNames(variableName, instruction.getVariableName()) &&
                    (access.isWrite() || access.isWriteRef() || access.isReadWrite() || access.isReadRef())) {
                    latestWriteAccess.add(instruction);
                    return false;
                }
                return true;
            }

            @Override
            public boolean processEntryPointInstruction(PhpEntryPointInstruction instruction) {
                isEntryPointReached.set(true);
                return false;
            }
        });
        if (latestWriteAccess.size() == 0 || isEntryPointReached.get()) {
            return Collections.emptyList();
        }
        return latestWriteAccess;
    }

    private static List<PhpAccessVariableInstruction> getFollowingVariableReadAccess(@NotNull PhpAccessVariableInstruction instruction) {
        final CharSequence variableName = instruction.getVariableName();
        final ArrayList<PhpAccessVariableInstruction> followingReadAccess = new ArrayList<>();
        // Collects the accesses of the same name that follow the write, along each path until the
        // next write.
        PhpControlFlowUtil.processSuccessors(instruction, false, new PhpInstructionProcessor() {
            @Override
            public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
                if (PhpLangUtil.equalsVariableNames(variableName, instruction.getVariableName())) {
                    // The walk stops at a plain write or any reference access. A read-write access
                    // is collected so that it is counted, and the walk stops there too.
                    if (instruction.getAccess().isWrite() || instruction.getAccess().isWriteRef() || instruction.getAccess().isReadRef()) {
                        return false;
                    }
                    followingReadAccess.add(instruction);
                    if (instruction.getAccess().isReadWrite()) {
                        return false;
                    }
                }
                return true;
            }
        });
        // The checks in invoke after filtering throw when this list is empty, so the later clear
        // and add only ever touch the mutable ArrayList.
        if (followingReadAccess.size() == 0) {
            return Collections.emptyList();
        }
        return followingReadAccess;
    }

    /**
     * Deletes only when the assignment forms a whole plain or static statement, and an assignment
     * nested in a larger expression stays. The following whitespace is removed first so no blank
     * gap is left.
     */
    private static void deleteExpression(@NotNull PhpExpression expression) {
        PsiElement parent = expression.getParent();
        if (PhpPsiUtil.isOfType(parent, PhpElementTypes.STATEMENT, PhpElementTypes.STATIC_STATEMENT)) {
            final PsiElement nextSibling = parent.getNextSibling();
            if (nextSibling instanceof PsiWhiteSpace) {
                nextSibling.delete();
            }
            parent.getParent().deleteChildRange(parent, parent);
        }
    }

}
