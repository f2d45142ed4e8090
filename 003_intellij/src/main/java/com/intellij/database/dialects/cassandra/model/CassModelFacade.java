/*
 * Connects the Cassandra dialect to the generic model layer for a given Dbms. It supplies the
 * Cassandra description service and model helper, and the shared static Cassandra meta model.
 */
package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.DescriptionService;
import com.intellij.database.model.ModelFacade;
import com.intellij.database.model.ModelHelper;
import com.intellij.database.model.meta.BasicMetaModel;

import org.jetbrains.annotations.NotNull;

public class CassModelFacade extends ModelFacade {
  public CassModelFacade(@NotNull Dbms dbms) {
    super(dbms);
  }

  public @NotNull DescriptionService getDescriptionService() {
    // Returns a new service object on every call instead of a cached one.
    return new CassDescriptionService();
  }

  public @NotNull BasicMetaModel<CassModel> getMetaModel() {
    // Every facade returns the same static meta model instance.
    return CassMetaModel.MODEL;
  }

  @Override
  public @NotNull ModelHelper getModelHelper() {
    return new CassModelHelper();
  }
}
