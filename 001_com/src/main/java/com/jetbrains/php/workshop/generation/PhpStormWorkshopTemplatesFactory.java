/*
 * Plugs PHP workshop project creation into the IDE's new-project wizard under a single "PHP"
 * group, showing the PHP project icon for it and offering one workshop generator as its only
 * template.
 */
package com.jetbrains.php.workshop.generation;

import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.platform.ProjectTemplate;
import com.intellij.platform.ProjectTemplatesFactory;

import icons.PhpIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpStormWorkshopTemplatesFactory extends ProjectTemplatesFactory {

  public static final String PHP_PROJECT_TEMPLATE_GROUP = "PHP";

  @Override
  public String @NotNull [] getGroups() {
    return new String[]{PHP_PROJECT_TEMPLATE_GROUP};
  }

  @Override
  public Icon getGroupIcon(String group) {
    return PhpIcons.PhpProject;
  }

  @Override
  public ProjectTemplate @NotNull [] createTemplates(@Nullable String group, WizardContext context) {
    return new ProjectTemplate[]{new PhpStormWorkshopGenerator()};
  }
}
