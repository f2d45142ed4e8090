package com.intellij.lang.apacheConfig.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.apacheConfig.psi.schema.ACDirectiveIndex;
import com.intellij.psi.PsiElement;

import java.util.List;

/**
 * One directive line of an Apache config file: its name and its arguments.
 */
public class ACDirectiveBase implements PsiElement {
  private final PsiElement myParent;
  private final String myText;
  private final String myName;
  private final List<String> myArguments;

  /**
   * Stores the arguments as passed, without the name and without copying them.
   */
  public ACDirectiveBase(PsiElement parent, String text, String name, List<String> arguments) {
    myParent = parent;
    myText = text;
    myName = name;
    myArguments = arguments;
  }

  public String getName() {
    return myName;
  }

  public List<String> getArguments() {
    return myArguments;
  }

  /**
   * The catalogue entry of this directive, or null for a directive the catalogue does not know.
   */
  public ACDirectiveIndex.DirectiveEntry resolve() {
    // Looked up in the shared catalogue on every call, not cached.
    return ACDirectiveIndex.shared().resolve(myName);
  }

  @Override
  public ASTNode getNode() {
    // There is no AST behind a directive.
    return null;
  }

  @Override
  public String getText() {
    return myText;
  }

  @Override
  public PsiElement getParent() {
    return myParent;
  }
}
