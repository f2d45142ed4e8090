// Stand-in of the host's API, written from this project's callers.
package com.intellij.json.psi.impl;

import com.intellij.json.JsonLanguage;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonValue;
import com.intellij.mock.MockPsiFile;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

/** Hand-built JSON trees: a file, objects, properties and literal values, each giving its text. */
public final class JsonPsiImpl {
  public static final IElementType OBJECT = new IElementType("OBJECT", JsonLanguage.INSTANCE);
  public static final IElementType PROPERTY = new IElementType("PROPERTY", JsonLanguage.INSTANCE);
  public static final IElementType LITERAL = new IElementType("LITERAL", JsonLanguage.INSTANCE);
  public static final IElementType PUNCTUATION = new IElementType("PUNCTUATION", JsonLanguage.INSTANCE);

  private JsonPsiImpl() {
  }

  public static class File extends MockPsiFile implements JsonFile {
    public File(String name, Project project, JsonValue topLevelValue) {
      super(name, JsonLanguage.INSTANCE, project);
      if (topLevelValue != null) addChildren(topLevelValue);
    }

    @Override
    public JsonValue getTopLevelValue() {
      for (PsiElement child : getChildren()) if (child instanceof JsonValue) return (JsonValue)child;
      return null;
    }
  }

  public static class ObjectImpl extends CompositePsiElement implements JsonObject {
    public ObjectImpl(JsonProperty... properties) {
      super(OBJECT);
      addChildren(new LeafPsiElement(PUNCTUATION, "{"));
      for (int i = 0; i < properties.length; i++) {
        if (i > 0) addChildren(new LeafPsiElement(PUNCTUATION, ","));
        addChildren(properties[i]);
      }
      addChildren(new LeafPsiElement(PUNCTUATION, "}"));
    }

    @Override
    public List<JsonProperty> getPropertyList() {
      List<JsonProperty> result = new ArrayList<>();
      for (PsiElement child : getChildren()) if (child instanceof JsonProperty) result.add((JsonProperty)child);
      return result;
    }
  }

  public static class Property extends CompositePsiElement implements JsonProperty {
    private final String myName;

    /**
     * The name goes into the property's text between quotes as it is, with no escaping, and
     * getName gives back the stored name. The host instead reads a property's name from the quoted
     * text of its name element, stripping the quotes and unescaping it.
     */
    public Property(String name, JsonValue value) {
      super(PROPERTY);
      myName = name;
      addChildren(new LeafPsiElement(LITERAL, "\"" + name + "\""), new LeafPsiElement(PUNCTUATION, ":"), value);
    }

    @Override
    public String getName() {
      return myName;
    }

    @Override
    public JsonValue getValue() {
      for (PsiElement child : getChildren()) if (child instanceof JsonValue) return (JsonValue)child;
      return null;
    }
  }

  /** A string, number, boolean or null, kept as its source text. */
  public static class Literal extends LeafPsiElement implements JsonValue {
    public Literal(String text) {
      super(LITERAL, text);
    }
  }
}
