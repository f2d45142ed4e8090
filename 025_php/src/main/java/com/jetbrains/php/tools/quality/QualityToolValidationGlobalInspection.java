/*
 * Runs a PHP quality tool once per project-wide inspection pass and turns its reported problems
 * into per-file inspection results. inspectionStarted clears the problem list kept in project user
 * data under the subclass's getKey(), lets the subclass check command options, then runs the
 * annotator for the project and stores its message processor under ANNOTATOR_INFO. checkFile,
 * called per file, reads that list, keeps the entries whose path matches the file, turns each line
 * and column into a text range and registers one problem each.
 */
package com.jetbrains.php.tools.quality;

import com.intellij.codeInspection.GlobalInspectionContext;
import com.intellij.codeInspection.GlobalSimpleInspectionTool;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.ProblemDescriptionsProcessor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class QualityToolValidationGlobalInspection extends GlobalSimpleInspectionTool {

  /**
   * Project user-data key for the message processor; checkFile reports nothing unless
   * inspectionStarted stored one under it.
   */
  protected final Key<QualityToolMessageProcessor> ANNOTATOR_INFO = Key.create("ANNOTATOR_INFO");

  @Override
  public void inspectionStarted(@NotNull InspectionManager manager,
                                @NotNull GlobalInspectionContext globalContext,
                                @NotNull ProblemDescriptionsProcessor problemDescriptionsProcessor) {
    // Resetting first means checkFile only sees problems stored after this pass starts, not ones
    // left from an earlier run.
    globalContext.getProject().putUserData(getKey(), null);

    checkCmdOptions(globalContext.getProject());

    QualityToolAnnotator annotator = getAnnotator();
    // Called with no file or editor, for the project as a whole; when it returns null, no
    // processor is stored and checkFile registers nothing.
    final QualityToolAnnotatorInfo info = annotator.collectAnnotatorInfo(null, null, globalContext.getProject(), false);
    if (null != info) {
      final QualityToolMessageProcessor msgProcessor = annotator.doAnnotate(info);
      manager.getProject().putUserData(ANNOTATOR_INFO, msgProcessor);
    }
  }

  /**
   * Hook run before the annotator; does nothing by default.
   */
  protected void checkCmdOptions(@NotNull Project project) {
  }

  @Override
  public void checkFile(@NotNull final PsiFile file,
                        @NotNull InspectionManager manager,
                        @NotNull ProblemsHolder problemsHolder,
                        @NotNull GlobalInspectionContext globalContext,
                        @NotNull ProblemDescriptionsProcessor problemDescriptionsProcessor) {
    List<QualityToolXmlMessageProcessor.ProblemDescription> data = globalContext.getProject().getUserData(getKey());
    if (null == data) {
      return;
    }
    List<QualityToolXmlMessageProcessor.ProblemDescription> fileData = ContainerUtil.filter(data, description -> {
      String local = QualityToolAnnotator.updateToLocalIfRemote(description.getFile(), manager.getProject(), getAnnotator().getQualityToolType());
      local = PathUtil.toSystemIndependentName(local);
      // A problem belongs to this file when its path, mapped from remote to local and normalized
      // to forward slashes, equals the file path, or when the file path ends with the raw reported
      // path, such as a relative src/a.php.
      return file.getVirtualFile().getPath().equals(local) || file.getVirtualFile().getPath().endsWith(description.getFile());
    });
    for (QualityToolXmlMessageProcessor.ProblemDescription problem : fileData) {
      Document document = PsiDocumentManager.getInstance(file.getProject()).getDocument(file);
      QualityToolMessage qualityToolMessage;
      if (document == null || problem.getLineNumber() - 1 <= 0 || problem.getLineNumber() - 1 >= document.getLineCount()) {
        qualityToolMessage = new QualityToolMessage(file, problem.getLineNumber(), problem.getSeverity(), problem.getMessage());
      }
      else {
        qualityToolMessage = new QualityToolMessage(file,
                                                    TextRange.create(document.getLineStartOffset(problem.getLineNumber() - 1) + problem.getColumn(),
                                                                     document.getLineEndOffset(problem.getLineNumber() - 1)),
                                                    problem.getSeverity(), problem.getMessage());
      }
      QualityToolMessageProcessor messageProcessor = globalContext.getProject().getUserData(ANNOTATOR_INFO);
      if (null != messageProcessor) {
        problemsHolder.registerProblem(
                manager.createProblemDescriptor(file, qualityToolMessage.getTextRange(),
                                                PhpBundle.message("0.12", messageProcessor.getMessagePrefix(),
                                                                  qualityToolMessage.getMessageText()),
                                                ProblemHighlightType.GENERIC_ERROR_OR_WARNING, false));
      }
    }
  }

  protected abstract Key<List<QualityToolXmlMessageProcessor.ProblemDescription>> getKey();

  @NotNull
  protected abstract QualityToolAnnotator getAnnotator();
}
