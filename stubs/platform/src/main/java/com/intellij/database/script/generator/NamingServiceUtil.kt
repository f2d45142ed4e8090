// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.script.generator

import com.intellij.database.Dbms
import com.intellij.database.model.basic.BasicModel

/** The naming service of the engine for the model: the engine's registered one, else the host's plain one. */
fun getNamingService(dbms: Dbms, model: BasicModel?): NamingService =
  NamingServices.PROVIDERS.forDbms(dbms)?.getNamingService(model, null) ?: NamingServices.getNamingService(dbms)
