// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.formatter;

import com.intellij.openapi.components.Service;

/** The PHP code style settings the plug-in reads, with their usual defaults; a project service. */
@Service(Service.Level.PROJECT)
public class PhpCodeStyleSettings {
  /** Where null goes among the types of a doc comment. */
  public enum PhpDocNullPosition {
    DONT_FORCE, IN_THE_BEGINNING, IN_THE_END
  }

  public PhpDocNullPosition NULL_TYPE_POSITION = PhpDocNullPosition.DONT_FORCE;
  /** Whether doc comments name classes by their fully qualified names. */
  public boolean PHPDOC_USE_FQCN = false;
  /** Whether parameter lists of generated functions end with a comma. */
  public boolean PARAMETERS_LIST_TRAILING_COMMA = false;
  public boolean SPACE_AROUND_ASSIGNMENT_IN_DECLARE = false;
  public boolean EXTRACT_METHOD_GENERATE_PHPDOC = true;
  public String EXTRACT_METHOD_DEFAULT_VISIBILITY = "private";
}
