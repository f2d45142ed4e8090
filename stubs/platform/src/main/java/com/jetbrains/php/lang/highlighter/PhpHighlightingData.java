// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.highlighter;

import com.intellij.openapi.editor.colors.TextAttributesKey;

/** The kinds of highlighted PHP code, each with its own colors in the scheme. */
public interface PhpHighlightingData {
  /**
   * Every key in this stub is created with a null fallback, so a color scheme that has no entry
   * for the key's name gives it no attributes at all; in the host, many of these keys, such as
   * KEYWORD and COMMENT, instead fall back to the platform's default language colors.
   */
  TextAttributesKey ALIAS_REFERENCE = TextAttributesKey.createTextAttributesKey("PHP_ALIAS_REFERENCE", null);
  TextAttributesKey ATTRIBUTE = TextAttributesKey.createTextAttributesKey("PHP_ATTRIBUTE", null);
  TextAttributesKey CLASS = TextAttributesKey.createTextAttributesKey("PHP_CLASS", null);
  TextAttributesKey COMMENT = TextAttributesKey.createTextAttributesKey("PHP_COMMENT", null);
  TextAttributesKey CONSTANT = TextAttributesKey.createTextAttributesKey("PHP_CONSTANT", null);
  TextAttributesKey DOC_IDENTIFIER = TextAttributesKey.createTextAttributesKey("PHP_DOC_IDENTIFIER", null);
  TextAttributesKey DOC_METHOD_IDENTIFIER = TextAttributesKey.createTextAttributesKey("PHP_DOC_METHOD_IDENTIFIER", null);
  TextAttributesKey DOC_PARAMETER = TextAttributesKey.createTextAttributesKey("PHP_DOC_PARAMETER", null);
  TextAttributesKey DOC_PROPERTY_IDENTIFIER = TextAttributesKey.createTextAttributesKey("PHP_DOC_PROPERTY_IDENTIFIER", null);
  TextAttributesKey DOC_VAR = TextAttributesKey.createTextAttributesKey("PHP_DOC_VAR", null);
  TextAttributesKey FUNCTION = TextAttributesKey.createTextAttributesKey("PHP_FUNCTION", null);
  TextAttributesKey FUNCTION_CALL = TextAttributesKey.createTextAttributesKey("PHP_FUNCTION_CALL", null);
  TextAttributesKey GOTO_LABEL = TextAttributesKey.createTextAttributesKey("PHP_GOTO_LABEL", null);
  TextAttributesKey IDENTIFIER = TextAttributesKey.createTextAttributesKey("PHP_IDENTIFIER", null);
  TextAttributesKey INSTANCE_FIELD = TextAttributesKey.createTextAttributesKey("PHP_INSTANCE_FIELD", null);
  TextAttributesKey INSTANCE_METHOD_CALL = TextAttributesKey.createTextAttributesKey("PHP_INSTANCE_METHOD_CALL", null);
  TextAttributesKey INTERFACE = TextAttributesKey.createTextAttributesKey("PHP_INTERFACE", null);
  TextAttributesKey KEYWORD = TextAttributesKey.createTextAttributesKey("PHP_KEYWORD", null);
  TextAttributesKey MAGIC_MEMBER_ACCESS = TextAttributesKey.createTextAttributesKey("PHP_MAGIC_MEMBER_ACCESS", null);
  TextAttributesKey NAMED_ARGUMENT = TextAttributesKey.createTextAttributesKey("PHP_NAMED_ARGUMENT", null);
  TextAttributesKey PARAMETER = TextAttributesKey.createTextAttributesKey("PHP_PARAMETER", null);
  TextAttributesKey PHP_CONCATENATION = TextAttributesKey.createTextAttributesKey("PHP_PHP_CONCATENATION", null);
  TextAttributesKey PREDEFINED_SYMBOL = TextAttributesKey.createTextAttributesKey("PHP_PREDEFINED_SYMBOL", null);
  TextAttributesKey PRIMITIVE_TYPE_HINT = TextAttributesKey.createTextAttributesKey("PHP_PRIMITIVE_TYPE_HINT", null);
  TextAttributesKey PRIVATE_INSTANCE_FIELD = TextAttributesKey.createTextAttributesKey("PHP_PRIVATE_INSTANCE_FIELD", null);
  TextAttributesKey PRIVATE_INSTANCE_METHOD_CALL = TextAttributesKey.createTextAttributesKey("PHP_PRIVATE_INSTANCE_METHOD_CALL", null);
  TextAttributesKey PROTECTED_INSTANCE_FIELD = TextAttributesKey.createTextAttributesKey("PHP_PROTECTED_INSTANCE_FIELD", null);
  TextAttributesKey PROTECTED_INSTANCE_METHOD_CALL = TextAttributesKey.createTextAttributesKey("PHP_PROTECTED_INSTANCE_METHOD_CALL", null);
  TextAttributesKey STATIC_FIELD = TextAttributesKey.createTextAttributesKey("PHP_STATIC_FIELD", null);
  TextAttributesKey STATIC_METHOD_CALL = TextAttributesKey.createTextAttributesKey("PHP_STATIC_METHOD_CALL", null);
  TextAttributesKey THIS_VAR = TextAttributesKey.createTextAttributesKey("PHP_THIS_VAR", null);
  TextAttributesKey VAR_VAR = TextAttributesKey.createTextAttributesKey("PHP_VAR_VAR", null);
}
