package com.intellij.database.dialects.oracle.debugger

import com.intellij.psi.PsiElement
import com.intellij.sql.psi.SqlRoutineDefinition
import com.intellij.sql.psi.SqlStatement

/** In a script, PL/SQL code runs (and can stop) inside the statements the debugger can debug: blocks and CREATE of routines and triggers. */
internal fun scriptStatementPredicate(element: PsiElement): Boolean =
  element is SqlStatement && OraDebuggerFacade().isApplicableToDebugStatement(element)

/** In a package or type body, code runs inside the routines it defines. */
internal fun bodyStatementPredicate(element: PsiElement): Boolean = element is SqlRoutineDefinition
