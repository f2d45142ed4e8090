// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.schemaEditor;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicModRoot;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.openapi.project.Project;
import com.intellij.util.Function;
import com.intellij.util.PairConsumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Makes the editors of the properties of a model object (the host shows them in its object dialog), in the order
 * they are shown, and brings the objects to edit into the model of the edit.
 */
public class DbObjectEditorFactory {
  /** The editor of one property of an object. */
  public static class DbObjectEditor {
    public final @NotNull BasicMetaProperty<?> property;

    public DbObjectEditor(@NotNull BasicMetaProperty<?> property) {
      this.property = property;
    }
  }

  /** The editor of a property that holds a reference: it shows the referenced object and picks another of the meta object's kind. */
  public static class DbObjectReferencePropEditor<E, T> extends DbObjectEditor {
    public final @NotNull String displayName;
    public final @NotNull BasicMetaObject<?> target;
    private final Function<E, T> myGetter;
    private final PairConsumer<E, T> mySetter;

    public DbObjectReferencePropEditor(@NotNull Project project, @NotNull BasicMetaProperty<?> property, @NotNull String displayName,
                                       @NotNull BasicMetaObject<?> target, @NotNull Function<E, T> getter, @NotNull PairConsumer<E, T> setter) {
      super(property);
      this.displayName = displayName;
      this.target = target;
      myGetter = getter;
      mySetter = setter;
    }

    public @Nullable T getValue(@NotNull E object) {
      return myGetter.fun(object);
    }

    public void setValue(@NotNull E object, @Nullable T value) {
      mySetter.consume(object, value);
    }
  }

  /** Puts the properties in the order they are shown; the base order is that of the meta object. */
  public void reorderProperties(@NotNull BasicMetaObject<?> meta, @NotNull List<BasicMetaProperty<?>> properties) {
  }

  /** Moves the properties the list holds, in the order given, to the index. */
  protected static void moveTo(@NotNull List<BasicMetaProperty<?>> properties, int index, BasicMetaProperty<?> @NotNull ... moved) {
    List<BasicMetaProperty<?>> present = new ArrayList<>(Arrays.asList(moved));
    present.retainAll(properties);
    properties.removeAll(present);
    properties.addAll(Math.min(Math.max(index, 0), properties.size()), present);
  }

  /** The editor of the property, or null when it has none of its own. */
  public @Nullable DbObjectEditor createPropertyEditor(@NotNull Project project, @NotNull BasicMetaObject<?> meta,
                                                       @NotNull BasicMetaProperty<?> property, @NotNull List<BasicMetaProperty<?>> properties) {
    return new DbObjectEditor(property);
  }

  /** Brings the source object into the target model with its parents, its properties as the source has them, and gives the copy. */
  public @NotNull BasicModElement pull(@NotNull BasicModModel target, @NotNull BasicElement source, @NotNull BasicMetaObject<?> edit) {
    List<BasicModElement> path = new ArrayList<>();
    for (BasicElement e = source; e instanceof BasicModElement m && m.getParent() != null; e = m.getParent()) path.add(0, m);
    BasicModElement copy = target.getRoot();
    for (BasicModElement e : path) copy = child(copy, e);
    return copy;
  }

  /** Brings every object of the kind under the source root into the target root. */
  protected void pullFamily(@Nullable BasicElement sourceRoot, @NotNull BasicModRoot targetRoot, @NotNull ObjectKind kind) {
    ModFamily<?> family = sourceRoot instanceof BasicModElement source ? source.familyOf(kind) : null;
    if (family == null) return;
    for (BasicModElement e : family) child(targetRoot, e);
  }

  /** The child of the parent alike to the element: found by its name, else made with the element's properties. */
  private static BasicModElement child(BasicModElement parent, BasicModElement e) {
    ModFamily<?> family = parent.familyOf(e.getKind());
    if (family == null) throw new IllegalArgumentException(parent + " has no " + e.getKind());
    for (BasicModElement existing : family) {
      if (existing.getName().equals(e.getName())) return existing;
    }
    Map<String, String> properties = new TreeMap<>();
    e.exportProperties(properties::put);
    BasicModElement copy = family.createNewOne();
    copy.importProperties(properties);
    return copy;
  }
}
