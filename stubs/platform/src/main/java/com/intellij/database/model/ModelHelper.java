// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.DbmsExtension;
import com.intellij.database.datagrid.DataConsumer;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.ModelIndex;
import com.intellij.database.model.basic.BasicModTableColumn;
import com.intellij.database.model.properties.DataTypeFactory;
import com.intellij.database.run.ui.DataAccessType;
import com.intellij.database.schemaEditor.SchemaApplyHelper;
import com.intellij.database.schemaEditor.model.DeColumn;
import icons.DatabaseIcons;
import org.jetbrains.annotations.Nls;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import javax.swing.Icon;

/** What an engine's model needs beside its generated code: the variants of new objects and their example properties. */
public class ModelHelper extends ModelHelperCore {
  public static final DbmsExtension<ModelHelper> EP = new DbmsExtension<>("com.intellij.database.modelHelper");

  /** The one variant of a kind of object that has no others: the kind itself. */
  public static final ObjectKindVariant DEFAULT = new ObjectKindVariant(() -> "default");
  /** A routine created as a function. */
  public static final ObjectKindVariant FUNCTION = new ObjectKindVariant(DatabaseBundle.messagePointer("ObjectKindVariant.function"));

  /** The name the user sees for objects of the kind. */
  public @Nls @NotNull String getName(@NotNull ObjectKind kind) {
    return kind.name();
  }

  public @Nullable Icon getIcon(@NotNull DasObject o) {
    return getIcon(o.getKind());
  }

  public @Nullable Icon getIcon(@NotNull ObjectKind kind) {
    return DatabaseIcons.forKind(kind.name());
  }

  /** The value of an enum type's item as its definition writes it: a quoted text loses its quotes, a doubled quote in it stands for one. */
  public @NotNull String unquoteEnumValue(@NotNull String value) {
    String v = value.trim();
    return v.length() >= 2 && v.startsWith("'") && v.endsWith("'") ? v.substring(1, v.length() - 1).replace("''", "'") : v;
  }

  /** The type of a column of the grid, to complete its values: the type its result column reports. */
  public @Nullable DataType getDataTypeForGridCompletion(@NotNull DataGrid grid, @NotNull ModelIndex<DataConsumer.Column> column) {
    DataConsumer.Column c = grid.getDataModel(DataAccessType.DATA_WITH_MUTATIONS).getColumn(column);
    return c == null ? null : DataTypeFactory.of(c.getTypeName());
  }

  /** Gives the model column what the user edited: its default and whether it may be null. */
  public void exportApplyColumn(@NotNull SchemaApplyHelper helper, @NotNull DeColumn from, @NotNull BasicModTableColumn to) {
    to.setDefaultExpression(from.defaultValue);
    to.setNotNull(from.flags.contains(DeColumn.Flag.NOT_NULL));
  }

  /** The variants offered when an object of the meta object's kind is created. */
  public @NotNull JBIterable<ObjectKindVariant> generationVariants(@NotNull BasicMetaObject<?> meta) {
    return JBIterable.of(DEFAULT);
  }

  /** Gives a new element of the variant the example properties a template shows; vars take the values the template text uses. */
  public void fillPropertiesWithExamples(@NotNull BasicModElement e, @NotNull ObjectKindVariant variant, @NotNull Map<String, String> vars) {
    if (e.getName().isEmpty()) setTemplateName(e, e.getKind().name().replace(' ', '_'));
    vars.put("name", e.getName());
  }

  /** Names an element of a template. */
  public void setTemplateName(@NotNull BasicModElement e, @NotNull String name) {
    e.setName(name);
  }

  /** The table of the schema with the object id, or null. */
  public @Nullable BasicElement findTableByObjectId(@NotNull BasicElement schema, long objectId) {
    for (BasicElement child : schema.getChildren()) {
      if (child.getKind() == ObjectKind.TABLE && child instanceof BasicIdentifiedElement e && e.getObjectId() == objectId) return child;
    }
    return null;
  }
}
