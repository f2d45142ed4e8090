// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model;

import com.intellij.database.Dbms;
import com.intellij.database.DbmsExtension;
import com.intellij.database.model.meta.BasicMetaModel;
import org.jetbrains.annotations.NotNull;

/** What an engine's schema model is made of: its meta model, the service that describes it, and its helper. */
public abstract class ModelFacade {
  public static final DbmsExtension<ModelFacade> EP = new DbmsExtension<>("com.intellij.database.modelFacade");

  private final Dbms myDbms;

  protected ModelFacade(@NotNull Dbms dbms) {
    myDbms = dbms;
  }

  public @NotNull Dbms getDbms() {
    return myDbms;
  }

  public abstract @NotNull BasicMetaModel<?> getMetaModel();

  /** The service that describes the engine's model; an engine without one of its own gets the plain one. */
  public @NotNull DescriptionService getDescriptionService() {
    return new DescriptionService();
  }

  /** The engine's model helper; an engine without one of its own gets the plain helper. */
  public @NotNull ModelHelper getModelHelper() {
    return new ModelHelper();
  }
}
