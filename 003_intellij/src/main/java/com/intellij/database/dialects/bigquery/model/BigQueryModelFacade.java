/*
 * Supplies the BigQuery pieces the generic model facade needs: a description service and the
 * shared BigQueryMetaModel.MODEL.
 */
package com.intellij.database.dialects.bigquery.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.DescriptionService;
import com.intellij.database.model.ModelFacade;
import com.intellij.database.model.meta.BasicMetaModel;

import org.jetbrains.annotations.NotNull;

public class BigQueryModelFacade extends ModelFacade {
  public BigQueryModelFacade(@NotNull Dbms dbms) {
    super(dbms);
  }

  public @NotNull DescriptionService getDescriptionService() {
    // A new description service is created on each call, while the meta model is one shared
    // constant.
    return new BigQueryDescriptionService();
  }

  public @NotNull BasicMetaModel<BigQueryModel> getMetaModel() {
    return BigQueryMetaModel.MODEL;
  }
}
