/*
 * Ties the Oracle model to its meta model, description service and model helper for a given Dbms.
 */
package com.intellij.database.dialects.oracle.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.DescriptionService;
import com.intellij.database.model.ModelFacade;
import com.intellij.database.model.ModelHelper;
import com.intellij.database.model.meta.BasicMetaModel;

import org.jetbrains.annotations.NotNull;

public class OraModelFacade extends ModelFacade {
  public OraModelFacade(@NotNull Dbms dbms) {
    super(dbms);
  }

  public @NotNull BasicMetaModel<OraModel> getMetaModel() {
    return OraMetaModel.MODEL;
  }

  /**
   * A new OraDescriptionService is made on every call, as is a new OraModelHelper below, while
   * getMetaModel always returns the single shared OraMetaModel.MODEL.
   */
  public @NotNull DescriptionService getDescriptionService() {
    return new OraDescriptionService();
  }

  @Override
  public @NotNull ModelHelper getModelHelper() {
    return new OraModelHelper();
  }
}
