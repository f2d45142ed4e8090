/*
 * Offers the WordPress project generator in the new-project wizard under a "PHP" group, shown with
 * the PHP icon.
 */
package com.jetbrains.php.wordpress.generation;

import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.platform.ProjectTemplate;
import com.intellij.platform.ProjectTemplatesFactory;

import icons.PhpIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WPTemplatesFactory extends ProjectTemplatesFactory {

  @Override

  public String @NotNull [] getGroups() {
    return new String[]{"PHP"};
  }

   @Override
  public Icon getGroupIcon(String group) {
    return PhpIcons.PhpIcon;
  }

  @Override

  public ProjectTemplate @NotNull [] createTemplates(@Nullable String group, WizardContext context) {
    return new ProjectTemplate[]{new WPProjectGenerator()};
  }
}
