/*
 * Ties Derby's meta model, description service and model helper to one Dbms. Callers get the whole
 * Derby model support through this single facade.
 */
package com.intellij.database.dialects.derby.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.DescriptionService;
import com.intellij.database.model.ModelFacade;
import com.intellij.database.model.ModelHelper;
import com.intellij.database.model.meta.BasicMetaModel;

import org.jetbrains.annotations.NotNull;

public class DerbyModelFacade extends ModelFacade {

  public DerbyModelFacade(@NotNull Dbms dbms) {
    super(dbms);
  }

  @NotNull
  public BasicMetaModel<DerbyModel> getMetaModel() {
    // Returns a static shared model, so every facade instance gives back the same meta model.
    return DerbyMetaModel.MODEL;
  }

  @NotNull
  public DescriptionService getDescriptionService() {
    // Builds a new service on each call; nothing is cached here.
    return new DerbyDescriptionService();
  }

  @Override
  @NotNull
  public ModelHelper getModelHelper() {
    // Like the description service, a new helper is built on each call.
    return new DerbyModelHelper();
  }
}
