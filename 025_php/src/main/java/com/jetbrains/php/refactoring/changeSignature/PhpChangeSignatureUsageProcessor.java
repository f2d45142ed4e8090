package com.jetbrains.php.refactoring.changeSignature;

import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.Method;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Changes the declarations and calls of a function whose signature changes. */
public final class PhpChangeSignatureUsageProcessor {
  private static final Pattern ACCESS = Pattern.compile("\\b(public|protected|private)\\b");

  private PhpChangeSignatureUsageProcessor() {
  }

  /** Gives the method the visibility: its access keyword is replaced, or the visibility is put first when it has none. */
  public static void updateMethodVisibility(Method method, String visibility) {
    // Lowercased to match PHP's keywords: "PUBLIC" becomes "public".
    String access = visibility.toLowerCase(Locale.ROOT);
    String text = method.getText();
    int function = text.indexOf("function");
    // The method's text must contain "function"; everything before the first one counts as
    // modifiers.
    String modifiers = text.substring(0, function);
    Matcher matcher = ACCESS.matcher(modifiers);
    // Only the first access keyword is replaced; with none, the visibility is put first: "static "
    // becomes "public static ".
    String newModifiers = matcher.find() ? matcher.replaceFirst(access) : access + " " + modifiers;
    // An unchanged text leaves the method untouched rather than replacing it with a copy.
    if (newModifiers.equals(modifiers)) return;
    method.replace(PhpPsiElementFactory.createMethod(method.getProject(), newModifiers + text.substring(function)));
  }
}
