/*
 * Wires the Hive model pieces together for the database kind given at construction. The meta model
 * is a shared static instance, while a new description service and a new model helper are built on
 * every request, each specific to Hive.
 */
package com.intellij.database.dialects.hive.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.DescriptionService;
import com.intellij.database.model.ModelFacade;
import com.intellij.database.model.ModelHelper;
import com.intellij.database.model.meta.BasicMetaModel;

import org.jetbrains.annotations.NotNull;

public class HiveModelFacade extends ModelFacade {
  @SuppressWarnings("UnusedDeclaration")
  public HiveModelFacade(@NotNull Dbms dbms) {
    super(dbms);
  }

  @Override
  public @NotNull BasicMetaModel<HiveModel> getMetaModel() {
    return HiveMetaModel.MODEL;
  }

  @Override
  public @NotNull DescriptionService getDescriptionService() {
    return new HiveDescriptionService();
  }

  @Override
  public @NotNull ModelHelper getModelHelper() {
    return new HiveModelHelper();
  }
}
