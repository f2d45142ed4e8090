/*
 * Defines the IDE file type for Apache config files, binding them to ApacheConfigLanguage and
 * giving the name, localized description, default extension and icon shown for them.
 */
package com.intellij.lang.apacheConfig;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class ApacheConfigFileType extends LanguageFileType {
  public static final ApacheConfigFileType FILE_TYPE = new ApacheConfigFileType();
  public static final String DEFAULT_EXTENSION = "htaccess";

  /**
   * Private: FILE_TYPE is the single instance that other code refers to.
   */
  private ApacheConfigFileType() {
    super(ApacheConfigLanguage.INSTANCE);
  }

  @Override
  public @NotNull String getName() {
    return "htaccess";
  }

  @NotNull
  @Override
  public String getDescription() {
    return ApacheConfigBundle.message("file.type.apache.config");
  }

  @NotNull
  @Override
  public String getDefaultExtension() {
    return DEFAULT_EXTENSION;
  }

  @Override
  public Icon getIcon() {
    return AllIcons.FileTypes.Htaccess;
  }
}
