/*
 * Puts a "Workshop" template into the new-project wizard. Generating a project from it only sets
 * the workshop flag of that project's PhpStormWorkshopService. The base directory, settings and
 * module are left untouched, so nulls for them are accepted.
 */
package com.jetbrains.php.workshop.generation;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.DirectoryProjectGenerator;
import com.intellij.platform.ProjectTemplate;

import icons.PhpWorkshopIcons;

import javax.swing.Icon;

/**
 * The workshop template of the new-project wizard: a project made from it is a workshop project.
 */
public class PhpStormWorkshopGenerator implements ProjectTemplate, DirectoryProjectGenerator<Object> {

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

  @Override
  public void generateProject(Project project, VirtualFile baseDir, Object settings, Module module) {
    // The flag lives in the project's persisted workshop state.
    PhpStormWorkshopService.getInstance(project).setEnabled(true);
  }
}
