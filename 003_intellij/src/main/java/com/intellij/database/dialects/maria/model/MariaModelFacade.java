/*
 * A model facade fixed to Dbms.MARIA that pairs the Maria meta model with the model helper and
 * description service of the MySQL-base package.
 */
package com.intellij.database.dialects.maria.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseDescriptionService;
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModelHelper;
import com.intellij.database.model.DescriptionService;
import com.intellij.database.model.ModelFacade;
import com.intellij.database.model.ModelHelper;
import com.intellij.database.model.meta.BasicMetaModel;

import org.jetbrains.annotations.NotNull;

public class MariaModelFacade extends ModelFacade {
  public MariaModelFacade() {
    super(Dbms.MARIA);
  }

  @NotNull
  public BasicMetaModel<MariaModel> getMetaModel() {
    return MariaMetaModel.MODEL;
  }

  /**
   * Each call builds a new helper instead of caching one.
   */
  @NotNull
  @Override
  public ModelHelper getModelHelper() {
    return new MysqlBaseModelHelper();
  }

  /**
   * Like getModelHelper, this returns a fresh instance on every call.
   */
  public @NotNull DescriptionService getDescriptionService() {
    return new MysqlBaseDescriptionService();
  }
}
