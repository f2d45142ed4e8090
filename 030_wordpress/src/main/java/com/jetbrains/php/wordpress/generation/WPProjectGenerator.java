/*
 * Offers WordPress as a template of the new project wizard. Generating a project from it only
 * switches WordPress support on in the project's settings and creates no files.
 */
package com.jetbrains.php.wordpress.generation;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.DirectoryProjectGenerator;
import com.intellij.platform.ProjectTemplate;
import com.jetbrains.php.wordpress.settings.WPDataService;

import icons.WordPressIcons;

import javax.swing.Icon;

/**
 * The WordPress template of the new project wizard: a project made from it has WordPress support on.
 */
public class WPProjectGenerator implements ProjectTemplate, DirectoryProjectGenerator<Object> {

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

  @Override
  public void generateProject(Project project, VirtualFile baseDir, Object settings, Module module) {
    // baseDir, settings and module are not used; the flag is set on the stored settings state
    // itself.
    WPDataService.getInstance(project).getState().enabled = true;
  }
}
