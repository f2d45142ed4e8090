/*
 * Binds grid behaviour to one DBMS, kept as a public property.
 */
package com.intellij.database.dialects.generic

import com.intellij.database.Dbms
import com.intellij.database.datagrid.GridHelper

class GenericGridHelper(val dbms: Dbms) : GridHelper
