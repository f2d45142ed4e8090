// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpAttributesOwner;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;

import java.util.Map;

/** Helpers of the PHP index about signatures and the bundled stubs of PHP's own functions. */
public final class PhpIndexImpl {
  /** The kinds of signatures whose elements' types give the type of an array element: each key's char, with the kind's name. */
  public static final Map<String, String> ARRAY_VALUE_PROVIDERS = providers(
    PhpTypeSignatureKey.VARIABLE, PhpTypeSignatureKey.FIELD, PhpTypeSignatureKey.METHOD, PhpTypeSignatureKey.FUNCTION,
    PhpTypeSignatureKey.CONSTANT, PhpTypeSignatureKey.CLASS_CONSTANT, PhpTypeSignatureKey.PARAMETER);

  private static final String STUBS_ELEMENT_AVAILABLE = "\\JetBrains\\PhpStorm\\Internal\\PhpStormStubsElementAvailable";

  private PhpIndexImpl() {
  }

  private static Map<String, String> providers(PhpTypeSignatureKey... keys) {
    Map<String, String> result = new java.util.LinkedHashMap<>();
    for (PhpTypeSignatureKey key : keys) result.put(String.valueOf(key.getKey()), key.name());
    return java.util.Collections.unmodifiableMap(result);
  }

  /** Whether a signature that could not be resolved may be left out of a type: one that names no element kind. */
  public static boolean incompleteSignatureCanBeOmitted(String signature) {
    for (PhpTypeSignatureKey key : PhpTypeSignatureKey.values()) if (key.isSigned(signature)) return false;
    return true;
  }

  /**
   * Whether an element of the bundled stubs exists in the language level: the stubs mark elements with the versions
   * they were added in or removed from; elements of the project's own code always suit.
   */
  public static boolean suitsPhpStormStubsLanguageLevel(PhpNamedElement element, PhpLanguageLevel level) {
    if (!(element instanceof PhpAttributesOwner)) return true;
    for (PhpAttribute attribute : ((PhpAttributesOwner)element).getAttributes(STUBS_ELEMENT_AVAILABLE)) {
      PhpLanguageLevel from = versionArgument(attribute, "from", 0);
      PhpLanguageLevel to = versionArgument(attribute, "to", 1);
      if (from != null && level.isLessThan(from) || to != null && to.isLessThan(level)) return false;
    }
    return true;
  }

  /** The version of a {@code from:} or {@code to:} argument, by name or position: {@code from: '8.0'}. */
  private static PhpLanguageLevel versionArgument(PhpAttribute attribute, String name, int position) {
    PsiElement[] arguments = attribute.getParameters();
    for (int i = 0; i < arguments.length; i++) {
      String text = arguments[i].getText().trim();
      boolean named = text.matches("\\w+\\s*:.*");
      if (named ? text.startsWith(name) : i == position) {
        String version = text.substring(named ? text.indexOf(':') + 1 : 0).trim().replaceAll("^['\"]|['\"]$", "");
        return version.isEmpty() ? null : PhpLanguageLevel.parse(version);
      }
    }
    return null;
  }
}
