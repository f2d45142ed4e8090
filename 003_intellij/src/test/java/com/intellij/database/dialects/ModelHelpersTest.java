/*
 * Checks engine-specific ModelHelper behaviour: how ClickHouse unquotes enum items, the type
 * ClickHouse uses to complete grid values, H2's routine creation variants, and how applying an
 * edited H2 column sets its sequence identity and default. The H2 helper is taken from the
 * engine's ModelFacade rather than looked up directly. The H2 columns are ModelObjects proxies
 * whose properties live in a map.
 */
package com.intellij.database.dialects;

import com.intellij.database.Dbms;
import com.intellij.database.datagrid.DataConsumer;
import com.intellij.database.datagrid.GridModel;
import com.intellij.database.datagrid.ModelIndex;
import com.intellij.database.dialects.h2.model.H2Routine;
import com.intellij.database.dialects.h2.model.H2TableColumn;
import com.intellij.database.model.ModelFacade;
import com.intellij.database.model.ModelHelper;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.schemaEditor.SchemaApplyHelper;
import com.intellij.database.schemaEditor.model.DeColumn;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.junit.jupiter.api.Test;

import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/** What the engines' model helpers add to the host's: enum values, grid completion types, variants, edited columns. */
class ModelHelpersTest {
  @Test
  void clickHouseEnumValuesUnquoted() {
    ModelHelper helper = Engines.get(ModelHelper.EP, Dbms.CLICKHOUSE);
    // The quotes and the trailing = number mapping are dropped; a doubled quote inside becomes
    // one, spaces around = are allowed, an = inside the quotes is kept, and an unquoted value
    // comes back unchanged.
    assertEquals("a", helper.unquoteEnumValue("'a'=1"), "the numeric mapping of an Enum8 item is left out");
    assertEquals("it's", helper.unquoteEnumValue("'it''s' = 2"));
    assertEquals("x=y", helper.unquoteEnumValue("'x=y'"), "an equals sign inside the quotes stays");
    assertEquals("plain", helper.unquoteEnumValue("plain"));
  }

  @Test
  void clickHouseCompletesTheValuesOfANullableColumnByItsArgument() {
    ModelHelper helper = Engines.get(ModelHelper.EP, Dbms.CLICKHOUSE);
    GridModel model = new GridModel() {
      @Override
      public @Nullable Object getValueAt(@NotNull ModelIndex<DataConsumer.Row> row, @NotNull ModelIndex<DataConsumer.Column> column) {
        return null;
      }

      @Override
      public @Nullable DataConsumer.Column getColumn(@NotNull ModelIndex<DataConsumer.Column> column) {
        // Column 0 is a Nullable wrapper around an Enum8, and column 1 a plain UInt32; values are
        // always null, so only the column type can drive completion.
        return new DataConsumer.Column("status", column.value == 0 ? "Nullable(Enum8('new' = 1, 'done' = 2))" : "UInt32", Set.of());
      }
    };
    // Nullable(...) is expected to be peeled down to its argument so the enum items can be
    // offered, while a type that is not wrapped comes back as it is.
    assertEquals("Enum8('new' = 1, 'done' = 2)", helper.getDataTypeForGridCompletion(type -> model, new ModelIndex<>(0)).getSpecification());
    assertEquals("UInt32", helper.getDataTypeForGridCompletion(type -> model, new ModelIndex<>(1)).getSpecification());
  }

  @Test
  void h2RoutinesAreCreatedAsAliasesAndAnEditedColumnLosesItsSequenceDefault() {
    ModelHelper helper = Engines.get(ModelFacade.EP, Dbms.H2).getModelHelper();
    // A bare routine meta object: only its kind and class carry meaning here, and the rest are
    // empty lambdas, nulls and zero. The first variant offered for H2 routines is expected to be
    // named Alias.
    BasicMetaObject<H2Routine> routines = new BasicMetaObject<>(ObjectKind.ROUTINE, H2Routine.class, () -> null, (e, p) -> {}, null, null, null, 0L);
    assertEquals("Alias", helper.generationVariants(routines).toList().get(0).getName());

    // counted is the column before the edit, auto-incremented with its default taken from a
    // sequence; edited is the target that exportApplyColumn writes into, and it starts with only a
    // name.
    H2TableColumn counted = ModelObjects.of(H2TableColumn.class, ObjectKind.COLUMN, null, "Name", "ID", "AutoInc", true,
                                            "DefaultExpression", "NEXT VALUE FOR SEQ_1");
    H2TableColumn edited = ModelObjects.of(H2TableColumn.class, ObjectKind.COLUMN, null, "Name", "ID");
    DeColumn column = new DeColumn(counted);
    // The edited column keeps the sequence's default text but has no AUTO_INC flag, so applying it
    // should clear both the sequence identity and that default.
    column.defaultValue = "NEXT VALUE FOR SEQ_1";
    helper.exportApplyColumn(new SchemaApplyHelper(), column, edited);
    assertNull(edited.getSequenceIdentity());
    assertNull(edited.getDefaultExpression(), "the default the old sequence gave is not kept as a plain default");

    // With AUTO_INC set and a plain default, the identity becomes the SequenceIdentity.UNKNOWN
    // instance and the default is kept as written. The same edited object is reused, so this also
    // checks that the earlier nulls get overwritten.
    column.flags.add(DeColumn.Flag.AUTO_INC);
    column.defaultValue = "1";
    helper.exportApplyColumn(new SchemaApplyHelper(), column, edited);
    assertSame(SequenceIdentity.UNKNOWN, edited.getSequenceIdentity());
    assertEquals("1", edited.getDefaultExpression());
  }
}
