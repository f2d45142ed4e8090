// Stand-in of the host's database model engine, written from this project's callers.
package com.intellij.database.model.meta;

import com.intellij.database.Dbms;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.ObjectKind;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** The meta model of a dialect's schema model: its engine, the meta object of its root, and how a model is made. */
public final class BasicMetaModel<M> {
  public final @NotNull Dbms dbms;
  private final BasicMetaObject<?> myRoot;
  private final Class<M> myModelClass;
  private final Function<ModelTextStorage, ? extends M> myFactory;

  public BasicMetaModel(@NotNull Dbms dbms, @NotNull BasicMetaObject<?> root, @NotNull Class<M> modelClass,
                        @NotNull Function<ModelTextStorage, ? extends M> factory) {
    this.dbms = dbms;
    myRoot = root;
    myModelClass = modelClass;
    myFactory = factory;
    root.attach(this);
  }

  public @NotNull BasicMetaObject<?> getRoot() {
    return myRoot;
  }

  public @NotNull Class<M> getModelClass() {
    return myModelClass;
  }

  /** A new, empty model: a root without children. */
  public @NotNull M newModel(@NotNull ModelTextStorage textStorage) {
    return myFactory.apply(textStorage);
  }

  public @NotNull M newModel() {
    return newModel(new ModelTextStorage());
  }

  /** The meta objects of the kind, the root's first, in the order of the tree. */
  public @NotNull JBIterable<BasicMetaObject<?>> findMetaObjects(@NotNull ObjectKind kind) {
    List<BasicMetaObject<?>> found = new ArrayList<>();
    collect(myRoot, kind, found);
    return JBIterable.from(found);
  }

  private static void collect(BasicMetaObject<?> meta, ObjectKind kind, List<BasicMetaObject<?>> found) {
    if (meta.kind == kind && !found.contains(meta)) found.add(meta);
    for (BasicMetaObject<?> child : meta.getChildren()) collect(child, kind, found);
  }
}
