/*
 * Base for PHP in-place introduce refactorings: it hands the change to a handler and then leaves
 * the platform's in-place rename of the new element mostly to defaults. runRefactoring performs
 * the handler's edit inside a write action and records the file of the introduced element.
 * restoreElementFromMarker later reads that recorded file, so it returns null until runRefactoring
 * has succeeded. Most hooks of the platform base class are no-ops or return null, and the
 * replace-all choice is read from the settings object rather than stored here.
 */
package com.jetbrains.php.refactoring.introduce;

import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.refactoring.introduce.inplace.AbstractInplaceIntroducer;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpBaseInplaceIntroducer<V extends PhpNamedElement, S extends PhpIntroduceBaseSettings> extends AbstractInplaceIntroducer<V, PsiElement> {

    protected final PhpIntroduceContext myContext;
    protected final S mySettings;
    private final PhpIntroduceBaseHandler<S, ?> myIntroduceHandler;

    private PsiFile myFile;

    public PhpBaseInplaceIntroducer(@NotNull PhpIntroduceBaseHandler<S, ?> handler,
                                    @NotNull PhpIntroduceContext context, @NotNull S settings) {
        // The physical element is passed as the expression, and the occurrence list includes the
        // logical element unless the context replaces the source element.
        super(context.getProject(), context.getEditor(), context.getPhysicalElement(), null, context.getOccurrencesWithLogicalElement(),
              handler.getRefactoringName(), PhpFileType.INSTANCE);
        myIntroduceHandler = handler;
        myContext = context;
        mySettings = settings;
    }

    @NotNull
    protected PhpIntroduceBaseHandler.PhpIntroduceResult runRefactoring() {
        // The handler's edit and the document unblock run in one write action, so PSI and document
        // are in step before the in-place template starts editing the text.
        PhpIntroduceBaseHandler.PhpIntroduceResult result = WriteAction.compute(() -> {
            PhpIntroduceBaseHandler.PhpIntroduceResult introduceResult = myIntroduceHandler.doRefactoring(myContext, mySettings);
            // A null handler result leaves the write action without touching the document and
            // makes the result null for the assertion below.
            if (introduceResult == null) {
                return null;
            }
            PsiDocumentManager.getInstance(myContext.getProject()).doPostponedOperationsAndUnblockDocument(myContext.getEditor().getDocument());
            return introduceResult;
        });
        assert result != null : "failed to run refactoring";

        PsiElement introducedElement = result.getIntroducedElement();
        assert introducedElement != null : "smart pointer didn't survive";
        // The containing file is kept so markers can be mapped back to PSI after later edits
        // replace the element objects.
        myFile = introducedElement.getContainingFile();
        return result;
    }

    protected String getActionName() {
        return myTitle;
    }

    @Override
    protected abstract String @NotNull [] suggestNames(boolean replaceAll, @Nullable V variable);

    @Override
    protected void performIntroduce() {
        // do nothing
    }

    @Override
    public boolean isReplaceAllOccurrences() {
        // Replace-all comes from the settings chosen before the refactoring, and
        // setReplaceAllOccurrences below ignores changes made during the in-place session.
        return mySettings.isReplaceAllOccurrences();
    }

    @Override
    public void setReplaceAllOccurrences(boolean allOccurrences) {
        // do nothing
    }

    @Override
    protected @Nullable JComponent getComponent() {
        return null;
    }

    @Override
    protected void saveSettings(@NotNull V variable) {
        // do nothing
    }

    @Override
    protected @Nullable V getVariable() {
        return null;
    }

    @Override
    public PsiElement restoreExpression(@NotNull PsiFile containingFile,
                                        @NotNull V variable,
                                        @NotNull RangeMarker marker,
                                        @Nullable String exprText) {
        return null;
    }

    @Override
    protected void restoreState(@NotNull V psiField) {
        // do nothing
    }

    @Override
    protected @Nullable PsiElement checkLocalScope() {
        // Returning the renamed element's file limits the in-place rename's reference search to
        // that file.
        return myElementToRename.getContainingFile();
    }

    @Override
    protected void addReferenceAtCaret(Collection<PsiReference> refs) {
        // do nothing
    }

    @Override
    protected void collectAdditionalElementsToRename(@NotNull List<Pair<PsiElement, TextRange>> stringUsages) {
        // do nothing
    }

    protected <T extends PsiElement> @Nullable T restoreElementFromMarker(@NotNull RangeMarker marker, @NotNull Class<T> elementClass) {
        // Null when runRefactoring never recorded a file or the file has since become invalid.
        if (myFile == null || !myFile.isValid()) return null;
        // Looks up the leaf at the marker's start offset, then walks up the tree to the first
        // element of the requested class, which is null if none matches.
        PsiElement elementAt = myFile.findElementAt(marker.getStartOffset());
        return PhpPsiUtil.getParentByCondition(elementAt, elementClass::isInstance);
    }
}
