package com.jetbrains.php.wordpress.generation;

import com.intellij.platform.ProjectTemplate;

import icons.WordPressIcons;

import javax.swing.Icon;

/**
 * The WordPress template of the new project wizard.
 */
public class WPProjectGenerator implements ProjectTemplate {

  @Override
  public String getName() {
    return "WordPress";
  }

  @Override
  public String getDescription() {
    return "A WordPress plugin or theme project";
  }

  @Override
  public Icon getIcon() {
    return WordPressIcons.WordPressLogo;
  }
}
