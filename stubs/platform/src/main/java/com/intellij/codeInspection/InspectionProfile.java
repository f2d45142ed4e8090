// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInspection;

import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInspection.ex.InspectionToolWrapper;
import com.intellij.codeInspection.ex.LocalInspectionToolWrapper;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

/** The inspections of a project and which are on: the registered local inspections, each on when it is by default. */
public class InspectionProfile {
  private static final ExtensionPointName<LocalInspectionEP> LOCAL_INSPECTION = new ExtensionPointName<>("com.intellij.localInspection");

  public InspectionToolWrapper getInspectionTool(String shortName, PsiElement element) {
    LocalInspectionEP ep = find(shortName);
    // Makes a new wrapper on each call, unlike the host's profile, which keeps one per tool.
    return ep == null ? null : new LocalInspectionToolWrapper(ep);
  }

  public boolean isToolEnabled(HighlightDisplayKey key, PsiElement element) {
    LocalInspectionEP ep = key == null ? null : find(key.toString());
    return ep != null && ep.enabledByDefault;
  }

  /** Changes the settings of the profile's inspection of the key's short name. */
  @SuppressWarnings("unchecked")
  public <T> void modifyToolSettings(com.intellij.openapi.util.Key<T> shortNameKey, PsiElement element, java.util.function.Consumer<? super T> toolConsumer) {
    InspectionToolWrapper wrapper = getInspectionTool(shortNameKey.toString(), element);
    if (wrapper != null) toolConsumer.accept((T)wrapper.getTool());
  }

  private static LocalInspectionEP find(String shortName) {
    return LOCAL_INSPECTION.findFirstSafe(ep -> shortName.equals(ep.shortName));
  }
}
