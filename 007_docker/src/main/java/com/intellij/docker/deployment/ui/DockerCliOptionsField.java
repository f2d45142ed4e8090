package com.intellij.docker.deployment.ui;

import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.openapi.util.text.StringUtil;

import javax.swing.JTextField;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;

/**
 * A field for Docker CLI options (run or build), stored into the configuration by the given setter.
 */
public class DockerCliOptionsField extends JTextField {
  private final BiConsumer<DockerDeploymentConfiguration, String> mySetter;

  public DockerCliOptionsField(@NotNull BiConsumer<DockerDeploymentConfiguration, String> setter) {
    mySetter = setter;
  }

  /**
   * Stores the trimmed text; blank text stores null.
   */
  public void applyValueTo(@NotNull DockerDeploymentConfiguration model) {
    // Whitespace-only text counts as blank, so it stores null; "  -p 80  " is stored as "-p 80".
    mySetter.accept(model, StringUtil.nullize(StringUtil.trim(getText()), true));
  }

  /**
   * Stores null whatever the field shows.
   */
  public void clearValue(@NotNull DockerDeploymentConfiguration model) {
    mySetter.accept(model, null);
  }
}
