// Stand-in of the host's API, written from this project's callers.
package com.intellij.refactoring.changeSignature;

import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.containers.MultiMap;

/** Runs a change of signature through the registered usage processors. */
public final class ChangeSignatureProcessorBase {
  private ChangeSignatureProcessorBase() {
  }

  /** Adds the conflicts each registered processor finds. */
  public static void collectConflictsFromExtensions(Ref<UsageInfo[]> refUsages, MultiMap<PsiElement, String> conflicts, ChangeInfo info) {
    for (ChangeSignatureUsageProcessor processor : ChangeSignatureUsageProcessor.EP_NAME.getExtensionList()) {
      MultiMap<PsiElement, String> found = processor.findConflicts(info, refUsages);
      for (PsiElement element : found.keySet()) conflicts.putValues(element, found.get(element));
    }
  }

  /** Changes the usages, then the function itself, each by the first processor that takes it. */
  public static void doChangeSignature(ChangeInfo changeInfo, UsageInfo[] usages) {
    for (UsageInfo usage : usages) {
      for (ChangeSignatureUsageProcessor processor : ChangeSignatureUsageProcessor.EP_NAME.getExtensionList()) {
        // Only the pass with beforeMethodChange false; the host also runs a pass with true before
        // changing the method.
        if (processor.processUsage(changeInfo, usage, false, usages)) break;
      }
    }
    for (ChangeSignatureUsageProcessor processor : ChangeSignatureUsageProcessor.EP_NAME.getExtensionList()) {
      if (processor.processPrimaryMethod(changeInfo)) break;
    }
  }
}
