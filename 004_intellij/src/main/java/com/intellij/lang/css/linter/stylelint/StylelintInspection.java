package com.intellij.lang.css.linter.stylelint;

import com.intellij.lang.javascript.linter.JSLinterInspection;

/** The Stylelint inspection: its problems come from {@link StylelintExternalAnnotator}. */
public final class StylelintInspection extends JSLinterInspection {
}
