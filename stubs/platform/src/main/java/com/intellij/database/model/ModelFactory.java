// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.basic.BasicModModel;
import org.jetbrains.annotations.NotNull;

/** Makes the empty models an introspector fills. */
public interface ModelFactory {
  /** Models of the meta model of the engine's registered model facade. */
  ModelFactory FACADES = dbms -> {
    ModelFacade facade = ModelFacade.EP.forDbms(dbms);
    if (facade == null) throw new IllegalArgumentException("No model facade for " + dbms);
    return (BasicModModel)facade.getMetaModel().newModel();
  };

  @NotNull BasicModModel createModel(@NotNull Dbms dbms);
}
