package com.jetbrains.php.workshop.generation;

import com.intellij.platform.ProjectTemplate;

import icons.PhpWorkshopIcons;

import javax.swing.Icon;

/**
 * The workshop template of the new-project wizard.
 */
public class PhpStormWorkshopGenerator implements ProjectTemplate {

  @Override
  public String getName() {
    return "Workshop";
  }

  @Override
  public String getDescription() {
    return "A PHP workshop project run with Docker";
  }

  @Override
  public Icon getIcon() {
    return PhpWorkshopIcons.PhpStromWorkshopProject;
  }
}
