/*
 * Gives an intention, offered whenever Stylelint is enabled in the project, that runs stylelint on
 * the file. It replaces the document's whole text with the output of the StylelintFixResult the
 * run returns.
 */
package com.intellij.lang.css.linter.stylelint;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.lang.javascript.linter.ExtendedLinterState;
import com.intellij.lang.javascript.linter.JSLinterAnnotationResult;
import com.intellij.lang.javascript.linter.JSLinterInput;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

/** Fixes the file with {@code stylelint --fix}: the fixed text stylelint prints replaces the document's. */
public final class StylelintFixAction {
  public @NotNull IntentionAction asIntentionAction() {
    return new IntentionAction() {
      @Override
      public @NotNull String getText() {
        return "Stylelint: fix current file";
      }

      @Override
      public @NotNull String getFamilyName() {
        return getText();
      }

      @Override
      public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiFile file) {
        // Only the enabled flag is checked, not the kind of file.
        return StylelintConfiguration.getInstance(project).getExtendedState().isEnabled();
      }

      @Override
      public void invoke(@NotNull Project project, Editor editor, @NotNull PsiFile file) {
        ExtendedLinterState<StylelintState> state = StylelintConfiguration.getInstance(project).getExtendedState();
        // The external run happens here, outside any write action, which is why startInWriteAction
        // returns false.
        JSLinterAnnotationResult result = new StylelintExternalRunner(false, true).execute(JSLinterInput.create(file, state.getState()));
        Document document = file.getVirtualFile() == null ? null : FileDocumentManager.getInstance().getDocument(file.getVirtualFile());
        // Nothing changes unless the run returned a fix result, the file has a document and the
        // output is not empty; empty output would otherwise wipe the file.
        if (result instanceof StylelintFixResult && document != null && !((StylelintFixResult)result).getOutput().isEmpty()) {
          // The delete and the insert run as one write command, which gives document edits the
          // write access they need and lets them be undone as a single step.
          WriteCommandAction.writeCommandAction(project).run(() -> {
            document.deleteString(0, document.getTextLength());
            document.insertString(0, ((StylelintFixResult)result).getOutput());
          });
        }
      }

      @Override
      public boolean startInWriteAction() {
        return false;
      }
    };
  }
}
