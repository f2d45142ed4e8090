package com.intellij.lang.css.linter.stylelint;

import com.intellij.execution.configurations.PathEnvironmentVariableUtil;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.lang.javascript.linter.JSLinterConfiguration;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.io.File;

/** The Stylelint settings of a project (off until turned on): by default the node on PATH and no package chosen. */
public final class StylelintConfiguration extends JSLinterConfiguration<StylelintState> {
  public static @NotNull StylelintConfiguration getInstance(@NotNull Project project) {
    return project.getService(StylelintConfiguration.class);
  }

  @Override
  protected @NotNull StylelintState getDefaultState() {
    // Null when PATH has no node; the interpreter reference then gets an empty path.
    File node = PathEnvironmentVariableUtil.findInPath("node");
    // Empty package and configuration path: no package chosen, and stylelint finds its
    // configuration itself. False: JS files are not linted.
    return new StylelintState(NodeJsInterpreterRef.create(node == null ? "" : node.getPath()), new NodePackage(""), "", false);
  }
}
