/*
 * Connects the stylelint linter to the editor's external-annotation pass: it decides which files
 * to lint, hands the actual run to StylelintExternalRunner, and turns the returned result into
 * highlighted annotations with quick fixes. The on-the-fly flag given to the constructor is passed
 * to a new runner on each annotate call. As a result, the shared batch instance skips the
 * config-tracking and unsaved-config checks that the runner performs only in on-the-fly mode.
 * apply consumes the result of annotate, and a null result adds nothing to the holder.
 */
package com.intellij.lang.css.linter.stylelint;

import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.javascript.linter.JSLinterAnnotationResult;
import com.intellij.lang.javascript.linter.JSLinterAnnotationsBuilder;
import com.intellij.lang.javascript.linter.JSLinterConfigurable;
import com.intellij.lang.javascript.linter.JSLinterConfiguration;
import com.intellij.lang.javascript.linter.JSLinterEditSettingsAction;
import com.intellij.lang.javascript.linter.JSLinterExternalAnnotator;
import com.intellij.lang.javascript.linter.JSLinterInput;
import com.intellij.lang.javascript.linter.JSLinterInspection;
import com.intellij.lang.javascript.linter.JSLinterStandardFixes;
import com.intellij.lang.javascript.linter.JSLinterWithInspectionExternalAnnotator;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.CssBundle;

import icons.JavaScriptLanguageIcons;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StylelintExternalAnnotator extends JSLinterExternalAnnotator<StylelintState> {
  public StylelintExternalAnnotator() {
    // The no-argument constructor lints on the fly, which is the mode used for editor
    // highlighting.
    super(true);
  }

  public StylelintExternalAnnotator(boolean isOnTheFly) {
    super(isOnTheFly);
  }

  /**
   * Shared instance for batch inspection runs; passing false means its runners never start the
   * config change tracker or ask for unsaved configs to be saved.
   */
  public static final StylelintExternalAnnotator INSTANCE_FOR_BATCH_INSPECTION =
    new StylelintExternalAnnotator(false);

  @Override
  protected @NotNull JSLinterConfigurable<StylelintState> createSettingsConfigurable(@NotNull Project project) {
    return new StylelintConfigurable(project, true);
  }

  @Override
  protected Class<? extends JSLinterConfiguration<StylelintState>> getConfigurationClass() {
    return StylelintConfiguration.class;
  }

  @Override
  protected Class<? extends JSLinterInspection> getInspectionClass() {
    return StylelintInspection.class;
  }

  @Override
  protected boolean acceptPsiFile(@NotNull PsiFile file) {
    // Non-JS files are always accepted, while JS files are linted only when the project's
    // stylelint state has processJS enabled.
    return !(file instanceof JSFile) || StylelintConfiguration.getInstance(file.getProject()).getExtendedState().getState().processJS();
  }

  @Nullable
  @Override
  public JSLinterAnnotationResult annotate(@NotNull JSLinterInput<StylelintState> input) {
    // A fresh runner is created per call with fix mode off, so stylelint is asked for JSON output
    // that is parsed into problems rather than rewriting the file.
    StylelintExternalRunner runner = new StylelintExternalRunner(isOnTheFly(), false);
    return runner.execute(input);
  }

  @Override
  public void apply(@NotNull PsiFile file, @Nullable JSLinterAnnotationResult annotationResult, @NotNull AnnotationHolder holder) {
    if (annotationResult == null) {
      return;
    }
    // The trailing space keeps the prefix apart from each problem text it is prepended to.
    String messagePrefix = CssBundle.message("css.stylelint.message.prefix") + " ";
    // One configurable instance serves both the annotations builder and the edit-settings action,
    // so both open the same settings page.
    JSLinterConfigurable<StylelintState> configurableForEditSettingsAction =
      new StylelintConfigurable(file.getProject(), true);

    // Every annotation offers the stylelint fix action plus a shortcut to the stylelint settings.
    JSLinterStandardFixes standardFixes = new JSLinterStandardFixes()
      .setOtherFixes(Collections.singletonList(new StylelintFixAction().asIntentionAction()))
      .setEditSettingsAction(
        new JSLinterEditSettingsAction(configurableForEditSettingsAction, JavaScriptLanguageIcons.FileTypes.Stylelint));

    new JSLinterAnnotationsBuilder(
      file,
      annotationResult,
      holder,
      configurableForEditSettingsAction,
      messagePrefix,
      getInspectionClass(),
      standardFixes
    ).setHighlightingGranularity(JSLinterWithInspectionExternalAnnotator.HighlightingGranularity.element)
     .setDefaultFileLevelErrorIcon(JavaScriptLanguageIcons.FileTypes.Stylelint)
     .apply();
  }
}
