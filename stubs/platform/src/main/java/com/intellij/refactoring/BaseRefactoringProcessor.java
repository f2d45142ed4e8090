// Stand-in of the host's API, written from this project's callers.
package com.intellij.refactoring;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;

/**
 * A refactoring in three steps: find the usages, check them (the host may show them for a preview), then change the
 * code in one write command.
 */
public abstract class BaseRefactoringProcessor {
  protected final Project myProject;

  protected BaseRefactoringProcessor(Project project) {
    myProject = project;
  }

  protected abstract UsageViewDescriptor createUsageViewDescriptor(UsageInfo[] usages);

  protected abstract UsageInfo[] findUsages();

  protected abstract void performRefactoring(UsageInfo[] usages);

  protected abstract String getCommandName();

  /** Checks the usages before the change; false stops the refactoring. */
  protected boolean preprocessUsages(Ref<UsageInfo[]> refUsages) {
    return true;
  }

  /**
   * Unlike the host, this stub never shows a usage preview, so createUsageViewDescriptor is never
   * called.
   */
  public void run() {
    Ref<UsageInfo[]> usages = new Ref<>(findUsages());
    if (!preprocessUsages(usages)) return;
    CommandProcessor.getInstance().executeCommand(myProject, () -> ApplicationManager.getApplication().runWriteAction(
      () -> performRefactoring(usages.get())), getCommandName(), null);
  }
}
