// Stand-in of the host's database model engine, written from this project's callers.
package com.intellij.database.model.meta;

import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ObjectKind;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

/**
 * What a kind of element of a schema model is: its kind, interface, how its light element is made and how a
 * name-to-string map is read into it, its properties with their defaults, its references, and the meta objects
 * of its children.
 */
@SuppressWarnings("rawtypes")
public class BasicMetaObject<E> extends BaseModel.DataExportImport {
  public final @NotNull ObjectKind kind;
  private final Class<E> myClass;
  private final Supplier<? extends E> myFactory;
  private final BasicMetaProperty<?>[] myProperties;
  private final BasicMetaReference<?, ?>[] myReferences;
  private final Object[] myDefaults;
  private final long myInternal;
  private final BasicMetaObject<?>[] myChildren;
  private BasicMetaModel<?> myModel;

  @SuppressWarnings("unchecked")
  public BasicMetaObject(@NotNull ObjectKind kind, @NotNull Class<E> clazz, @NotNull Supplier<? extends E> factory,
                         @NotNull BiConsumer<? super E, Map<String, String>> importer,
                         BasicMetaProperty<?>[] properties, BasicMetaReference<?, ?>[] references, Object[] defaults,
                         long internal, BasicMetaObject<?>... children) {
    super((BiConsumer)importer);
    this.kind = kind;
    myClass = clazz;
    myFactory = factory;
    myProperties = properties == null ? new BasicMetaProperty<?>[0] : properties;
    myReferences = references == null ? new BasicMetaReference<?, ?>[0] : references;
    myDefaults = defaults == null ? new Object[0] : defaults;
    myInternal = internal;
    myChildren = children == null ? new BasicMetaObject<?>[0] : children;
  }

  public @NotNull ObjectKind getKind() {
    return kind;
  }

  public @NotNull Class<E> getElementClass() {
    return myClass;
  }

  /** Whether the elements of this meta object are of the class. */
  public boolean kindOf(@NotNull Class<?> clazz) {
    return clazz.isAssignableFrom(myClass);
  }

  /** A new light element with default properties. */
  public @NotNull E createLight() {
    return myFactory.get();
  }

  public BasicMetaProperty<?> @NotNull [] getProperties() {
    return myProperties;
  }

  /** The default of each property, at the index of the property. */
  public Object @NotNull [] getDefaults() {
    return myDefaults;
  }

  public BasicMetaReference<?, ?> @NotNull [] getReferences() {
    return myReferences;
  }

  public BasicMetaObject<?> @NotNull [] getChildren() {
    return myChildren;
  }

  /** The flags of the properties the host keeps to itself. */
  public long getInternalMask() {
    return myInternal;
  }

  public @Nullable BasicMetaProperty<?> findProperty(@NotNull String name) {
    for (BasicMetaProperty<?> p : myProperties) {
      if (p.getName().equals(name)) return p;
    }
    return null;
  }

  /** The meta model this meta object belongs to. */
  public BasicMetaModel<?> getModel() {
    return myModel;
  }

  void attach(@NotNull BasicMetaModel<?> model) {
    if (myModel == model) return;
    myModel = model;
    for (BasicMetaObject<?> child : myChildren) child.attach(model);
  }

  @Override
  public String toString() {
    return kind + " (" + myClass.getSimpleName() + ")";
  }
}
