/*
 * Maps MySQL PSI element types to the classes that implement their nodes, for use by the SQL
 * element factory. The mapping lives in a nested holder class whose static initializer fills it
 * the first time getStaticInfo reads it. It starts from the default registrations and then adds
 * MySQL-specific and common SQL entries. Two static helpers resolve composite types with a
 * "MYSQL_" prefix and token types through SqlTokenRegistry. A nested expression class gives user
 * variable references a name identifier.
 */
package com.intellij.sql.dialects.mysql;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.base.SqlElementFactory;
import com.intellij.sql.dialects.mysql.psi.MysqlCreateTriggerStatementImpl;
import com.intellij.sql.dialects.mysql.psi.MysqlDelimiterStatementImpl;
import com.intellij.sql.dialects.mysql.psi.MysqlLoadDmlInstructionImpl;
import com.intellij.sql.dialects.mysql.psi.MysqlRenameTableStatement;
import com.intellij.sql.dialects.mysql.psi.MysqlShowStatementImpl;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlTokenType;
import com.intellij.sql.psi.impl.SqlCreateBodyStatementImpl;
import com.intellij.sql.psi.impl.SqlCreateStatementImpl;
import com.intellij.sql.psi.impl.SqlCreateTableLikeStatementImpl;
import com.intellij.sql.psi.impl.SqlFunctionDefinitionImpl;
import com.intellij.sql.psi.impl.SqlProcedureDefinitionImpl;
import com.intellij.sql.psi.impl.SqlReferenceExpressionImpl;
import com.intellij.sql.psi.impl.SqlStatementImpl;
import com.intellij.sql.psi.impl.SqlWindowClauseImpl;
import com.intellij.sql.psi.stubs.SqlStubbedDefinitionImpl;
import com.intellij.sql.util.SqlTokenRegistry;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MysqlElementFactory extends SqlElementFactory implements MysqlElementTypes.All {
  static {
    // Runs once when the class is initialized, which the JVM completes before any static method
    // here, such as composite or token, can execute.
    SqlTokenRegistry.ensureInterfacesAreInitializedInOrder(MysqlElementFactory.class);
  }

  @Override
  protected Info getStaticInfo() {
    // Reading LazyData.ourMap triggers LazyData's static initializer on the first call, so the
    // table is built lazily and only once, and later calls return the same filled Info.
    return LazyData.ourMap;
  }

  static IElementType composite(String name) {
    // Passes the name together with the "MYSQL_" prefix argument to the inherited getCompositeType
    // lookup.
    return getCompositeType(name, "MYSQL_");
  }

  static SqlTokenType token(String name) {
    // Looks the name up in the shared SqlTokenRegistry, with no dialect prefix added.
    return SqlTokenRegistry.getType(name);
  }

  private static class LazyData {
    /**
     * A single table shared by all factory instances, filled only by the static block below.
     */
    private final static Info ourMap = new Info();

    static {
      // Holds the map's monitor while every registration below is made.
      synchronized (ourMap) {
        // The defaults go in first, and the calls that follow add entries keyed both by MySQL
        // types and by common SqlCompositeElementTypes such as SQL_CREATE_TABLE_STATEMENT.
        getDefaultRegistrations(ourMap);

        // Several types share one class: event, server, logfile group, package and savepoint
        // creation all use SqlCreateStatementImpl, and LOAD DATA and LOAD XML share
        // MysqlLoadDmlInstructionImpl.
        registerImplementation(ourMap, MysqlElementTypes.Stubs.MYSQL_CREATE_EVENT_STATEMENT, SqlCreateStatementImpl.class);
        registerImplementation(ourMap, MysqlElementTypes.Stubs.MYSQL_CREATE_SERVER_STATEMENT, SqlCreateStatementImpl.class);
        registerImplementation(ourMap, MysqlElementTypes.Stubs.MYSQL_CREATE_LOGFILE_GROUP_STATEMENT, SqlCreateStatementImpl.class);
        registerImplementation(ourMap, SqlCompositeElementTypes.SQL_CREATE_TABLE_STATEMENT, SqlCreateTableLikeStatementImpl.class);
        registerImplementation(ourMap, SqlCompositeElementTypes.SQL_CREATE_TRIGGER_STATEMENT, MysqlCreateTriggerStatementImpl.class);
        registerImplementation(ourMap, MysqlElementTypes.Stubs.MYSQL_RENAME_TABLE_STATEMENT, MysqlRenameTableStatement.class);
        registerImplementation(ourMap, MysqlTypes.MYSQL_LOAD_DATA_DML_INSTRUCTION, MysqlLoadDmlInstructionImpl.class);
        registerImplementation(ourMap, MysqlTypes.MYSQL_LOAD_XML_DML_INSTRUCTION, MysqlLoadDmlInstructionImpl.class);
        registerImplementation(ourMap, MysqlElementTypes.Misc.MYSQL_DELIMITER_STATEMENT, MysqlDelimiterStatementImpl.class);
        registerImplementation(ourMap, MysqlElementTypes.Misc.MYSQL_SHOW_STATEMENT, MysqlShowStatementImpl.class);
        registerImplementation(ourMap, MysqlElementTypes.Stubs.MYSQL_USER_DEFINITION, SqlStubbedDefinitionImpl.class);
        registerImplementation(ourMap, MysqlElementTypes.Stubs.MYSQL_PERIOD_DEFINITION, SqlStubbedDefinitionImpl.class);
        registerImplementation(ourMap, SqlCompositeElementTypes.SQL_CALL_STATEMENT, SqlStatementImpl.class);
        // User variable references get the nested class below, so they expose a name identifier.
        registerImplementation(ourMap, MysqlElementTypes.Extra.MYSQL_USER_VARIABLE_REFERENCE, MysqlVariableReferenceExpression.class);

        registerImplementation(ourMap, SqlCompositeElementTypes.SQL_WINDOW_CLAUSE, SqlWindowClauseImpl.class);
        registerImplementation(ourMap, MysqlElementTypes.Misc.MYSQL_KILL_STATEMENT, SqlStatementImpl.class);
        registerImplementation(ourMap, SqlCompositeElementTypes.SQL_PROCEDURE_DEFINITION, SqlProcedureDefinitionImpl.class);
        registerImplementation(ourMap, SqlCompositeElementTypes.SQL_FUNCTION_DEFINITION, SqlFunctionDefinitionImpl.class);
        registerImplementation(ourMap, MysqlElementTypes.Stubs.MYSQL_CREATE_PACKAGE_BODY_STATEMENT, SqlCreateBodyStatementImpl.class);
        registerImplementation(ourMap, MysqlElementTypes.Stubs.MYSQL_CREATE_PACKAGE_STATEMENT, SqlCreateStatementImpl.class);
        registerImplementation(ourMap, MysqlElementTypes.Stubs.MYSQL_CREATE_SAVEPOINT_STATEMENT, SqlCreateStatementImpl.class);
      }
    }
  }

  /**
   * A reference expression that also acts as a PsiNameIdentifierOwner, registered above for
   * MYSQL_USER_VARIABLE_REFERENCE.
   */
  public static class MysqlVariableReferenceExpression extends SqlReferenceExpressionImpl implements PsiNameIdentifierOwner {
    public MysqlVariableReferenceExpression(@NotNull IElementType elementType) {
      super(elementType);
    }

    @Nullable
    @Override
    public PsiElement getNameIdentifier() {
      // Whatever the inherited getIdentifier() returns is passed on unchanged, null included.
      return getIdentifier();
    }
  }
}
