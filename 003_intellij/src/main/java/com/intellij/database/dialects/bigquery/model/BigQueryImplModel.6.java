package com.intellij.database.dialects.bigquery.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The nested Light classes follow the object tree: root, then database, schema, view, and finally
 * view column.
 */
final class BigQueryImplModel extends BaseModel implements BigQueryModel {
  /**
   * The factory lambda gives every new BigQuery model this class, with LightRoot's meta object
   * describing the root.
   */
  public static final BasicMetaModel<BigQueryModel> META = new BasicMetaModel(
    Dbms.BIGQUERY,
    LightRoot.META,
    BigQueryModel.class,
    textStorage -> new BigQueryImplModel((ModelTextStorage)textStorage)
    );
  static final class LightRoot extends LightBaseRoot implements BigQueryRoot {
    /**
     * Parallel to _DEFAULTS below: DBMS defaults to BIGQUERY, OUTDATED to false and SERVER_VERSION
     * to null.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = {LightRoot.DBMS, LightRoot.OUTDATED, LightRoot.SERVER_VERSION};
    static final Object[] _DEFAULTS = {Dbms.BIGQUERY, false, null};
    static final BasicMetaReference<BigQueryRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends LightBaseRegularElement implements BigQueryDatabase {
      /**
       * The name starts as the deduplicated NO_NAME sentinel, never null.
       */
      private @NotNull String myName = BigQueryImplModel.deduplicate(ModelConsts.NO_NAME);

      static final BasicMetaProperty<?>[] _PROPERTIES = {LightDatabase.CURRENT, LightDatabase.NAME,
        LightDatabase.NAME_QUOTED, LightDatabase.NAME_SCRIPTED, LightDatabase.NAME_SURROGATE,
        LightDatabase.OUTDATED, LightDatabase.SUBSTITUTED};
      /**
       * Parallel to _PROPERTIES: CURRENT defaults to false, NAME to NO_NAME, and the remaining
       * flags to false.
       */
      static final Object[] _DEFAULTS = {false, ModelConsts.NO_NAME, false, false, false, false, false};
      static final BasicMetaReference<BigQueryDatabase, ?>[] _REFERENCES = null;

      static final class LightSchema extends LightBaseRegularElement implements BigQuerySchema {
        private @NotNull String myName = BigQueryImplModel.deduplicate(ModelConsts.NO_NAME);
        static final Object[] _DEFAULTS = {false, null, ModelConsts.NO_NAME, false, false, false, false, false};
        static final BasicMetaReference<BigQuerySchema, ?>[] _REFERENCES = null;

        static final class LightView extends LightBaseRegularElement implements BigQueryView {
          private @NotNull String myName = BigQueryImplModel.deduplicate(ModelConsts.NO_NAME);
          static final Object[] _DEFAULTS = {null, null, null, null, ModelConsts.NO_NAME, false, false, false,
            false, 0};
          static final BasicMetaReference<BigQueryView, ?>[] _REFERENCES = null;

          static final class LightViewColumn extends LightBaseRegularElement implements BigQueryViewColumn {
            private int myHashCode;

            @Override
            public @NotNull ObjectKind getKind() {
              return ObjectKind.COLUMN;
            }
            @Override public @Nullable View getParent() {
              return null;
            }
            @Override public @Nullable ModPositioningNamingFamily<BigQueryViewColumn> getParentFamily() {
              return null;
            }
            @Override public BasicDatabase getDatabase() {
              return null;
            }
            @Override public BigQuerySchema getSchema() {
              return null;
            }
            /**
             * With no child kinds, both family lists are always empty.
             */
            @Override public @NotNull List<ObjectKind> getFamilyKinds() {
              return Collections.emptyList();
            }
            @Override public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
              return Collections.emptyList();
            }
            protected void setStoredHashCode(int hashCode) {
              myHashCode = hashCode;
            }
            public int getStoredHashCode() {
              return myHashCode;
            }
            @Override
            public @Nullable String getRealName() {
              return BigQueryGeneratedModelUtil.getRealName(this);
            }
            @Override
            public @Nullable String getNaturalName() {
              return BigQueryGeneratedModelUtil.getNaturalName(this);
            }
            /**
             * The no-argument identity always includes the surrogate part.
             */
            @Override
            public @NotNull String identity() {
              return identity(true);
            }
            @Override
            public @NotNull Iterable<? extends BasicElement> getPredecessors() {
              return BigQueryGeneratedModelUtil.getPredecessors((BasicElement)this);
            }
            @Override
            public @NotNull boolean isElementSurrogate() {
              return BigQueryGeneratedModelUtil.isElementSurrogate(this);
            }
            public @NotNull String calculateDisplayOrder() {
              return BigQueryGeneratedModelUtil.calculateDisplayOrder((BasicArrangedElement)this);
            }
            public @NotNull String identity(boolean includingSurrogate) {
              return BigQueryGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
            }
            public @NotNull String getDisplayName() {
              return BigQueryGeneratedModelUtil.getDisplayName(this);
            }
            @Override
            public @Nullable String getComment() {
              return BigQueryGeneratedModelUtil.getComment(this);
            }
            @Override
            public void setComment(@Nullable String comment) {
              BigQueryGeneratedModelUtil.setComment(this, comment);
            }
            @Override
            public @Nullable String getDefaultExpression() {
              return BigQueryGeneratedModelUtil.getDefaultExpression(this);
            }
            @Override
            public void setDefaultExpression(@Nullable String defaultExpression) {
              BigQueryGeneratedModelUtil.setDefaultExpression(this, defaultExpression);
            }
            @Override
            public boolean isComputed() {
              return BigQueryGeneratedModelUtil.isComputed(this);
            }
            @Override
            public void setComputed(boolean computed) {
              BigQueryGeneratedModelUtil.setComputed(this, computed);
            }
            /**
             * The position is a short; 0 is its default and is not exported.
             */
            private short myPosition;
            @Override
            public short getPosition() {
              return myPosition;
            }
            @Override
            public void setPosition(short position) {
              // Every setter calls checkFrozen before touching its field, so the freeze check
              // always comes before any state change.
              checkFrozen();
              myPosition = position;
            }
            private @NotNull String myName = BigQueryImplModel.deduplicate(ModelConsts.NO_NAME);
            @Override
            public @NotNull String getName() {
              return myName;
            }
            @Override
            public void setName(@NotNull String name) {
              checkFrozen();
              // Names are stored through deduplicate, the same way as the initial NO_NAME value,
              // so every stored name goes through one path.
              myName = BigQueryImplModel.deduplicate(name);
            }
            // packed boolean flags: bit 5 NameSurrogate, 4 NameScripted, 3 NameQuoted,
            // 2 Outdated, 1 AutoCreated, 0 NotNull
            private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32)
                                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16)
                                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8)
                                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4)
                                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2)
                                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1));
            /**
             * Each flag has one bit, and its mask is 1 << bit (bit 5 gives 32, bit 0 gives 1), so
             * the six flags never overlap and all fit in one byte.
             */
            @Override
            public boolean isNameSurrogate() {
              return PropertyConverter.extractBoolean(
                PropertyConverter.extractCompact(_compact0, 5, 32));
            }
            @Override
            public void setNameSurrogate(boolean nameSurrogate) {
              checkFrozen();
              // Bit 5 is the highest bit used, so the packed value stays within 0..63 and the
              // narrowing cast to byte loses nothing.
              _compact0 = (byte)PropertyConverter.applyCompact(
                _compact0, PropertyConverter.compactBoolean(nameSurrogate), 5, 32);
            }
            @Override
            public boolean isNameScripted() {
              return PropertyConverter.extractBoolean(
                PropertyConverter.extractCompact(_compact0, 4, 16));
            }
            @Override
            public void setNameScripted(boolean nameScripted) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(
                _compact0, PropertyConverter.compactBoolean(nameScripted), 4, 16);
            }
            @Override
            public boolean isNameQuoted() {
              return PropertyConverter.extractBoolean(
                PropertyConverter.extractCompact(_compact0, 3, 8));
            }
            @Override
            public void setNameQuoted(boolean nameQuoted) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(
                _compact0, PropertyConverter.compactBoolean(nameQuoted), 3, 8);
            }
            @Override
            public boolean isOutdated() {
              return PropertyConverter.extractBoolean(
                PropertyConverter.extractCompact(_compact0, 2, 4));
            }
            @Override
            public void setOutdated(boolean outdated) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(
                _compact0, PropertyConverter.compactBoolean(outdated), 2, 4);
            }
            @Override
            public boolean isAutoCreated() {
              return PropertyConverter.extractBoolean(
                PropertyConverter.extractCompact(_compact0, 1, 2));
            }
            @Override
            public void setAutoCreated(boolean autoCreated) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(
                _compact0, PropertyConverter.compactBoolean(autoCreated), 1, 2);
            }
            /**
             * NO_DATA_TYPE is the starting value, so getDataType never returns null for a fresh
             * column.
             */
            private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;
            @Override
            public @NotNull DataType getDataType() {
              return myDataType;
            }
            @Override
            public void setDataType(@NotNull DataType dataType) {
              checkFrozen();
              myDataType = dataType;
            }
            @Override
            public boolean isNotNull() {
              return PropertyConverter.extractBoolean(
                PropertyConverter.extractCompact(_compact0, 0, 1));
            }
            @Override
            public void setNotNull(boolean notNull) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(
                _compact0, PropertyConverter.compactBoolean(notNull), 0, 1);
            }
            /**
             * A view column never has child elements.
             */
            public boolean hasChildren() {
              return false;
            }
            @Override
            public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
              // Only values that differ from their defaults are written: position 0, the NO_NAME
              // name, NO_DATA_TYPE and false flags are all omitted. The import fallbacks restore
              // exactly those values, so export followed by import rebuilds the same column. Key
              // strings must match the ones read in importProperties.
              short position = getPosition();
              if (position != 0) {
                consumer.accept("Position", PropertyConverter.export(position));
              }
              String name = getName();
              // The name is compared with NO_NAME through eq, so a column that still has the
              // sentinel name writes no Name key.
              if (name != null && !BigQueryImplModel.eq(name, ModelConsts.NO_NAME)) {
                consumer.accept("Name", PropertyConverter.export(name));
              }
              boolean nameSurrogate = isNameSurrogate();
              if (nameSurrogate) {
                consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
              }
              boolean nameScripted = isNameScripted();
              if (nameScripted) {
                consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
              }
              boolean nameQuoted = isNameQuoted();
              if (nameQuoted) {
                consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
              }
              boolean outdated = isOutdated();
              if (outdated) {
                consumer.accept("Outdated", PropertyConverter.export(outdated));
              }
              boolean autoCreated = isAutoCreated();
              if (autoCreated) {
                consumer.accept("AutoCreated", PropertyConverter.export(autoCreated));
              }
              DataType dataType = getDataType();
              // NO_DATA_TYPE is the "unset" sentinel, so it is never written out.
              if (dataType != null && !BigQueryImplModel.eq(dataType, ModelConsts.NO_DATA_TYPE)) {
                consumer.accept("DataType", PropertyConverter.export(dataType));
              }
              boolean notNull = isNotNull();
              if (notNull) {
                consumer.accept("NotNull", PropertyConverter.export(notNull));
              }
            }
            @Override
            public void importProperties(@NotNull Map<String, String> _properties) {
              importProperties(this, _properties);
            }
            /**
             * Every property is assigned, and a missing key resets it to its default instead of
             * keeping the current value, so importing into an existing column replaces its state
             * rather than merging into it. The method is static and takes the interface so META
             * can use it as a method reference.
             */
            static void importProperties(@NotNull BigQueryViewColumn _obj, @NotNull Map<String, String> _properties) {
              // All keys are read before any setter runs, so the object is only changed after the
              // input map has been fully read.
              String position = _properties.get("Position");
              String name = _properties.get("Name");
              String nameSurrogate = _properties.get("NameSurrogate");
              String nameScripted = _properties.get("NameScripted");
              String nameQuoted = _properties.get("NameQuoted");
              String outdated = _properties.get("Outdated");
              String autoCreated = _properties.get("AutoCreated");
              String dataType = _properties.get("DataType");
              String notNull = _properties.get("NotNull");
              // A missing Position key falls back to 0, the same value exportProperties skips.
              _obj.setPosition(position != null ? PropertyConverter.importShort(position) : (short)0);
              // A missing Name key falls back to NO_NAME, the sentinel that exportProperties
              // leaves out.
              _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
              _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
              _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
              _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
              _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
              _obj.setAutoCreated(autoCreated != null ? PropertyConverter.importBoolean(autoCreated) : false);
              // A missing DataType key falls back to the NO_DATA_TYPE sentinel, not null, which
              // keeps the field's @NotNull contract.
              _obj.setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
              _obj.setNotNull(notNull != null ? PropertyConverter.importBoolean(notNull) : false);
            }
            /**
             * This array runs parallel to _DEFAULTS: entry i of _DEFAULTS is the default of
             * property i, for example DATA_TYPE with NO_DATA_TYPE and POSITION with (short)0.
             * Reordering or adding a property means updating both arrays, the export skips and the
             * import fallbacks together.
             */
            static final BasicMetaProperty<?>[] _PROPERTIES = {LightViewColumn.AUTO_CREATED,
              LightViewColumn.DATA_TYPE, LightViewColumn.NAME, LightViewColumn.NAME_QUOTED,
              LightViewColumn.NAME_SCRIPTED, LightViewColumn.NAME_SURROGATE, LightViewColumn.NOT_NULL,
              LightViewColumn.OUTDATED, LightViewColumn.POSITION};
            static final Object[] _DEFAULTS = {false, ModelConsts.NO_DATA_TYPE, ModelConsts.NO_NAME, false,
              false, false, false, false, (short)0};
            static final long _INTERNAL = 3L;
            static final BasicMetaReference<BigQueryViewColumn, ?>[] _REFERENCES = null;
            /**
             * The column meta object passes null for its children, which matches hasChildren
             * returning false and the empty family lists.
             */
            static BasicMetaObject<BigQueryViewColumn> META = new BasicMetaObject(
              ObjectKind.COLUMN,
              BigQueryViewColumn.class,
              LightViewColumn::new,
              LightViewColumn::importProperties,
              (BasicMetaProperty[])LightViewColumn._PROPERTIES,
              (BasicMetaReference[])LightViewColumn._REFERENCES,
              LightViewColumn._DEFAULTS, 3L,
              (BasicMetaObject[])null);
            @Override
            public @NotNull BasicMetaObject<BigQueryViewColumn> getMetaObject() {
              return META;
            }
          }
          /**
           * A view's only child meta object is the column one, so columns are the only child kind
           * this model builds under a view.
           */
          static BasicMetaObject<BigQueryView> META = new BasicMetaObject(
            ObjectKind.VIEW,
            BigQueryView.class,
            LightView::new,
            LightView::importProperties,
            (BasicMetaProperty[])LightView._PROPERTIES,
            (BasicMetaReference[])LightView._REFERENCES,
            LightView._DEFAULTS, 3L,
            new BasicMetaObject[]{
              LightViewColumn.META
            });
          @Override
          public @NotNull BasicMetaObject<BigQueryView> getMetaObject() {
            return META;
          }
        }
      }
    }
  }
}
