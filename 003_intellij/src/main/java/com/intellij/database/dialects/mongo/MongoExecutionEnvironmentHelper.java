/*
 * Adapts Mongo shell queries to the shared execution environment. Query text runs as its own
 * select statement, and `db.runCommand({ping: 1});` serves as the keep-alive query.
 * `getOrderByElements` reads sort directions out of the first object literal in the parsed file's
 * argument list. It names each column through `getDecodedText`, so quoted keys and bare keys yield
 * the same column name.
 */
package com.intellij.database.dialects.mongo;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.RowSortOrder;
import com.intellij.database.dialects.base.BaseExecutionEnvironmentHelper;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.dialects.mongo.js.JSElementTypes;
import com.intellij.sql.dialects.mongo.js.MongoJSStringUtil;
import com.intellij.sql.dialects.mongo.js.psi.MongoJSLiteralExpression;
import com.intellij.sql.psi.SqlElement;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MongoExecutionEnvironmentHelper extends BaseExecutionEnvironmentHelper {
  @Override
  protected @NotNull String generateSelectStatement(@NotNull String text, @NotNull SqlElement sqlElement) {
    // Mongo queries are already complete statements, so the text is returned unchanged and the SQL
    // element is ignored.
    return text;
  }

  @Override
  public @NotNull List<RowSortOrder<String>> getOrderByElements(@NotNull PsiFile fileWithOrderBy) {
    // Only a direct argument-list child of the file's root node is searched, so a file without one
    // gives an empty list rather than an error.
    ASTNode argumentList = fileWithOrderBy.getNode().findChildByType(JSElementTypes.ARGUMENT_LIST);
    ASTNode object = argumentList == null ? null : argumentList.findChildByType(JSElementTypes.OBJECT_LITERAL_EXPRESSION);
    ASTNode[] properties = object == null ? ASTNode.EMPTY_ARRAY : object.getChildren(TokenSet.create(JSElementTypes.PROPERTY));
    // `mapNotNull` drops every property that has no colon, no name, or a value other than 1 or -1,
    // so unsupported entries are skipped silently.
    return ContainerUtil.mapNotNull(properties, property -> {
      ASTNode colon = property.findChildByType(JSElementTypes.COLON);
      PsiElement colonPsi = colon == null ? null : colon.getPsi();
      if (colonPsi == null) return null;
      PsiElement nameElement = PsiTreeUtil.skipWhitespacesAndCommentsBackward(colonPsi);
      // The walk starts at the colon itself and takes the first literal or prefix expression after
      // it; a prefix expression is needed because `-1` does not parse as a plain literal.
      PsiElement value = JBIterable.generate(colonPsi, el -> el.getNextSibling()).find(
        el -> el instanceof MongoJSLiteralExpression || el.getNode().getElementType() == JSElementTypes.PREFIX_EXPRESSION);
      if (value != null && nameElement != null) {
        String name = MongoExecutionEnvironmentHelper.getDecodedText(nameElement);
        // For `{age: 1, "name": -1, x: 2}` this yields asc(age) and desc(name), and x is dropped
        // because only the exact texts "1" and "-1" match.
        return "1".equals(value.getText()) ? RowSortOrder.asc(name)
                                           : "-1".equals(value.getText()) ? RowSortOrder.desc(name) : null;
      }
      return null;
    });
  }

  /**
   * The length check keeps the substring from failing on a malformed one-character literal; other
   * element types are returned verbatim.
   */
  public static @NotNull String getDecodedText(@NotNull PsiElement o) {
    // string literals lose their quotes and get unescaped
    return o.getNode().getElementType() == JSElementTypes.STRING_LITERAL && o.getText().length() >= 2
           ? MongoJSStringUtil.unescapeSimpleStringChars(o.getText().substring(1, o.getText().length() - 1))
           : o.getText();
  }

  @Override
  public @NotNull String getKeepAliveQuery(@NotNull Project project, @NotNull LocalDataSource dataSource) {
    return "db.runCommand({ping: 1});";
  }
}
