package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.psi.PsiElement;
import com.intellij.util.io.DataExternalizer;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Locale;

/**
 * Default values kept in the indexes as matchers: a default that is a literal or a constant is kept by its value, so
 * that other values can be compared with it without the declaring file.
 */
public final class PhpParametersDefaultValueMatchersIndex {
  public static final DataExternalizer<PhpParameterDefaultValueMatcher> MATCHER_EXTERNALIZER = new DataExternalizer<>() {
    @Override
    public void save(DataOutput out, PhpParameterDefaultValueMatcher value) throws IOException {
      // The kind flag is written before the value so that read knows which class to build.
      // Changing this order or format makes entries already stored in an index unreadable.
      out.writeBoolean(value instanceof PhpParameterConstantDefaultValueMatcher);
      out.writeUTF(value.getValue());
    }

    @Override
    public PhpParameterDefaultValueMatcher read(DataInput in) throws IOException {
      // The flag is read first, as save wrote it. A true flag rebuilds a constant matcher.
      return in.readBoolean() ? new PhpParameterConstantDefaultValueMatcher(in.readUTF()) : new PhpParameterDefaultValueMatcher(in.readUTF());
    }
  };

  private PhpParametersDefaultValueMatchersIndex() {
  }

  /**
   * The matcher of a default value: the contents of a string, the text of a number, the lower-cased name of
   * {@code true}, {@code false} and {@code null}, the type signature of another constant or a class constant (to be
   * resolved through the index); null for any other expression.
   */
  public static PhpParameterDefaultValueMatcher createDefaultValueMatcher(PsiElement value) {
    if (value instanceof StringLiteralExpression) {
      // A string with embedded variables or expressions has no fixed value, so it gets no matcher.
      // Otherwise the contents are kept without their quotes.
      return hasInterpolation(value) ? null : new PhpParameterDefaultValueMatcher(((StringLiteralExpression)value).getContents());
    }
    if (value instanceof ConstantReference) {
      String name = value.getText();
      // The root locale keeps case folding independent of the user's locale, e.g. the Turkish
      // dotless i.
      String lower = name.toLowerCase(Locale.ROOT);
      // true, false and null are matched in any letter case and kept lower-cased. Any other name
      // is a constant and is kept by its signature, to be resolved later.
      boolean literal = lower.equals("true") || lower.equals("false") || lower.equals("null");
      return literal ? new PhpParameterDefaultValueMatcher(lower)
                     : new PhpParameterConstantDefaultValueMatcher(PhpTypeSignatureKey.CONSTANT.sign(((ConstantReference)value).getFQN()));
    }
    if (value instanceof ClassConstantReference) return new PhpParameterConstantDefaultValueMatcher(((ClassConstantReference)value).getSignature());
    // A sign before a number keeps its sign and loses any whitespace, e.g. "- 1" gives "-1".
    if (value instanceof UnaryExpression && ((UnaryExpression)value).getValue() != null && isNumber(((UnaryExpression)value).getValue())) {
      return new PhpParameterDefaultValueMatcher(value.getText().replaceAll("\\s+", ""));
    }
    // Any other expression gives null, e.g. an array or a call.
    return isNumber(value) ? new PhpParameterDefaultValueMatcher(value.getText()) : null;
  }

  private static boolean isNumber(PsiElement value) {
    // The text must start with a digit. The rest may hold hex, binary and octal prefixes,
    // separators, a point and an exponent with its sign, e.g. 0x1F, 1_000, 1.5e-3.
    return value instanceof PhpPsiElement && value.getText().matches("[0-9][0-9a-fA-FxXbBoO_.eE+-]*");
  }

  /** A default value compared by its value. */
  public static class PhpParameterDefaultValueMatcher {
    private final String myValue;

    public PhpParameterDefaultValueMatcher(String value) {
      myValue = value;
    }

    public String getValue() {
      return myValue;
    }

    @Override
    public boolean equals(Object o) {
      // Only the values are compared, whatever the matcher's class; hashCode uses the same value.
      return o instanceof PhpParameterDefaultValueMatcher && myValue.equals(((PhpParameterDefaultValueMatcher)o).myValue);
    }

    @Override
    public int hashCode() {
      return myValue.hashCode();
    }

    @Override
    public String toString() {
      return myValue;
    }
  }

  /** A default value that is another constant, kept by the constant's type signature. */
  public static final class PhpParameterConstantDefaultValueMatcher extends PhpParameterDefaultValueMatcher {
    public PhpParameterConstantDefaultValueMatcher(String signature) {
      super(signature);
    }
  }

  private static boolean hasInterpolation(PsiElement literal) {
    // Any PHP element among the children is taken as embedded code.
    for (PsiElement child : literal.getChildren()) if (child instanceof PhpPsiElement) return true;
    return false;
  }
}
