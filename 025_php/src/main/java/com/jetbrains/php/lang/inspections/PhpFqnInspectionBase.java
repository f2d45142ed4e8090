/*
 * Supplies shared options and quick fixes for inspections that report references by fully
 * qualified name. A subclass passes its own fix to getQuickFixes, which may add two settings
 * fixes. One turns on IGNORE_GLOBAL_NAMESPACE for the subclass found through getShortNameKey, and
 * is offered when the reference's FQN sits directly in the global namespace. The other turns on
 * the PhpDoc FQCN code style option, and is offered when the reference lies inside a PhpDoc type.
 * Both fixes change settings rather than code, run outside a write action, and register an
 * undoable action so that Undo and Redo flip the setting off and on again.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.application.options.CodeStyle;
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.codeInsight.intention.LowPriorityAction;
import com.intellij.codeInspection.InspectionProfile;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.command.undo.BasicUndoableAction;
import com.intellij.openapi.command.undo.UndoManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.profile.codeInspection.InspectionProjectProfileManager;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.formatter.PhpCodeStyleSettings;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpReference;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for inspections that work with fully qualified class names (FQNs).
 * Provides 'file scope' and 'ignore global namespace' options, and quick fixes that
 * enable ignoring the global namespace or force FQCNs in PHPDoc.
 */
public abstract class PhpFqnInspectionBase extends PhpInspection {
  public boolean ENABLE_IN_FILE_SCOPE = true;
  /**
   * Off by default; the ignore-global-namespace quick fix writes it through the current inspection
   * profile.
   */
  public boolean IGNORE_GLOBAL_NAMESPACE = false;

  /**
   * True only for a non-null, fully qualified name whose parent namespace is the global one; null
   * or non-qualified names give false.
   */
  protected static boolean isGlobalNamespaceFqn(@Nullable String fqn) {
    return fqn != null && PhpLangUtil.isFqn(fqn) && PhpLangUtil.isGlobalNamespaceFQN(PhpLangUtil.getParentNamespaceFQN(fqn));
  }

  /**
   * The given fix always comes first and the optional fixes follow in a fixed order; a new array
   * is built on every call.
   */
  protected LocalQuickFix[] getQuickFixes(@NotNull PhpReference reference, LocalQuickFix fix) {
    Collection<LocalQuickFix> fixes = new ArrayList<>();
    fixes.add(fix);
    if (isGlobalNamespaceFqn(reference.getFQN())) {
      fixes.add(new PhpEnableIgnoreGlobalNamespaceSettingQuickFix(getShortNameKey()));
    }
    // The PhpDoc fix is offered only when some enclosing element of the reference is a PhpDoc
    // type.
    if (PhpPsiUtil.getParentByCondition(reference, false, PhpDocType.INSTANCEOF) != null) {
      fixes.add(PhpEnableFqcnInPhpDocQuickFix.INSTANCE);
    }
    return fixes.toArray(LocalQuickFix.EMPTY_ARRAY);
  }

  /**
   * Key of the concrete inspection, used to find that inspection's settings in the profile; it
   * must match the subclass's own type, or the fix would change a different tool.
   */
  @NotNull
  protected abstract Key<? extends PhpFqnInspectionBase> getShortNameKey();

  /**
   * Low-priority fix that stores the option in the inspection profile rather than editing the
   * file.
   */
  private static final class PhpEnableIgnoreGlobalNamespaceSettingQuickFix implements LocalQuickFix, LowPriorityAction {
    private final Key<? extends PhpFqnInspectionBase> myFqnInspectionKey;

    private PhpEnableIgnoreGlobalNamespaceSettingQuickFix(Key<? extends PhpFqnInspectionBase> fqnInspectionKey) {
      myFqnInspectionKey = fqnInspectionKey;
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
      return PhpBundle.message("quickfix.disable.inspection.for.global.namespace");
    }

    @Override
    public void applyFix(@NotNull final Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement element = descriptor.getPsiElement();
      setIgnoreGlobalNamespaceSetting(project, element, true);
      UndoManager.getInstance(project).undoableActionPerformed(new BasicUndoableAction(new VirtualFile[]{element.getContainingFile().getVirtualFile()}) {
        @Override
        public void undo() {
          setIgnoreGlobalNamespaceSetting(project, element, false);
        }

        @Override
        public void redo() {
          setIgnoreGlobalNamespaceSetting(project, element, true);
        }
      });
    }

    /**
     * The profile applies the change to the settings of this inspection that cover the given
     * element.
     */
    private void setIgnoreGlobalNamespaceSetting(@NotNull Project project, @NotNull PsiElement element, boolean value) {
      InspectionProfile profile = InspectionProjectProfileManager.getInstance(project).getCurrentProfile();
      profile.modifyToolSettings(myFqnInspectionKey, element, inspection -> inspection.IGNORE_GLOBAL_NAMESPACE = value);
    }

    @Override
    public boolean startInWriteAction() {
      // False because the fix edits settings, not the document's PSI.
      return false;
    }
  }

  private static class PhpEnableFqcnInPhpDocQuickFix implements LocalQuickFix {
    /**
     * Stateless, so one shared instance serves every report.
     */
    static final LocalQuickFix INSTANCE = new PhpEnableFqcnInPhpDocQuickFix();

    @IntentionFamilyName
    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.force.fqcn.for.references.in.phpdoc");
    }

    @Override
    public void applyFix(@NotNull final Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement element = descriptor.getPsiElement();
      setPhpDocFQCN(element, true);
      UndoManager.getInstance(project).undoableActionPerformed(new BasicUndoableAction(new VirtualFile[]{element.getContainingFile().getVirtualFile()}) {
        @Override
        public void undo() {
          setPhpDocFQCN(element, false);
        }

        @Override
        public void redo() {
          setPhpDocFQCN(element, true);
        }

        // Global so that Undo is offered outside the recorded file, since the code style change is
        // not part of any file's text.
        @Override
        public boolean isGlobal() {
          return true;
        }
      });
    }

    /**
     * Writes the flag into the PHP code style settings used for the element's file, then restarts
     * the daemon so highlighting is recomputed with the new value.
     */
    private static void setPhpDocFQCN(PsiElement element, boolean value) {
      PhpCodeStyleSettings styleSettings = CodeStyle.getCustomSettings(element.getContainingFile(), PhpCodeStyleSettings.class);
      styleSettings.PHPDOC_USE_FQCN = value;
      DaemonCodeAnalyzer.getInstance(element.getProject()).restart();
    }

    @Override
    public boolean startInWriteAction() {
      return false;
    }
  }
}
