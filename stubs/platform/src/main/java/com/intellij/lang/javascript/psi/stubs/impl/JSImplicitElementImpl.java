// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.psi.PsiElement;

import java.util.EnumSet;
import java.util.Set;

/** An implicit element: a name, a kind, a type text and the element it belongs to. */
public class JSImplicitElementImpl implements JSImplicitElement {
  /** Collects the parts of an implicit element. */
  public static class Builder {
    private final String myName;
    private final PsiElement myProvider;
    private JSQualifiedName myNamespace;
    private Set<JSImplicitElement.Property> myProperties = EnumSet.noneOf(JSImplicitElement.Property.class);
    private Type myType = Type.Variable;
    private String myTypeString;
    private boolean myNamespaceExplicitlyDeclared;

    public Builder(String name, PsiElement provider) {
      myName = name;
      myProvider = provider;
    }

    public Builder setNamespace(JSQualifiedName namespace) {
      myNamespace = namespace;
      return this;
    }

    public Builder setProperties(JSImplicitElement.Property... properties) {
      myProperties = EnumSet.noneOf(JSImplicitElement.Property.class);
      for (JSImplicitElement.Property property : properties) myProperties.add(property);
      return this;
    }

    public Builder setType(Type type) {
      myType = type;
      return this;
    }

    public Builder setTypeString(String typeString) {
      myTypeString = typeString;
      return this;
    }

    public Builder setNamespaceExplicitlyDeclared(boolean explicitlyDeclared) {
      myNamespaceExplicitlyDeclared = explicitlyDeclared;
      return this;
    }

    public JSImplicitElementImpl toImplicitElement() {
      return new JSImplicitElementImpl(this);
    }
  }

  private final Builder myBuilder;

  /**
   * The element keeps the builder itself and reads every value from it, so calling a setter on the
   * builder after toImplicitElement changes the element already built. The platform's element
   * copies the builder's values when it is built.
   */
  public JSImplicitElementImpl(Builder builder) {
    myBuilder = builder;
  }

  @Override
  public String getName() {
    return myBuilder.myName;
  }

  @Override
  public String getQualifiedName() {
    return myBuilder.myNamespace == null ? myBuilder.myName : myBuilder.myNamespace.getQualifiedName() + "." + myBuilder.myName;
  }

  @Override
  public JSQualifiedName getNamespace() {
    return myBuilder.myNamespace;
  }

  public boolean isNamespaceExplicitlyDeclared() {
    return myBuilder.myNamespaceExplicitlyDeclared;
  }

  public Set<JSImplicitElement.Property> getProperties() {
    return myBuilder.myProperties;
  }

  @Override
  public String getTypeString() {
    return myBuilder.myTypeString;
  }

  @Override
  public Type getType() {
    return myBuilder.myType;
  }

  @Override
  public PsiElement getParent() {
    return myBuilder.myProvider;
  }
}
