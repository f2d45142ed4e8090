// Stand-in of the host's API, written from this project's callers.
package org.jetbrains.yaml.meta.impl;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.meta.model.Field;
import org.jetbrains.yaml.meta.model.YamlMetaType;
import org.jetbrains.yaml.psi.YAMLKeyValue;

import java.util.ArrayDeque;
import java.util.Deque;

/** Finds the schema type of YAML elements: the keys from the document root down to the element, looked up type by type. */
public class YamlMetaTypeProvider {
  private final YamlMetaType myRootType;

  public YamlMetaTypeProvider(@NotNull YamlMetaType rootType) {
    myRootType = rootType;
  }

  /** The type of the pair's value, or null when a key on the way is not in the schema. */
  public @Nullable MetaTypeProxy getKeyValueMetaType(@NotNull YAMLKeyValue keyValue) {
    Deque<YAMLKeyValue> path = new ArrayDeque<>();
    for (PsiElement element = keyValue; element != null; element = element.getParent()) {
      if (element instanceof YAMLKeyValue) path.push((YAMLKeyValue)element);
    }
    YamlMetaType type = myRootType;
    Field field = null;
    for (YAMLKeyValue next : path) {
      field = type.findFeatureByName(next.getKeyText());
      if (field == null) return null;
      type = field.getDefaultType();
    }
    return new MetaTypeProxy(field, type);
  }

  /** A field together with the type of its value. */
  public static final class MetaTypeProxy {
    private final Field myField;
    private final YamlMetaType myMetaType;

    MetaTypeProxy(@NotNull Field field, @NotNull YamlMetaType metaType) {
      myField = field;
      myMetaType = metaType;
    }

    public @NotNull Field getField() {
      return myField;
    }

    public @NotNull YamlMetaType getMetaType() {
      return myMetaType;
    }
  }
}
