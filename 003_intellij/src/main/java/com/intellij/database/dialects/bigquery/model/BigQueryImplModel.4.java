package com.intellij.database.dialects.bigquery.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.bigquery.model.properties.BigQueryPropertyConverter;
import com.intellij.database.dialects.bigquery.model.properties.BigQueryTableColumnType;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModCheck;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModForeignKey;
import com.intellij.database.model.basic.BasicModIndex;
import com.intellij.database.model.basic.BasicModKey;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class BigQueryImplModel extends BaseModel implements BigQueryModel {
  /**
   * The factory casts its storage to ModelTextStorage, so any other storage type fails with
   * ClassCastException.
   */
  public static final BasicMetaModel<BigQueryModel> META =
    new BasicMetaModel<>(Dbms.BIGQUERY, LightRoot.META, BigQueryModel.class, storage -> new BigQueryImplModel((ModelTextStorage)storage));

  static final class LightRoot extends LightBaseRoot implements BigQueryRoot {
    private int myHashCode;

    /**
     * Parallel to _DEFAULTS: DBMS defaults to BIGQUERY, OUTDATED to false and SERVER_VERSION to
     * null. Both arrays must keep the same length and order.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = {DBMS, OUTDATED, SERVER_VERSION};
    static final Object[] _DEFAULTS = {Dbms.BIGQUERY, false, null};
    static final BasicMetaReference<BigQueryRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends LightBaseRegularElement implements BigQueryDatabase {
      private int myHashCode;

      /**
       * Seven properties matching the seven defaults below by index, with NAME defaulting to
       * NO_NAME.
       */
      static final BasicMetaProperty<?>[] _PROPERTIES = {CURRENT, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, OUTDATED, SUBSTITUTED};
      static final Object[] _DEFAULTS = {false, ModelConsts.NO_NAME, false, false, false, false, false};
      static final BasicMetaReference<BigQueryDatabase, ?>[] _REFERENCES = null;

      static final class LightSchema extends LightBaseRegularElement implements BigQuerySchema {
        private int myHashCode;
        /**
         * Eight defaults; their order must follow the schema's property list.
         */
        static final Object[] _DEFAULTS = {false, null, ModelConsts.NO_NAME, false, false, false, false, false};
        static final BasicMetaReference<BigQuerySchema, ?>[] _REFERENCES = null;

        static final class LightTable extends LightBaseRegularElement implements BigQueryTable {
          /**
           * Thirteen defaults in property order; the 0.0 entry is the only floating-point default.
           */
          static final Object[] _DEFAULTS = {null, null, null, null, null, ModelConsts.NO_NAME, false, false, false, false, 0.0, false, false};
          static final BasicMetaReference<BigQueryTable, ?>[] _REFERENCES = null;

          static final class LightTableColumn extends LightBaseRegularElement implements BigQueryTableColumn {
            /**
             * Binary 110, so bits 1 and 2 are set. It is passed to the meta object as its internal
             * mask, where the table passes 8L.
             */
            static final long _INTERNAL = 0x6L;
            /**
             * Kept in alphabetical order; adding a property means inserting its default at the
             * same index in _DEFAULTS.
             */
            static final BasicMetaProperty<?>[] _PROPERTIES =
              {AUTO_CREATED, CLUSTERING_ORDINAL_POSITION, COMMENT, DATA_TYPE, DEFAULT_EXPRESSION, NAME, NAME_QUOTED, NAME_SCRIPTED,
                NAME_SURROGATE, NOT_NULL, OUTDATED, POSITION, TYPE};
            /**
             * Parallel to _PROPERTIES, entry for entry, in the same order. Position and clustering
             * position use (short)0 so they box to Short; a plain 0 would box to Integer and would
             * not match the short setters.
             */
            static final Object[] _DEFAULTS =
              {false, (short)0, null, ModelConsts.NO_DATA_TYPE, null, ModelConsts.NO_NAME, false, false, false, false, false, (short)0,
                BigQueryTableColumnType.REGULAR};
            static final BasicMetaReference<BigQueryTableColumn, ?>[] _REFERENCES = null;

            /**
             * Raw types and array casts are needed because Java cannot create generic arrays. The
             * trailing null means a column has no child kinds.
             */
            static BasicMetaObject<BigQueryTableColumn> META =
              new BasicMetaObject(ObjectKind.COLUMN, BigQueryTableColumn.class, LightTableColumn::new, LightTableColumn::importProperties,
                                  (BasicMetaProperty[])_PROPERTIES, (BasicMetaReference[])_REFERENCES, _DEFAULTS, _INTERNAL,
                                  (BasicMetaObject[])null);

            @Override
            public @NotNull BasicMetaObject<BigQueryTableColumn> getMetaObject() {
              return META;
            }

            @Override
            public void importProperties(@NotNull final Map<String, String> _properties) {
              // Delegates to the static form so the same import logic serves any
              // BigQueryTableColumn, not just this class.
              importProperties(this, _properties);
            }

            /**
             * Every key that is missing from the map resets its property to the same value listed
             * in _DEFAULTS, so importing a partial map overwrites earlier values rather than
             * keeping them. Keys are matched exactly as written, and keys not read here are
             * ignored.
             */
            static void importProperties(@NotNull final BigQueryTableColumn _obj,
                                         @NotNull final Map<String, String> _properties) {
              final String _Position = _properties.get("Position");
              final String _Name = _properties.get("Name");
              final String _NameSurrogate = _properties.get("NameSurrogate");
              final String _NameScripted = _properties.get("NameScripted");
              final String _NameQuoted = _properties.get("NameQuoted");
              final String _Comment = _properties.get("Comment");
              final String _Outdated = _properties.get("Outdated");
              final String _DataType = _properties.get("DataType");
              final String _NotNull = _properties.get("NotNull");
              final String _DefaultExpression = _properties.get("DefaultExpression");
              final String _AutoCreated = _properties.get("AutoCreated");
              final String _ClusteringOrdinalPosition = _properties.get("ClusteringOrdinalPosition");
              final String _Type = _properties.get("Type");

              // Each fallback below must stay equal to the matching _DEFAULTS entry, or an
              // imported column with a missing key would differ from a freshly created one.
              _obj.setPosition(_Position != null ? PropertyConverter.importShort(_Position) : (short)0);
              _obj.setName(_Name != null ? PropertyConverter.importString(_Name) : ModelConsts.NO_NAME);
              _obj.setNameSurrogate(_NameSurrogate != null ? PropertyConverter.importBoolean(_NameSurrogate) : false);
              _obj.setNameScripted(_NameScripted != null ? PropertyConverter.importBoolean(_NameScripted) : false);
              _obj.setNameQuoted(_NameQuoted != null ? PropertyConverter.importBoolean(_NameQuoted) : false);
              _obj.setComment(_Comment != null ? PropertyConverter.importString(_Comment) : null);
              _obj.setOutdated(_Outdated != null ? PropertyConverter.importBoolean(_Outdated) : false);
              _obj.setDataType(_DataType != null ? PropertyConverter.importDataType(_DataType) : ModelConsts.NO_DATA_TYPE);
              _obj.setNotNull(_NotNull != null ? PropertyConverter.importBoolean(_NotNull) : false);
              _obj.setDefaultExpression(_DefaultExpression != null ? PropertyConverter.importString(_DefaultExpression) : null);
              _obj.setAutoCreated(_AutoCreated != null ? PropertyConverter.importBoolean(_AutoCreated) : false);
              _obj.setClusteringOrdinalPosition(_ClusteringOrdinalPosition != null
                                                ? PropertyConverter.importShort(_ClusteringOrdinalPosition) : (short)0);
              // The column type is a BigQuery-specific enum, so it goes through the dialect
              // converter instead of PropertyConverter. An absent value means REGULAR.
              _obj.setType(_Type != null ? BigQueryPropertyConverter.importBigQueryTableColumnType(_Type) : BigQueryTableColumnType.REGULAR);
            }
          }

          /**
           * Lists the column meta object as the only child kind, so columns are the only nested
           * elements a table describes.
           */
          static BasicMetaObject<BigQueryTable> META =
            new BasicMetaObject(ObjectKind.TABLE, BigQueryTable.class, LightTable::new, LightTable::importProperties,
                                (BasicMetaProperty[])_PROPERTIES, (BasicMetaReference[])_REFERENCES, _DEFAULTS, 8L,
                                new BasicMetaObject[]{LightTableColumn.META});

          @Override
          public @NotNull BasicMetaObject<BigQueryTable> getMetaObject() {
            return META;
          }
        }

        /**
         * Unlike the table and column classes, a view builds no meta object here. It reports no
         * parent, database or schema, and its families are empty.
         */
        static final class LightView extends LightBaseRegularElement implements BigQueryView {
          @Override
          public @NotNull ObjectKind getKind() {
            return ObjectKind.VIEW;
          }

          @Override
          public @Nullable Schema getParent() {
            return null;
          }

          @Override
          public @Nullable ModNamingFamily<BigQueryView> getParentFamily() {
            return null;
          }

          @Override
          public BasicDatabase getDatabase() {
            return null;
          }

          @Override
          public BigQuerySchema getSchema() {
            return null;
          }

          @Override
          public @NotNull List<ObjectKind> getFamilyKinds() {
            return Collections.singletonList(ObjectKind.COLUMN);
          }

          @Override
          @SuppressWarnings("unchecked")
          public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
            return (List<? extends ModFamily<? extends BasicModElement>>)Collections.emptyList();
          }

          private int myHashCode;

          /**
           * Holds a hash code computed elsewhere. The field starts at 0 until it is set.
           */
          protected void setStoredHashCode(final int hashCode) {
            myHashCode = hashCode;
          }

          public int getStoredHashCode() {
            return myHashCode;
          }

          @Override
          @SuppressWarnings("rawtypes")
          public @NotNull ModFamily<BasicModIndex> getIndices() {
            // One shared NullFamily.INSTANCE stands in for families of every element type, which
            // is why the raw cast is needed here and in the getters below.
            return (ModFamily)NullFamily.INSTANCE;
          }

          @Override
          @SuppressWarnings("rawtypes")
          public @NotNull ModNamingFamily<BasicModKey> getKeys() {
            return (ModNamingFamily)NullFamily.INSTANCE;
          }

          @Override
          @SuppressWarnings("rawtypes")
          public @NotNull ModNamingFamily<BasicModForeignKey> getForeignKeys() {
            return (ModNamingFamily)NullFamily.INSTANCE;
          }

          @Override
          @SuppressWarnings("rawtypes")
          public @NotNull ModNamingFamily<BasicModCheck> getChecks() {
            return (ModNamingFamily)NullFamily.INSTANCE;
          }

          @Override
          @SuppressWarnings("rawtypes")
          public @NotNull ModPositioningNamingFamily<BigQueryViewColumn> getColumns() {
            return (ModPositioningNamingFamily)NullFamily.INSTANCE;
          }

          @Override
          public @Nullable String getRealName() {
            return BigQueryGeneratedModelUtil.getRealName(this);
          }

          @Override
          public @Nullable String getNaturalName() {
            return BigQueryGeneratedModelUtil.getNaturalName(this);
          }

          @Override
          public @NotNull String identity() {
            // By default, identity includes surrogate names.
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
            // Like the other accessors here, this delegates to BigQueryGeneratedModelUtil, so the
            // behaviour is shared by every element passed to it.
            return BigQueryGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
          }

          public @NotNull String identity(final boolean includingSurrogate) {
            return BigQueryGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
          }

          public @NotNull String getDisplayName() {
            return BigQueryGeneratedModelUtil.getDisplayName(this);
          }

          @Override
          public boolean isInvalid() {
            return BigQueryGeneratedModelUtil.isInvalid(this);
          }

          @Override
          public void setInvalid(final boolean invalid) {
            BigQueryGeneratedModelUtil.setInvalid(this, invalid);
          }

          @Override
          public boolean isObfuscated() {
            return BigQueryGeneratedModelUtil.isObfuscated(this);
          }

          @Override
          public void setObfuscated(final boolean obfuscated) {
            BigQueryGeneratedModelUtil.setObfuscated(this, obfuscated);
          }

          @Override
          public boolean isWithDebugInfo() {
            return BigQueryGeneratedModelUtil.isWithDebugInfo(this);
          }

          @Override
          public void setWithDebugInfo(final boolean withDebugInfo) {
            BigQueryGeneratedModelUtil.setWithDebugInfo(this, withDebugInfo);
          }

          @Override
          public @NotNull List<SourceError> getErrors() {
            return BigQueryGeneratedModelUtil.getErrors(this);
          }

          @Override
          public void setErrors(@NotNull final List<SourceError> errors) {
            BigQueryGeneratedModelUtil.setErrors(this, errors);
          }

          public void setErrors(final SourceError... errors) {
            // Arrays.asList gives a fixed-size list backed by the varargs array; calling it with
            // no arguments stores an empty list.
            setErrors(Arrays.asList(errors));
          }

          @Override
          public boolean isSystem() {
            return BigQueryGeneratedModelUtil.isSystem(this);
          }

          @Override
          public void setSystem(final boolean system) {
            BigQueryGeneratedModelUtil.setSystem(this, system);
          }

          @Override
          public boolean isTemporary() {
            return BigQueryGeneratedModelUtil.isTemporary(this);
          }

          @Override
          public void setTemporary(final boolean temporary) {
            BigQueryGeneratedModelUtil.setTemporary(this, temporary);
          }

          @Override
          public boolean isAutoCreated() {
            return BigQueryGeneratedModelUtil.getAutoCreated(this);
          }

          // four boolean flags packed into one byte, all initially false
          private byte _compact0 =
            (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) |
                   PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) |
                   PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2) |
                   PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1));
          @NotNull
          private String myName = BigQueryImplModel.deduplicate(ModelConsts.NO_NAME);
        }
      }
    }
  }
}
