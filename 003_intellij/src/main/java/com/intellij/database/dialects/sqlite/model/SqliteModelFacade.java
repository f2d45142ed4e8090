/*
 * Gives the model layer its SQLite pieces: the shared static metamodel, plus a description service
 * and a model helper.
 */
package com.intellij.database.dialects.sqlite.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.DescriptionService;
import com.intellij.database.model.ModelFacade;
import com.intellij.database.model.ModelHelper;
import com.intellij.database.model.meta.BasicMetaModel;

import org.jetbrains.annotations.NotNull;

public class SqliteModelFacade extends ModelFacade {
  public SqliteModelFacade(@NotNull Dbms dbms) {
    super(dbms);
  }

  public @NotNull BasicMetaModel<SqliteModel> getMetaModel() {
    return SqliteMetaModel.MODEL;
  }

  public @NotNull DescriptionService getDescriptionService() {
    // A new instance is created on each call, unlike the metamodel, so callers get a different
    // object every time.
    return new SqliteDescriptionService();
  }

  @Override
  public @NotNull ModelHelper getModelHelper() {
    return new SqliteModelHelper();
  }
}
