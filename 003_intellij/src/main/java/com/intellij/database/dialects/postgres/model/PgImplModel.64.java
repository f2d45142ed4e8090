package com.intellij.database.dialects.postgres.model;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModCheck;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModForeignKey;
import com.intellij.database.model.basic.BasicModKey;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.util.Functions;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"UnusedDeclaration", "RedundantThrows", "ClassInitializerMayBeStatic", "JavaAbbreviationUsage"}) final class PgImplModel extends com.intellij.database.model.BaseModel implements PgModel {
  // A leaf column of a view that holds no child families. Property reads forward to the
  // PgViewColumn delegate. Derived values such as names, identity and display order are computed
  // by PgGeneratedModelUtil.
  final static class ViewColumn extends BaseRegularElement<PgViewColumn> implements PgViewColumn {
    @NotNull
    @Override
    public ObjectKind getKind() {
      ObjectKind local = ObjectKind.COLUMN;
      if (local == null) {
        $$$reportNull$$$0(0);
      }
      return local;
    }

    private ViewColumn(@NotNull BaseFamily<ViewColumn> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
    }

    @NotNull
    @Override
    public View getParent() {
      // The owner of the parent family is cast to View, so a ViewColumn may only be created in a
      // family owned by a View.
      View local = (View)getParentFamily().owner;
      if (local == null) {
        $$$reportNull$$$0(2);
      }
      return local;
    }

    @NotNull
    @Override
    public BasePositioningNamingFamily<ViewColumn> getParentFamily() {
      BasePositioningNamingFamily<ViewColumn> local = (BasePositioningNamingFamily<ViewColumn>)super.getParentFamily();
      if (local == null) {
        $$$reportNull$$$0(3);
      }
      return local;
    }

    @NotNull
    @Override
    public BasicElement getDasParent() {
      View local = getParent();
      if (local == null) {
        $$$reportNull$$$0(4);
      }
      return local;
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      if (consumer == null) {
        $$$reportNull$$$0(5);
      }
      ((PgViewColumn)getDelegate()).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      if (_properties == null) {
        $$$reportNull$$$0(6);
      }
      // Properties are imported through the meta object's deserializer, while exportProperties
      // goes straight to the delegate.
      this.getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @NotNull
    @Override
    public JBIterable<@NotNull ? extends @NotNull BasicModElement> getDasChildren(@Nullable final ObjectKind kind) {
      JBIterable local = PgGeneratedModelUtil.getDasChildren(this, kind);
      if (local == null) {
        $$$reportNull$$$0(7);
      }
      return local;
    }

    @NotNull
    @Override
    public JBIterable<@NotNull ? extends @NotNull BasicModElement> getChildren() {
      // getChildren, getFamilyKinds, getFamilies, familyOf and hasChildren must all agree that
      // this element has no children.
      JBIterable local = JBIterable.empty();
      if (local == null) {
        $$$reportNull$$$0(8);
      }
      return local;
    }

    @NotNull
    @Override
    public List<ObjectKind> getFamilyKinds() {
      List local = Collections.emptyList();
      if (local == null) {
        $$$reportNull$$$0(9);
      }
      return local;
    }

    @NotNull
    @Override
    public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      List local = Collections.emptyList();
      if (local == null) {
        $$$reportNull$$$0(10);
      }
      return local;
    }

    public boolean hasChildren() {
      return false;
    }

    @Nullable
    @Override
    public String getRealName() {
      return PgGeneratedModelUtil.getRealName(this);
    }

    @Nullable
    @Override
    public String getNaturalName() {
      return PgGeneratedModelUtil.getNaturalName(this);
    }

    @NotNull
    @Override
    public String identity() {
      // The no-argument identity always includes the surrogate part.
      String local = identity(true);
      if (local == null) {
        $$$reportNull$$$0(11);
      }
      return local;
    }

    @NotNull
    @Override
    public Iterable<? extends BasicElement> getPredecessors() {
      JBIterable local = PgGeneratedModelUtil.getPredecessors(this);
      if (local == null) {
        $$$reportNull$$$0(12);
      }
      return local;
    }

    @NotNull
    @Override
    public boolean isElementSurrogate() {
      return PgGeneratedModelUtil.isElementSurrogate(this);
    }

    @NotNull
    public String calculateDisplayOrder() {
      String local = PgGeneratedModelUtil.calculateDisplayOrder(this);
      if (local == null) {
        $$$reportNull$$$0(13);
      }
      return local;
    }

    @NotNull
    public String identity(boolean includingSurrogate) {
      String local = PgGeneratedModelUtil.identity(this, includingSurrogate);
      if (local == null) {
        $$$reportNull$$$0(14);
      }
      return local;
    }

    @Override
    public BasicDatabase getDatabase() {
      // This returns null instead of throwing when no parent is found.
      BasicElement local = getParent();
      return local != null ? local.getDatabase() : null;
    }

    @NotNull
    public String getDisplayName() {
      String local = PgGeneratedModelUtil.getDisplayName(this);
      if (local == null) {
        $$$reportNull$$$0(15);
      }
      return local;
    }

    @Nullable
    @Override
    public String getDefaultExpression() {
      return PgGeneratedModelUtil.getDefaultExpression(this);
    }

    @Override
    public void setDefaultExpression(@Nullable final String value) {
      PgGeneratedModelUtil.setDefaultExpression(this, value);
    }

    @Override
    public boolean isComputed() {
      return PgGeneratedModelUtil.isComputed(this);
    }

    @Override
    public void setComputed(final boolean newValue) {
      PgGeneratedModelUtil.setComputed(this, newValue);
    }

    @Override
    public boolean isAutoCreated() {
      return PgGeneratedModelUtil.getAutoCreated(this);
    }

    @Nullable
    @Override
    public PgSchema getSchema() {
      // The schema is taken from the owning view. It is null when getView returns null.
      PgView local = getView();
      return local != null ? local.getSchema() : null;
    }

    @Nullable
    @Override
    public BaseModel.BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      if (kind == null) {
        $$$reportNull$$$0(16);
      }
      // A column owns no families, so every kind gives null. The argument is still checked first.
      return null;
    }

    @Override
    public short getPosition() {
      return ((PgViewColumn)getDelegate()).getPosition();
    }

    @Override
    public void setPosition(final short value) {
      // Every setter follows the same pattern: compare with the delegate's current value and
      // return if it is equal, then call modifying(true), then write. Writing the same value again
      // therefore never marks the element as modified.
      if (((PgViewColumn)getDelegate()).getPosition() == value) return;
      modifying(true);
      ((PgViewColumn)getDelegate()).setPosition(value);
    }

    @NotNull
    @Override
    public String getName() {
      String local = ((PgViewColumn)getDelegate()).getName();
      if (local == null) {
        $$$reportNull$$$0(17);
      }
      return local;
    }

    @Override
    public void setName(@NotNull final String value) {
      if (value == null) {
        $$$reportNull$$$0(18);
      }
      if (((PgViewColumn)getDelegate()).getName().equals(value)) return;
      // modifying(true) runs before the delegate changes. An unchanged name returns early above,
      // so no modification is reported and no rename is handled.
      modifying(true);
      // The old name has to be read before the delegate is updated, because handleRename needs the
      // previous name alongside the new one. Moving this line after setName would pass the new
      // name twice.
      String oldValue = this.getName();
      ((PgViewColumn)getDelegate()).setName(value);
      PgGeneratedModelUtil.handleRename(this, oldValue);
    }

    @Override
    public boolean isNameSurrogate() {
      return ((PgViewColumn)getDelegate()).isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(final boolean newValue) {
      if (((PgViewColumn)getDelegate()).isNameSurrogate() == newValue) return;
      modifying(true);
      ((PgViewColumn)getDelegate()).setNameSurrogate(newValue);
    }

    @Override
    public boolean isNameScripted() {
      return ((PgViewColumn)getDelegate()).isNameScripted();
    }

    @Override
    public void setNameScripted(final boolean newValue) {
      if (((PgViewColumn)getDelegate()).isNameScripted() == newValue) return;
      modifying(true);
      ((PgViewColumn)getDelegate()).setNameScripted(newValue);
    }

    @Override
    public boolean isNameQuoted() {
      return ((PgViewColumn)getDelegate()).isNameQuoted();
    }

    @Override
    public void setNameQuoted(final boolean newValue) {
      if (((PgViewColumn)getDelegate()).isNameQuoted() == newValue) return;
      modifying(true);
      ((PgViewColumn)getDelegate()).setNameQuoted(newValue);
    }

    @Nullable
    @Override
    public String getComment() {
      return ((PgViewColumn)getDelegate()).getComment();
    }

    @Override
    public void setComment(@Nullable final String value) {
      // The comment is nullable, so it is compared with eq instead of equals. Clearing an already
      // null comment is a no-op.
      if (eq(((PgViewColumn)getDelegate()).getComment(), value)) return;
      modifying(true);
      ((PgViewColumn)getDelegate()).setComment(value);
    }

    @Override
    public boolean isOutdated() {
      return ((PgViewColumn)getDelegate()).isOutdated();
    }

    @Override
    public void setOutdated(final boolean newValue) {
      if (((PgViewColumn)getDelegate()).isOutdated() == newValue) return;
      modifying(true);
      ((PgViewColumn)getDelegate()).setOutdated(newValue);
    }

    @NotNull
    @Override
    public DataType getDataType() {
      DataType local = ((PgViewColumn)getDelegate()).getDataType();
      if (local == null) {
        $$$reportNull$$$0(19);
      }
      return local;
    }

    @Override
    public void setDataType(@NotNull final DataType value) {
      if (value == null) {
        $$$reportNull$$$0(20);
      }
      // equals is called on the delegate's current type, so this relies on that value being
      // non-null. The argument itself is checked above.
      if (((PgViewColumn)getDelegate()).getDataType().equals(value)) return;
      modifying(true);
      ((PgViewColumn)getDelegate()).setDataType(value);
    }

    @Override
    public boolean isNotNull() {
      return ((PgViewColumn)getDelegate()).isNotNull();
    }

    @Override
    public void setNotNull(final boolean newValue) {
      if (((PgViewColumn)getDelegate()).isNotNull() == newValue) return;
      modifying(true);
      ((PgViewColumn)getDelegate()).setNotNull(newValue);
    }

    @Override
    public long getStateNumber() {
      return ((PgViewColumn)getDelegate()).getStateNumber();
    }

    @Override
    public void setStateNumber(final long value) {
      if (((PgViewColumn)getDelegate()).getStateNumber() == value) return;
      modifying(true);
      ((PgViewColumn)getDelegate()).setStateNumber(value);
    }

    // Builds and throws the error for a violated @NotNull argument or return value.
    private static void $$$reportNull$$$0(int i) {
      // Each index stands for one call site and picks the message, its arguments and the exception
      // type. The indices must match the numbers passed in by the callers.
      String format;
      switch (i) {
        case 1:
        case 5:
        case 6:
        case 16:
        case 18:
        case 20:
          format = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
          break;
        default:
          format = "@NotNull method %s.%s must not return null";
          break;
      }
      int size;
      // Argument messages need three values (parameter, class, method), while return messages need
      // two (class, method). For example, 18 gives "Argument for @NotNull parameter 'name' of
      // ...PgImplModel$ViewColumn.setName must not be null".
      switch (i) {
        case 1:
        case 5:
        case 6:
        case 16:
        case 18:
        case 20:
          size = 3;
          break;
        default:
          size = 2;
          break;
      }
      Object[] args = new Object[size];
      switch (i) {
        case 1:
          args[0] = "parentFamily";
          break;
        case 5:
          args[0] = "consumer";
          break;
        case 6:
          args[0] = "_properties";
          break;
        case 16:
          args[0] = "kind";
          break;
        case 18:
          args[0] = "name";
          break;
        case 20:
          args[0] = "dataType";
          break;
        default:
          args[0] = "com/intellij/database/dialects/postgres/model/PgImplModel$ViewColumn";
          break;
      }
      switch (i) {
        case 1:
        case 5:
        case 6:
        case 16:
        case 18:
        case 20:
          args[1] = "com/intellij/database/dialects/postgres/model/PgImplModel$ViewColumn";
          break;
        case 2:
          args[1] = "getParent";
          break;
        case 3:
          args[1] = "getParentFamily";
          break;
        case 4:
          args[1] = "getDasParent";
          break;
        case 7:
          args[1] = "getDasChildren";
          break;
        case 8:
          args[1] = "getChildren";
          break;
        case 9:
          args[1] = "getFamilyKinds";
          break;
        case 10:
          args[1] = "getFamilies";
          break;
        case 11:
        case 14:
          args[1] = "identity";
          break;
        case 12:
          args[1] = "getPredecessors";
          break;
        case 13:
          args[1] = "calculateDisplayOrder";
          break;
        case 15:
          args[1] = "getDisplayName";
          break;
        case 17:
          args[1] = "getName";
          break;
        case 19:
          args[1] = "getDataType";
          break;
        // Index 0, used by getKind, reaches this default branch because it has no case of its own.
        default:
          args[1] = "getKind";
          break;
      }
      switch (i) {
        case 1:
          args[2] = "<init>";
          break;
        case 5:
          args[2] = "exportProperties";
          break;
        case 6:
          args[2] = "importProperties";
          break;
        case 16:
          args[2] = "familyOf";
          break;
        case 18:
          args[2] = "setName";
          break;
        case 20:
          args[2] = "setDataType";
          break;
        default:
          break;
      }
      String message = String.format(format, args);
      RuntimeException exception;
      // A null argument is the caller's error and raises IllegalArgumentException. A null result
      // raises IllegalStateException.
      switch (i) {
        case 1:
        case 5:
        case 6:
        case 16:
        case 18:
        case 20:
          exception = new IllegalArgumentException(message);
          break;
        default:
          exception = new IllegalStateException(message);
          break;
      }
      throw exception;
    }
  }

  // A materialized view inside a schema. It owns columns, indices, rules and triggers, and it is
  // registered with its database by object id.
  final static class MatView extends BaseRegularElement<PgMatView> implements PgMatView {
    /**
     * The families are created in field initializers with this as owner. Each constructor
     * reference builds the matching child element.
     */
    private final BasePositioningNamingFamily<MatViewColumn> myColumns = new BasePositioningNamingFamily<>(this, ObjectKind.COLUMN,
                                                                                                           MatViewColumn::new);
    private final BaseNamingIdentifyingFamily<Index> myIndices = new BaseNamingIdentifyingFamily<>(this, ObjectKind.INDEX, Index::new);
    private final BaseNamingIdentifyingFamily<Rule> myRules = new BaseNamingIdentifyingFamily<>(this, ObjectKind.RULE, Rule::new);
    private final BaseNamingIdentifyingFamily<Trigger> myTriggers = new BaseNamingIdentifyingFamily<>(this, ObjectKind.TRIGGER,
                                                                                                      Trigger::new);

    @NotNull
    @Override
    public ObjectKind getKind() {
      ObjectKind local = ObjectKind.MAT_VIEW;
      if (local == null) {
        $$$reportNull$$$0(0);
      }
      return local;
    }

    private MatView(@NotNull BaseFamily<MatView> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
      // The database is reached through the parent schema, so the parent family must already
      // belong to a schema inside a Database when this runs. Otherwise the cast or the lookup
      // fails while the object is still being built. The field initializers above have already run
      // at this point, so the child families exist before the view is registered under its object
      // id.
      Database local = (Database)this.getDatabase();
      local.registerIdentifiedElement(this.getObjectId(), this);
    }

    @NotNull
    @Override
    public Schema getParent() {
      Schema local = (Schema)getParentFamily().owner;
      if (local == null) {
        $$$reportNull$$$0(2);
      }
      return local;
    }

    @NotNull
    @Override
    public BaseNamingIdentifyingFamily<MatView> getParentFamily() {
      BaseNamingIdentifyingFamily<MatView> local = (BaseNamingIdentifyingFamily<MatView>)super.getParentFamily();
      if (local == null) {
        $$$reportNull$$$0(3);
      }
      return local;
    }

    @NotNull
    @Override
    public BasicElement getDasParent() {
      Schema local = getParent();
      if (local == null) {
        $$$reportNull$$$0(4);
      }
      return local;
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      if (consumer == null) {
        $$$reportNull$$$0(5);
      }
      ((PgMatView)getDelegate()).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      if (_properties == null) {
        $$$reportNull$$$0(6);
      }
      this.getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @NotNull
    @Override
    public JBIterable<@NotNull ? extends @NotNull BasicModElement> getDasChildren(@Nullable final ObjectKind kind) {
      JBIterable local = PgGeneratedModelUtil.getDasChildren(this, kind);
      if (local == null) {
        $$$reportNull$$$0(7);
      }
      return local;
    }

    @NotNull
    @Override
    public JBIterable<@NotNull ? extends @NotNull BasicModElement> getChildren() {
      // Children are the families' members flattened in getFamilies order, so columns come before
      // indices, rules and triggers.
      JBIterable local = JBIterable.from(getFamilies()).flatten(Functions.id());
      if (local == null) {
        $$$reportNull$$$0(8);
      }
      return local;
    }

    @NotNull
    @Override
    public List<ObjectKind> getFamilyKinds() {
      // The order must match getFamilies: COLUMN, INDEX, RULE, TRIGGER correspond to myColumns,
      // myIndices, myRules, myTriggers.
      List local = Arrays.asList(ObjectKind.COLUMN, ObjectKind.INDEX, ObjectKind.RULE, ObjectKind.TRIGGER);
      if (local == null) {
        $$$reportNull$$$0(9);
      }
      return local;
    }

    @NotNull
    @Override
    public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      List local = Arrays.asList(myColumns, myIndices, myRules, myTriggers);
      if (local == null) {
        $$$reportNull$$$0(10);
      }
      return local;
    }

    public boolean hasChildren() {
      // This is true as soon as any one of the four families is non-empty, and it must cover the
      // same families as getFamilies.
      return !myColumns.isEmpty() || !myIndices.isEmpty() || !myRules.isEmpty() || !myTriggers.isEmpty();
    }

    @Nullable
    @Override
    public String getRealName() {
      return PgGeneratedModelUtil.getRealName(this);
    }

    @Nullable
    @Override
    public String getNaturalName() {
      return PgGeneratedModelUtil.getNaturalName(this);
    }

    @NotNull
    @Override
    public String identity() {
      String local = identity(true);
      if (local == null) {
        $$$reportNull$$$0(11);
      }
      return local;
    }

    @NotNull
    @Override
    public Iterable<? extends BasicElement> getPredecessors() {
      JBIterable local = PgGeneratedModelUtil.getPredecessors(this);
      if (local == null) {
        $$$reportNull$$$0(12);
      }
      return local;
    }

    @NotNull
    @Override
    public boolean isElementSurrogate() {
      return PgGeneratedModelUtil.isElementSurrogate(this);
    }

    @NotNull
    public String calculateDisplayOrder() {
      String local = PgGeneratedModelUtil.calculateDisplayOrder(this);
      if (local == null) {
        $$$reportNull$$$0(13);
      }
      return local;
    }

    @NotNull
    public String identity(boolean includingSurrogate) {
      String local = PgGeneratedModelUtil.identity(this, includingSurrogate);
      if (local == null) {
        $$$reportNull$$$0(14);
      }
      return local;
    }

    @NotNull
    public String getDisplayName() {
      String local = PgGeneratedModelUtil.getDisplayName(this);
      if (local == null) {
        $$$reportNull$$$0(15);
      }
      return local;
    }

    @Override
    public boolean isObfuscated() {
      return PgGeneratedModelUtil.isObfuscated(this);
    }

    @Override
    public void setObfuscated(final boolean newValue) {
      PgGeneratedModelUtil.setObfuscated(this, newValue);
    }

    @Override
    public boolean isWithDebugInfo() {
      return PgGeneratedModelUtil.isWithDebugInfo(this);
    }

    @Override
    public void setWithDebugInfo(final boolean newValue) {
      PgGeneratedModelUtil.setWithDebugInfo(this, newValue);
    }

    @Override
    public boolean isTemporary() {
      return PgGeneratedModelUtil.isTemporary(this);
    }

    @Override
    public void setTemporary(final boolean newValue) {
      PgGeneratedModelUtil.setTemporary(this, newValue);
    }

    @Override
    public boolean isAutoCreated() {
      return PgGeneratedModelUtil.getAutoCreated(this);
    }

    @Override
    public BasicDatabase getDatabase() {
      BasicElement local = getParent();
      return local != null ? local.getDatabase() : null;
    }

    @NotNull
    @Override
    public ModNamingFamily<? extends BasicModKey> getKeys() {
      // Keys, foreign keys and checks share the NullFamily singleton. The raw cast adapts it to
      // the declared element type.
      NullFamily local = NullFamily.INSTANCE;
      if (local == null) {
        $$$reportNull$$$0(16);
      }
      return (ModNamingFamily)local;
    }

    @NotNull
    @Override
    public ModNamingFamily<? extends BasicModForeignKey> getForeignKeys() {
      NullFamily local = NullFamily.INSTANCE;
      if (local == null) {
        $$$reportNull$$$0(17);
      }
      return (ModNamingFamily)local;
    }

    @NotNull
    @Override
    public ModNamingFamily<? extends BasicModCheck> getChecks() {
      NullFamily local = NullFamily.INSTANCE;
      if (local == null) {
        $$$reportNull$$$0(18);
      }
      return (ModNamingFamily)local;
    }

    @NotNull
    @Override
    public ModPositioningNamingFamily<? extends PgMatViewColumn> getColumns() {
      BasePositioningNamingFamily<MatViewColumn> local = myColumns;
      if (local == null) {
        $$$reportNull$$$0(19);
      }
      return local;
    }

    @NotNull
    @Override
    public ModNamingIdentifyingFamily<? extends PgIndex> getIndices() {
      BaseNamingIdentifyingFamily<Index> local = myIndices;
      if (local == null) {
        $$$reportNull$$$0(20);
      }
      return local;
    }

    @NotNull
    @Override
    public ModNamingIdentifyingFamily<? extends PgRule> getRules() {
      BaseNamingIdentifyingFamily<Rule> local = myRules;
      if (local == null) {
        $$$reportNull$$$0(21);
      }
      return local;
    }
  }
}
