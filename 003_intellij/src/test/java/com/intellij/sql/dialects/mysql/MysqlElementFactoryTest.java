/*
 * Checks that the MySQL element factory finds element types by name and builds the right node
 * class for each type, using the common SQL type where MySQL has none of its own. The one test
 * looks up two types by name and creates nodes for four types. It then builds a user variable
 * reference, adds an identifier child, and checks that the node reports that child as its name
 * identifier.
 */
package com.intellij.sql.dialects.mysql;

import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.mysql.psi.MysqlDelimiterStatementImpl;
import com.intellij.sql.dialects.mysql.psi.MysqlLoadDmlInstructionImpl;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.impl.SqlBlockStatementImpl;
import com.intellij.sql.psi.impl.SqlCompositeElementImpl;
import com.intellij.sql.psi.impl.SqlCreateTableLikeStatementImpl;
import com.intellij.sql.psi.impl.SqlIdentifierImpl;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The MySQL tree nodes made by their type, as MySQL's parser definition has them made (it is not in the repo). */
class MysqlElementFactoryTest {
  /**
   * An instance field, so JUnit makes a fresh factory for each test method; every createElement
   * call below goes through it.
   */
  private final MysqlElementFactory myFactory = new MysqlElementFactory();

  @Test
  void nodesOfMysqlTypesAndOfTheCommonOnes() {
    // found by name: the factory's start-up initialized the type interfaces before anything here touched them
    IElementType event = MysqlElementFactory.composite("CREATE_EVENT_STATEMENT");
    // assertSame checks that the name lookup returns the very constant held in Stubs, not merely
    // an equal object.
    assertSame(MysqlElementTypes.Stubs.MYSQL_CREATE_EVENT_STATEMENT, event);
    assertSame(SqlCompositeElementTypes.SQL_BLOCK_STATEMENT, MysqlElementFactory.composite("BLOCK_STATEMENT"), "MySQL has no own");

    assertInstanceOf(MysqlLoadDmlInstructionImpl.class, myFactory.createElement(MysqlTypes.MYSQL_LOAD_XML_DML_INSTRUCTION));
    assertInstanceOf(SqlCreateTableLikeStatementImpl.class, myFactory.createElement(SqlCompositeElementTypes.SQL_CREATE_TABLE_STATEMENT),
                     "MySQL's CREATE TABLE may copy another table");
    assertInstanceOf(SqlBlockStatementImpl.class, myFactory.createElement(SqlCompositeElementTypes.SQL_BLOCK_STATEMENT), "a default");
    assertInstanceOf(MysqlDelimiterStatementImpl.class, myFactory.createElement(MysqlElementTypes.Misc.MYSQL_DELIMITER_STATEMENT));

    // The cast holds only if the factory builds a PsiNameIdentifierOwner for this type; otherwise
    // a ClassCastException fails the test here.
    PsiNameIdentifierOwner variable = (PsiNameIdentifierOwner)myFactory.createElement(MysqlElementTypes.Extra.MYSQL_USER_VARIABLE_REFERENCE);
    // The identifier is made on its own and attached as a child, so the check below depends only
    // on the children the node holds.
    SqlIdentifierImpl name = new SqlIdentifierImpl(SqlCompositeElementTypes.SQL_IDENTIFIER);
    ((SqlCompositeElementImpl)variable).addChildren(name);
    assertSame(name, variable.getNameIdentifier());

  }
}
