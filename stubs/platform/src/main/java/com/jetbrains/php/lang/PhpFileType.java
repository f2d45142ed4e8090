// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang;

import com.intellij.openapi.fileTypes.LanguageFileType;
import com.jetbrains.php.PhpIcons;

import javax.swing.Icon;

public class PhpFileType extends LanguageFileType {
  public static final PhpFileType INSTANCE = new PhpFileType();

  protected PhpFileType() {
    super(PhpLanguage.INSTANCE);
  }

  @Override
  public String getName() {
    return "PHP";
  }

  @Override
  public String getDescription() {
    return "PHP";
  }

  @Override
  public String getDefaultExtension() {
    return "php";
  }

  @Override
  public Icon getIcon() {
    return PhpIcons.PHP_FILE;
  }
}
