package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.ModelHelper;

/** What Oracle models need beside their generated code; the host's plain model helper serves them. */
public class OraModelHelper extends ModelHelper {
}
