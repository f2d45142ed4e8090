package com.jetbrains.php.refactoring.extractMethod;

import com.intellij.openapi.project.Project;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A parameter of the extracted method as the user edits it: {@code [type] [&]$name [= default]}. An output that is not an
 * input is a parameter only when outputs go back through references.
 */
public class PhpExtractMethodParameterInfo {
  public enum ParameterType {
    /** An input the method does not hand back. */
    NOT_FOR_RETURN,
    /** An output only: a parameter when outputs go back by reference. */
    RETURN_BY_REF,
    /** An input that is also an output: by reference or by value. */
    RETURN_BY_REF_OR_VALUE
  }

  /**
   * Groups: 1 type hint (not starting with $, & or =), 2 "&", 3 name, 4 default. "int &$a = 5"
   * gives "int", "&", "a", "5".
   */
  private static final Pattern PARAMETER = Pattern.compile("\\s*(?:([^$&=\\s][^$&=]*?)\\s+)?(&)?\\s*\\$(\\w+)\\s*(?:=\\s*(.*?))?\\s*");

  private final ParameterType myType;
  private final String myTypeHint;
  private final String myName;
  private final PhpPsiElement myElement;
  private String myText;

  public PhpExtractMethodParameterInfo(ParameterType type, String typeHint, String name, boolean byReference, PhpPsiElement element) {
    myType = type;
    // A null hint becomes empty, so typeWasChanged can compare against the edited type.
    myTypeHint = typeHint == null ? "" : typeHint;
    myName = name;
    myElement = element;
    // The first text has no default value.
    myText = compose(myTypeHint, byReference, name, null);
  }

  /** The parameter declared by the text, or null when the text declares none. */
  public static Parameter constructParameter(Project project, String text) {
    // Text that does not match gives null without calling the factory.
    return PARAMETER.matcher(text).matches() ? PhpPsiElementFactory.createComplexParameter(project, text.trim()) : null;
  }

  public ParameterType getType() {
    return myType;
  }

  /** The variable the parameter takes the value of; none for an output only. */
  public PhpPsiElement getElement() {
    return myElement;
  }

  /** The name of the variable. */
  public String getName() {
    return myName;
  }

  /** The name as edited. */
  public CharSequence getNewName() {
    // When the edited text no longer matches, the original name stands.
    String name = part(3);
    return name == null ? myName : name;
  }

  public boolean nameWasChanged() {
    return !myName.contentEquals(getNewName());
  }

  public boolean typeWasChanged() {
    // Edited text with no type, or text that does not match, compares as an empty type.
    return !myTypeHint.equals(part(1) == null ? "" : part(1));
  }

  public boolean initializerWasChanged() {
    // Any default counts as changed, because the first text has none.
    return part(4) != null;
  }

  /** The declaration as it stands in the signature. */
  public String getParameterPreviewText() {
    return myText;
  }

  public void setParameterText(String text) {
    myText = text;
  }

  /** Whether the parameter is one when outputs go back by reference (or by value). */
  public boolean isEnabled(boolean isReturnByRef) {
    // Output-only parameters exist only when outputs go back by reference; the others always do.
    return myType != ParameterType.RETURN_BY_REF || isReturnByRef;
  }

  /** Passes the parameter by reference when it hands back an output by reference, by value otherwise. */
  public void setIsReturnByRefMode(Project project, boolean isReturnByRef) {
    // An input only is never passed by reference.
    if (myType == ParameterType.NOT_FOR_RETURN) return;
    String type = part(1);
    // Only the "&" changes; the edited type, name and default stay: "int $a = 1" becomes "int &$a
    // = 1".
    myText = compose(type == null ? "" : type, isReturnByRef, getNewName().toString(), part(4));
  }

  private String part(int group) {
    Matcher matcher = PARAMETER.matcher(myText);
    // Null when the text does not match.
    return matcher.matches() ? matcher.group(group) : null;
  }

  private static String compose(String typeHint, boolean byReference, String name, String defaultValue) {
    return (typeHint.isEmpty() ? "" : typeHint + " ") + (byReference ? "&" : "") + "$" + name + (defaultValue == null ? "" : " = " + defaultValue);
  }
}
