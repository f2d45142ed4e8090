package com.intellij.database.dialects.greenplum.model;

/** Greenplum models for the tests of other packages: the engine has no model facade that hands out its meta model. */
public final class GPlumModels {
  private GPlumModels() {
  }

  /**
   * Each call builds a separate model from the package's meta.
   */
  public static GPlumModel newModel() {
    return GPlumImplModel.META.newModel();
  }
}
