/*
 * Supplies the Mongo description service, meta model and model helper for the given DBMS to the
 * generic model facade.
 */
package com.intellij.database.dialects.mongo.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.DescriptionService;
import com.intellij.database.model.ModelFacade;
import com.intellij.database.model.ModelHelper;
import com.intellij.database.model.meta.BasicMetaModel;

import org.jetbrains.annotations.NotNull;

public class MongoModelFacade extends ModelFacade {
  public MongoModelFacade(@NotNull Dbms dbms) {
    super(dbms);
  }

  public @NotNull DescriptionService getDescriptionService() {
    // The description service and the model helper are created anew on each call, while the meta
    // model is one shared static instance.
    return new MongoDescriptionService();
  }

  public @NotNull BasicMetaModel<MongoModel> getMetaModel() {
    return MongoMetaModel.MODEL;
  }

  @Override
  public @NotNull ModelHelper getModelHelper() {
    return new MongoModelHelper();
  }
}
