package com.intellij.database.dialects.bigquery.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.bigquery.model.properties.BigQueryTableColumnType;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class BigQueryImplModel extends BaseModel implements BigQueryModel {

  static final class LightRoot extends BaseModel.LightBaseRoot implements BigQueryRoot {
    private int myHashCode;

    /**
     * These are matched by index to _DEFAULTS, so a fresh root reports BIGQUERY as its DBMS, is
     * not outdated and has no server version.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = {DBMS, OUTDATED, SERVER_VERSION};
    static final Object[] _DEFAULTS = {Dbms.BIGQUERY, false, null};
    static final BasicMetaReference<BigQueryRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements BigQueryDatabase {
      private int myHashCode;
      @NotNull
      private String myName = deduplicate(ModelConsts.NO_NAME);

      /**
       * There are seven properties, matched by index to the seven values in _DEFAULTS, where
       * CURRENT defaults to false and NAME to NO_NAME.
       */
      static final BasicMetaProperty<?>[] _PROPERTIES = {CURRENT, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, OUTDATED, SUBSTITUTED};
      static final Object[] _DEFAULTS = {false, ModelConsts.NO_NAME, false, false, false, false, false};
      static final BasicMetaReference<BigQueryDatabase, ?>[] _REFERENCES = null;

      static final class LightSchema extends BaseModel.LightBaseRegularElement implements BigQuerySchema {
        private int myHashCode;
        @NotNull
        private String myName = deduplicate(ModelConsts.NO_NAME);
        /**
         * The defaults are positional, so their order and count must follow the schema's property
         * list exactly.
         */
        static final Object[] _DEFAULTS = {false, null, ModelConsts.NO_NAME, false, false, false, false, false};
        static final BasicMetaReference<BigQuerySchema, ?>[] _REFERENCES = null;

        static final class LightTable extends BaseModel.LightBaseRegularElement implements BigQueryTable {
          private int myHashCode;
          @NotNull
          private String myName = deduplicate(ModelConsts.NO_NAME);

          @Nullable
          private String myComment = null;

          @Nullable
          private String myKmsKeyName = null;

          @Nullable
          @Override
          public String getKmsKeyName() {
            return myKmsKeyName;
          }

          @Override
          public void setKmsKeyName(@Nullable String kmsKeyName) {
            // The frozen check comes before the write. Every setter in these classes follows this
            // order.
            checkFrozen();
            // The value is passed through deduplicateNullable, which takes null, so a missing key
            // name is stored as null rather than as a string.
            myKmsKeyName = deduplicateNullable(kmsKeyName);
          }

          /**
           * A table in this light model has no child elements, and the column class reports the
           * same.
           */
          public boolean hasChildren() {
            return false;
          }

          /**
           * A property is written only when it differs from its default: NO_NAME, null, false or
           * 0. The keys used here must stay identical to those read in importProperties.
           */
          @Override
          public void exportProperties(@NotNull NameValueConsumer<String> _exporter) {
            String name = getName();
            if (name != null && !eq(name, ModelConsts.NO_NAME)) {
              _exporter.accept("Name", PropertyConverter.export(name));
            }
            boolean nameSurrogate = isNameSurrogate();
            if (nameSurrogate) {
              _exporter.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
            }
            boolean nameScripted = isNameScripted();
            if (nameScripted) {
              _exporter.accept("NameScripted", PropertyConverter.export(nameScripted));
            }
            boolean nameQuoted = isNameQuoted();
            if (nameQuoted) {
              _exporter.accept("NameQuoted", PropertyConverter.export(nameQuoted));
            }
            String comment = getComment();
            if (comment != null) {
              _exporter.accept("Comment", PropertyConverter.export(comment));
            }
            boolean outdated = isOutdated();
            if (outdated) {
              _exporter.accept("Outdated", PropertyConverter.export(outdated));
            }
            String expirationTimestamp = getExpirationTimestamp();
            if (expirationTimestamp != null) {
              _exporter.accept("ExpirationTimestamp", PropertyConverter.export(expirationTimestamp));
            }
            String friendlyName = getFriendlyName();
            if (friendlyName != null) {
              _exporter.accept("FriendlyName", PropertyConverter.export(friendlyName));
            }
            String labels = getLabels();
            if (labels != null) {
              _exporter.accept("Labels", PropertyConverter.export(labels));
            }
            boolean temporary = isTemporary();
            if (temporary) {
              _exporter.accept("Temporary", PropertyConverter.export(temporary));
            }
            double partitionExpirationDays = getPartitionExpirationDays();
            // A value of -0.0 also compares equal to 0, so it is not exported and comes back as
            // 0.0 on import.
            if (partitionExpirationDays != 0) {
              _exporter.accept("PartitionExpirationDays", PropertyConverter.export(partitionExpirationDays));
            }
            boolean requirePartitionFilter = isRequirePartitionFilter();
            if (requirePartitionFilter) {
              _exporter.accept("RequirePartitionFilter", PropertyConverter.export(requirePartitionFilter));
            }
            String kmsKeyName = getKmsKeyName();
            if (kmsKeyName != null) {
              _exporter.accept("KmsKeyName", PropertyConverter.export(kmsKeyName));
            }
          }

          /**
           * This delegates to the static overload, so the same key handling can fill any
           * BigQueryTable, not only this light class.
           */
          @Override
          public void importProperties(@NotNull Map<String, String> _properties) {
            importProperties(this, _properties);
          }

          /**
           * All keys are read before any setter runs. Then every property is assigned, so a key
           * missing from the map resets that property to its default instead of keeping the
           * current value. Importing an empty map leaves a table with NO_NAME, null strings, false
           * flags and 0.0 days.
           */
          static void importProperties(@NotNull BigQueryTable _obj, @NotNull Map<String, String> _properties) {
            String name = _properties.get("Name");
            String nameSurrogate = _properties.get("NameSurrogate");
            String nameScripted = _properties.get("NameScripted");
            String nameQuoted = _properties.get("NameQuoted");
            String comment = _properties.get("Comment");
            String outdated = _properties.get("Outdated");
            String expirationTimestamp = _properties.get("ExpirationTimestamp");
            String friendlyName = _properties.get("FriendlyName");
            String labels = _properties.get("Labels");
            String temporary = _properties.get("Temporary");
            String partitionExpirationDays = _properties.get("PartitionExpirationDays");
            String requirePartitionFilter = _properties.get("RequirePartitionFilter");
            String kmsKeyName = _properties.get("KmsKeyName");
            // These fallback values must match the conditions under which exportProperties skips a
            // key, for the export/import round trip to give back the same table.
            _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
            _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
            _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
            _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
            _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
            _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
            _obj.setExpirationTimestamp(expirationTimestamp != null ? PropertyConverter.importString(expirationTimestamp) : null);
            _obj.setFriendlyName(friendlyName != null ? PropertyConverter.importString(friendlyName) : null);
            _obj.setLabels(labels != null ? PropertyConverter.importString(labels) : null);
            _obj.setTemporary(temporary != null ? PropertyConverter.importBoolean(temporary) : false);
            _obj.setPartitionExpirationDays(partitionExpirationDays != null ? PropertyConverter.importDouble(partitionExpirationDays) : 0.0);
            _obj.setRequirePartitionFilter(requirePartitionFilter != null ? PropertyConverter.importBoolean(requirePartitionFilter) : false);
            _obj.setKmsKeyName(kmsKeyName != null ? PropertyConverter.importString(kmsKeyName) : null);
          }

          /**
           * The entries are in alphabetical order, and _DEFAULTS is matched to them by index. For
           * example, NAME is the sixth property and NO_NAME is the sixth default. Adding a
           * property means inserting its default at the same position.
           */
          static final BasicMetaProperty<?>[] _PROPERTIES =
            {COMMENT, EXPIRATION_TIMESTAMP, FRIENDLY_NAME, KMS_KEY_NAME, LABELS, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, OUTDATED,
              PARTITION_EXPIRATION_DAYS, REQUIRE_PARTITION_FILTER, TEMPORARY};
          /**
           * There are 13 entries, one for each property: five nulls for the string properties,
           * NO_NAME, four false flags, 0.0 for the expiration days and two more false flags.
           */
          static final Object[] _DEFAULTS = {null, null, null, null, null, ModelConsts.NO_NAME, false, false, false, false, 0.0, false, false};
          static final long _INTERNAL = 8L;
          static final BasicMetaReference<BigQueryTable, ?>[] _REFERENCES = null;

          /**
           * This light column stands alone. Its parent, database, schema and parent family are
           * null and it has no families, so callers must not walk up the tree from it.
           */
          static final class LightTableColumn extends BaseModel.LightBaseRegularElement implements BigQueryTableColumn {
            private int myHashCode;

            @NotNull
            @Override
            public ObjectKind getKind() {
              return ObjectKind.COLUMN;
            }

            /**
             * The result is null even when the column belongs to a table, so code that needs the
             * owner must obtain it some other way.
             */
            @Nullable
            @Override
            public Table getParent() {
              return null;
            }

            @Nullable
            @Override
            public ModPositioningNamingFamily<BigQueryTableColumn> getParentFamily() {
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

            @NotNull
            @Override
            public List<ObjectKind> getFamilyKinds() {
              return Collections.emptyList();
            }

            @Override
            @NotNull
            public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
              return Collections.emptyList();
            }

            /**
             * The stored hash is only set and returned here and is never computed from the fields,
             * so whoever sets it decides what it covers.
             */
            protected void setStoredHashCode(int hashcode) {
              myHashCode = hashcode;
            }

            public int getStoredHashCode() {
              return myHashCode;
            }

            @Nullable
            @Override
            public String getRealName() {
              return BigQueryGeneratedModelUtil.getRealName(this);
            }

            @Nullable
            @Override
            public String getNaturalName() {
              return BigQueryGeneratedModelUtil.getNaturalName(this);
            }

            /**
             * The no-argument form always includes the surrogate part of the identity.
             */
            @NotNull
            @Override
            public String identity() {
              return identity(true);
            }

            @NotNull
            @Override
            public Iterable<? extends BasicElement> getPredecessors() {
              return BigQueryGeneratedModelUtil.getPredecessors((BasicElement)this);
            }

            @NotNull
            @Override
            public boolean isElementSurrogate() {
              return BigQueryGeneratedModelUtil.isElementSurrogate(this);
            }

            @NotNull
            public String calculateDisplayOrder() {
              return BigQueryGeneratedModelUtil.calculateDisplayOrder((BasicArrangedElement)this);
            }

            @NotNull
            public String identity(boolean includingSurrogate) {
              return BigQueryGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
            }

            @NotNull
            public String getDisplayName() {
              return BigQueryGeneratedModelUtil.getDisplayName(this);
            }

            @Override
            public boolean isComputed() {
              return BigQueryGeneratedModelUtil.isComputed(this);
            }

            @Override
            public void setComputed(boolean computed) {
              BigQueryGeneratedModelUtil.setComputed(this, computed);
            }

            @Override
            public boolean isAutoInc() {
              return BigQueryGeneratedModelUtil.isAutoInc(this);
            }

            @Override
            public void setAutoInc(boolean autoInc) {
              BigQueryGeneratedModelUtil.setAutoInc(this, autoInc);
            }

            @Nullable
            @Override
            public SequenceIdentity getSequenceIdentity() {
              return BigQueryGeneratedModelUtil.getSequenceIdentity(this);
            }

            @Override
            public void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity) {
              BigQueryGeneratedModelUtil.setSequenceIdentity(this, sequenceIdentity);
            }

            // Flags in bits 7..2 (name surrogate, name scripted, name quoted, outdated, not null, auto created), column type in bits 1..0
            private byte _compact0 = (byte)(
              PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 7, 128) |
              PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 6, 64) |
              PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32) |
              PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16) |
              PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) |
              PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) |
              PropertyConverter.prepareCompact(PropertyConverter.compactEnum(BigQueryTableColumnType.REGULAR), 0, 3));
            /**
             * The position is a short, so values above 32767 cannot be stored. Zero is the default
             * and is not exported.
             */
            private short myPosition = 0;

            @Override
            public short getPosition() {
              return myPosition;
            }

            @Override
            public void setPosition(short position) {
              checkFrozen();
              myPosition = position;
            }

            @NotNull
            private String myName = deduplicate(ModelConsts.NO_NAME);

            @NotNull
            @Override
            public String getName() {
              return myName;
            }

            @Override
            public void setName(@NotNull String name) {
              checkFrozen();
              // The name is deduplicated like the other strings in the model. The DataType in
              // setDataType is stored as given.
              myName = deduplicate(name);
            }

            /**
             * Each flag reads back with the same shift and mask its setter writes. The mask is
             * always 1 << shift, for example shift 7 with mask 128. Moving a flag means changing
             * the getter, the setter and the initializer of _compact0 together, or the flags will
             * overwrite each other.
             */
            @Override
            public boolean isNameSurrogate() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 7, 128));
            }

            @Override
            public void setNameSurrogate(boolean nameSurrogate) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 7, 128);
            }

            @Override
            public boolean isNameScripted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 6, 64));
            }

            @Override
            public void setNameScripted(boolean nameScripted) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 6, 64);
            }

            @Override
            public boolean isNameQuoted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 32));
            }

            @Override
            public void setNameQuoted(boolean nameQuoted) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 5, 32);
            }

            @Nullable
            private String myComment = null;

            @Nullable
            @Override
            public String getComment() {
              return myComment;
            }

            @Override
            public void setComment(@Nullable String comment) {
              checkFrozen();
              myComment = deduplicateNullable(comment);
            }

            @Override
            public boolean isOutdated() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
            }

            @Override
            public void setOutdated(boolean outdated) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 4, 16);
            }

            @NotNull
            private DataType myDataType = ModelConsts.NO_DATA_TYPE;

            @NotNull
            @Override
            public DataType getDataType() {
              return myDataType;
            }

            @Override
            public void setDataType(@NotNull DataType dataType) {
              checkFrozen();
              myDataType = dataType;
            }

            @Override
            public boolean isNotNull() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
            }

            @Override
            public void setNotNull(boolean notNull) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(notNull), 3, 8);
            }

            @Nullable
            private String myDefaultExpression = null;

            @Nullable
            @Override
            public String getDefaultExpression() {
              return myDefaultExpression;
            }

            @Override
            public void setDefaultExpression(@Nullable String defaultExpression) {
              checkFrozen();
              myDefaultExpression = deduplicateNullable(defaultExpression);
            }

            @Override
            public boolean isAutoCreated() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
            }

            @Override
            public void setAutoCreated(boolean autoCreated) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(autoCreated), 2, 4);
            }

            /**
             * Zero is the default and is not exported, so a clustering position of 0 cannot be
             * told apart from an unset one.
             */
            private short myClusteringOrdinalPosition = 0;

            @Override
            public short getClusteringOrdinalPosition() {
              return myClusteringOrdinalPosition;
            }

            @Override
            public void setClusteringOrdinalPosition(short clusteringOrdinalPosition) {
              checkFrozen();
              myClusteringOrdinalPosition = clusteringOrdinalPosition;
            }

            /**
             * The cast back to BigQueryTableColumnType relies on setType and the _compact0
             * initializer being the only writers of bits 1..0.
             */
            @NotNull
            @Override
            public BigQueryTableColumnType getType() {
              return (BigQueryTableColumnType)PropertyConverter.extractEnum(PropertyConverter.extractCompact(_compact0, 0, 3),
                                                                            BigQueryTableColumnType.class);
            }

            /**
             * The type gets only the two low bits (mask 3), so compactEnum can hold at most four
             * distinct values here. The flags sit in bits 7..2 so that the enum cannot reach them.
             */
            @Override
            public void setType(@NotNull BigQueryTableColumnType type) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactEnum(type), 0, 3);
            }

            public boolean hasChildren() {
              return false;
            }

            /**
             * Default values are left out, as in the table export: position 0, NO_NAME, false
             * flags, null strings, NO_DATA_TYPE, clustering position 0 and REGULAR type. An
             * importer has to supply exactly these values for absent keys.
             */
            @Override
            public void exportProperties(@NotNull NameValueConsumer<String> _exporter) {
              short position = getPosition();
              if (position != 0) {
                _exporter.accept("Position", PropertyConverter.export(position));
              }
              String name = getName();
              if (name != null && !eq(name, ModelConsts.NO_NAME)) {
                _exporter.accept("Name", PropertyConverter.export(name));
              }
              boolean nameSurrogate = isNameSurrogate();
              if (nameSurrogate) {
                _exporter.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
              }
              boolean nameScripted = isNameScripted();
              if (nameScripted) {
                _exporter.accept("NameScripted", PropertyConverter.export(nameScripted));
              }
              boolean nameQuoted = isNameQuoted();
              if (nameQuoted) {
                _exporter.accept("NameQuoted", PropertyConverter.export(nameQuoted));
              }
              String comment = getComment();
              if (comment != null) {
                _exporter.accept("Comment", PropertyConverter.export(comment));
              }
              boolean outdated = isOutdated();
              if (outdated) {
                _exporter.accept("Outdated", PropertyConverter.export(outdated));
              }
              DataType dataType = getDataType();
              if (dataType != null && !eq(dataType, ModelConsts.NO_DATA_TYPE)) {
                _exporter.accept("DataType", PropertyConverter.export(dataType));
              }
              boolean notNull = isNotNull();
              if (notNull) {
                _exporter.accept("NotNull", PropertyConverter.export(notNull));
              }
              String defaultExpression = getDefaultExpression();
              if (defaultExpression != null) {
                _exporter.accept("DefaultExpression", PropertyConverter.export(defaultExpression));
              }
              boolean autoCreated = isAutoCreated();
              if (autoCreated) {
                _exporter.accept("AutoCreated", PropertyConverter.export(autoCreated));
              }
              short clusteringOrdinalPosition = getClusteringOrdinalPosition();
              if (clusteringOrdinalPosition != 0) {
                _exporter.accept("ClusteringOrdinalPosition", PropertyConverter.export(clusteringOrdinalPosition));
              }
              // REGULAR is the type that _compact0 starts with, so only other column types are
              // exported.
              BigQueryTableColumnType type = getType();
              if (type != null && !eq(type, BigQueryTableColumnType.REGULAR)) {
                _exporter.accept("Type", PropertyConverter.export(type));
              }
            }
          }
        }
      }
    }
  }
}
