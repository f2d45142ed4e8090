package com.intellij.database.dialects.base.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicModRoot;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import org.jetbrains.annotations.NotNull;

/**
 * The meta model of an engine whose generated model (the {@code *ImplModel} class the meta model makes its models
 * with) is not in this build: it names the engine, its model interface and its root, and making a model or an element
 * of it fails.
 */
public final class MissingGeneratedModel {
  private MissingGeneratedModel() {
  }

  /**
   * Builds a meta model whose root factory, root initializer and model factory all throw. Reading
   * its engine, model class or root kind works, but making a model or a root from it fails.
   */
  public static <M> @NotNull BasicMetaModel<M> metaModel(@NotNull Dbms dbms, @NotNull Class<M> modelClass) {
    BasicMetaObject<BasicModRoot> root = new BasicMetaObject<>(ObjectKind.ROOT, BasicModRoot.class, () -> {
      throw absent(dbms);
    }, (element, properties) -> {
      throw absent(dbms);
    }, null, null, null, 0L);
    return new BasicMetaModel<>(dbms, root, modelClass, storage -> {
      throw absent(dbms);
    });
  }

  /**
   * Returns the exception rather than throwing it, so each lambda can end in a throw. The message
   * names the engine by its display name.
   */
  private static UnsupportedOperationException absent(Dbms dbms) {
    return new UnsupportedOperationException("The generated model of " + dbms.getDisplayName() + " is not in this build");
  }
}
