package com.intellij.database.dialects.bigquery.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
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
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class BigQueryImplModel extends BaseModel implements BigQueryModel {
  static final class LightRoot extends LightBaseRoot implements BigQueryRoot {
    private int myHashCode;

    /**
     * Entry i of _DEFAULTS is the default for _PROPERTIES[i]. DBMS defaults to Dbms.BIGQUERY,
     * OUTDATED to false and SERVER_VERSION to null. Keep both arrays in the same order and length.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty<?>[]{DBMS, OUTDATED, SERVER_VERSION};

    /**
     * No reference properties are declared for the root.
     */
    static final BasicMetaReference<BigQueryRoot, ?>[] _REFERENCES = null;

    static final Object[] _DEFAULTS = new Object[]{Dbms.BIGQUERY, false, null};

    static final class LightDatabase extends LightBaseRegularElement implements BigQueryDatabase {
      private int myHashCode;

      /**
       * These seven properties match the seven entries of _DEFAULTS by position, so NAME at index
       * 1 pairs with ModelConsts.NO_NAME.
       */
      static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty<?>[]{CURRENT, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, OUTDATED, SUBSTITUTED};

      static final BasicMetaReference<BigQueryDatabase, ?>[] _REFERENCES = null;

      /**
       * Names start as ModelConsts.NO_NAME and pass through deduplicate, as every later name does
       * in setName.
       */
      @NotNull
      private String myName = deduplicate(ModelConsts.NO_NAME);

      static final Object[] _DEFAULTS = new Object[]{false, ModelConsts.NO_NAME, false, false, false, false, false};

      static final class LightSchema extends LightBaseRegularElement implements BigQuerySchema {
        private int myHashCode;

        /**
         * These match _DEFAULTS by position: INTROSPECTION_TIMESTAMP at index 1 defaults to null,
         * NAME at index 2 to ModelConsts.NO_NAME, and every flag to false.
         */
        static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty<?>[]{CURRENT, INTROSPECTION_TIMESTAMP, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, OUTDATED, SUBSTITUTED};

        static final BasicMetaReference<BigQuerySchema, ?>[] _REFERENCES = null;

        @NotNull
        private String myName = deduplicate(ModelConsts.NO_NAME);
        @Nullable
        private Date myIntrospectionTimestamp = null;

        /**
         * Substitution is never recorded for a schema. The setter discards its argument and the
         * getter always reports false, which agrees with the false default listed for SUBSTITUTED.
         */
        public void setSubstituted(boolean subst) {}
        public boolean isSubstituted() {return false;}

        static final Object[] _DEFAULTS = new Object[]{false, null, ModelConsts.NO_NAME, false, false, false, false, false};

        @Override
        @Nullable
        public String getNaturalName() {
          return BigQueryGeneratedModelUtil.getNaturalName(this);
        }

        @Override
        @NotNull
        public String identity() {
          // The no-argument identity is the surrogate form, identity(true).
          return identity(true);
        }

        @Override
        @NotNull
        public Iterable<? extends BasicElement> getPredecessors() {
          return BigQueryGeneratedModelUtil.getPredecessors((BasicElement)this);
        }

        @Override
        @NotNull
        public boolean isElementSurrogate() {
          return BigQueryGeneratedModelUtil.isElementSurrogate(this);
        }

        @NotNull
        public String calculateDisplayOrder() {
          return BigQueryGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
        }

        @NotNull
        public String identity(boolean surrogate) {
          return BigQueryGeneratedModelUtil.identity((BasicElement)this, surrogate);
        }

        @NotNull
        public String getDisplayName() {
          return BigQueryGeneratedModelUtil.getDisplayName(this);
        }

        @Override
        @Nullable
        public String getComment() {
          return BigQueryGeneratedModelUtil.getComment(this);
        }

        @Override
        public void setComment(@Nullable String comment) {
          BigQueryGeneratedModelUtil.setComment(this, comment);
        }

        @Override
        public int getIntrospectionVersion() {
          return BigQueryGeneratedModelUtil.getIntrospectionVersion(this);
        }

        @Override
        public void setIntrospectionVersion(int version) {
          BigQueryGeneratedModelUtil.setIntrospectionVersion(this, version);
        }

        @Override
        public boolean isAutoCreated() {
          return BigQueryGeneratedModelUtil.getAutoCreated(this);
        }

        static final long _INTERNAL = 195L;
        // boolean properties packed one bit each
        private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16));

        @Override
        @NotNull
        public String getName() {
          return myName;
        }

        @Override
        public void setName(@NotNull String name) {
          // Every setter runs checkFrozen before its assignment. Keep the check ahead of the write
          // so it happens before any state changes.
          checkFrozen();
          myName = deduplicate(name);
        }

        /**
         * Bit layout of _compact0 in a schema: current bit 0 (mask 1), outdated 1 (2), nameQuoted
         * 2 (4), nameScripted 3 (8), nameSurrogate 4 (16). Each accessor passes a shift together
         * with the mask 1 << shift. A mismatched pair would read or overwrite a neighbouring flag.
         * For example, current and nameQuoted set give 1 | 4 = 5.
         */
        @Override
        public boolean isNameSurrogate() {
          return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
        }

        @Override
        public void setNameSurrogate(boolean nameSurrogate) {
          checkFrozen();
          // The result is narrowed back to byte. All schema flags sit in the low five bits, so the
          // cast loses nothing.
          _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 4, 16);
        }

        @Override
        public boolean isNameScripted() {
          return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
        }

        @Override
        public void setNameScripted(boolean nameScripted) {
          checkFrozen();
          _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 3, 8);
        }

        @Override
        public boolean isNameQuoted() {
          return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
        }

        @Override
        public void setNameQuoted(boolean nameQuoted) {
          checkFrozen();
          _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 2, 4);
        }

        @Override
        public boolean isOutdated() {
          return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 2));
        }

        @Override
        public void setOutdated(boolean outdated) {
          checkFrozen();
          _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 1, 2);
        }

        @Override
        @Nullable
        public Date getIntrospectionTimestamp() {
          return myIntrospectionTimestamp;
        }

        @Override
        public void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp) {
          checkFrozen();
          myIntrospectionTimestamp = introspectionTimestamp;
        }

        @Override
        public boolean isCurrent() {
          return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1));
        }

        @Override
        public void setCurrent(boolean current) {
          checkFrozen();
          _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(current), 0, 1);
        }

        /**
         * A schema in this light model always reports no children.
         */
        @Override
        public boolean hasChildren() {
          return false;
        }

        @Override
        public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
          {
            String str = getName();
            if (str != null && !eq(str, ModelConsts.NO_NAME)) {
              consumer.accept("Name", PropertyConverter.export(str));
            }
          }
          {
            boolean b = isNameSurrogate();
            if (b != false) {
              consumer.accept("NameSurrogate", PropertyConverter.export(b));
            }
          }
          {
            boolean b = isNameScripted();
            if (b != false) {
              consumer.accept("NameScripted", PropertyConverter.export(b));
            }
          }
          {
            boolean b = isNameQuoted();
            if (b != false) {
              consumer.accept("NameQuoted", PropertyConverter.export(b));
            }
          }
          {
            boolean b = isOutdated();
            if (b != false) {
              consumer.accept("Outdated", PropertyConverter.export(b));
            }
          }
          {
            Date date = getIntrospectionTimestamp();
            if (date != null) {
              consumer.accept("IntrospectionTimestamp", PropertyConverter.export(date));
            }
          }
          {
            boolean b = isCurrent();
            if (b != false) {
              consumer.accept("Current", PropertyConverter.export(b));
            }
          }
        }

        @Override
        public void importProperties(@NotNull Map<String, String> _properties) {
          importProperties(this, _properties);
        }

        /**
         * This is static so the same import works for any BigQuerySchema, not only LightSchema.
         * Every property is assigned, so a key absent from the map resets that property to its
         * default instead of keeping the current value. An empty map resets the whole schema.
         */
        static void importProperties(@NotNull final BigQuerySchema _obj, @NotNull final Map<String, String> _properties) {
          final String name = _properties.get("Name");
          final String nameSurrogate = _properties.get("NameSurrogate");
          final String nameScripted = _properties.get("NameScripted");
          final String nameQuoted = _properties.get("NameQuoted");
          final String outdated = _properties.get("Outdated");
          final String introspectionTimestamp = _properties.get("IntrospectionTimestamp");
          final String current = _properties.get("Current");
          // These fallbacks must match the defaults that exportProperties leaves out, or a round
          // trip would change values.
          _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
          _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
          _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
          _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
          _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
          _obj.setIntrospectionTimestamp(introspectionTimestamp != null ? PropertyConverter.importDate(introspectionTimestamp) : null);
          _obj.setCurrent(current != null ? PropertyConverter.importBoolean(current) : false);
        }

        /**
         * A detached table: parent, database and schema are null, getFamilies is empty, and each
         * typed family returns the shared NullFamily.INSTANCE.
         */
        static final class LightTable extends LightBaseRegularElement implements BigQueryTable {
          private int myHashCode;

          @Override
          @NotNull
          public ObjectKind getKind() {
            return ObjectKind.TABLE;
          }

          @Override
          @Nullable
          public Schema getParent() {
            return null;
          }

          @Override
          @Nullable
          public ModNamingFamily<BigQueryTable> getParentFamily() {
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
          @NotNull
          public List<ObjectKind> getFamilyKinds() {
            return Collections.singletonList(ObjectKind.COLUMN);
          }

          @Override
          @Nullable
          public String getRealName() {
            return BigQueryGeneratedModelUtil.getRealName(this);
          }

          @Override
          @Nullable
          public String getNaturalName() {
            return BigQueryGeneratedModelUtil.getNaturalName(this);
          }

          @Override
          @NotNull
          public String identity() {
            return identity(true);
          }

          @Override
          @NotNull
          public Iterable<? extends BasicElement> getPredecessors() {
            return BigQueryGeneratedModelUtil.getPredecessors((BasicElement)this);
          }

          @Override
          @NotNull
          public boolean isElementSurrogate() {
            return BigQueryGeneratedModelUtil.isElementSurrogate(this);
          }

          @NotNull
          public String calculateDisplayOrder() {
            return BigQueryGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
          }

          @Override
          @NotNull
          public String identity(boolean surrogate) {
            return BigQueryGeneratedModelUtil.identity((BasicElement)this, surrogate);
          }

          @NotNull
          public String getDisplayName() {
            return BigQueryGeneratedModelUtil.getDisplayName(this);
          }

          @Override
          @NotNull
          public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
            return Collections.emptyList();
          }

          /**
           * The hash is only stored here, set from outside through this method. The table never
           * computes it itself.
           */
          protected void setStoredHashCode(int hashCode) {
            myHashCode = hashCode;
          }

          public int getStoredHashCode() {
            return myHashCode;
          }

          @Override
          @NotNull
          public ModFamily<BasicModIndex> getIndices() {
            return NullFamily.INSTANCE;
          }

          @Override
          @NotNull
          public ModNamingFamily<BasicModKey> getKeys() {
            return NullFamily.INSTANCE;
          }

          @Override
          @NotNull
          public ModNamingFamily<BasicModForeignKey> getForeignKeys() {
            return NullFamily.INSTANCE;
          }

          @Override
          @NotNull
          public ModNamingFamily<BasicModCheck> getChecks() {
            return NullFamily.INSTANCE;
          }

          @Override
          @NotNull
          public ModPositioningNamingFamily<BigQueryTableColumn> getColumns() {
            return NullFamily.INSTANCE;
          }

          @Override
          public boolean isSystem() {
            return BigQueryGeneratedModelUtil.isSystem(this);
          }

          @Override
          public void setSystem(boolean system) {
            BigQueryGeneratedModelUtil.setSystem(this, system);
          }

          @Override
          public boolean isAutoCreated() {
            return BigQueryGeneratedModelUtil.getAutoCreated(this);
          }

          // boolean properties packed one bit each
          private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32));
          @NotNull
          private String myName = deduplicate(ModelConsts.NO_NAME);
          @Nullable
          private String myComment = null;
          @Nullable
          private String myExpirationTimestamp = null;
          @Nullable
          private String myFriendlyName = null;
          @Nullable
          private String myLabels = null;
          private double myPartitionExpirationDays = 0.0d;

          @Override
          @NotNull
          public String getName() {
            return myName;
          }

          @Override
          public void setName(@NotNull String name) {
            checkFrozen();
            myName = deduplicate(name);
          }

          /**
           * A table lays out _compact0 differently from a schema: requirePartitionFilter bit 0
           * (mask 1), temporary 1 (2), outdated 2 (4), nameQuoted 3 (8), nameScripted 4 (16),
           * nameSurrogate 5 (32). For example, requirePartitionFilter and nameSurrogate set give 1
           * | 32 = 33. Bits 6 and 7 (64, 128) are still free in the byte.
           */
          @Override
          public boolean isNameSurrogate() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 32));
          }

          @Override
          public void setNameSurrogate(boolean nameSurrogate) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 5, 32);
          }

          @Override
          public boolean isNameScripted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
          }

          @Override
          public void setNameScripted(boolean nameScripted) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 4, 16);
          }

          @Override
          public boolean isNameQuoted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
          }

          @Override
          public void setNameQuoted(boolean nameQuoted) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 3, 8);
          }

          @Override
          @Nullable
          public String getComment() {
            return myComment;
          }

          @Override
          public void setComment(@Nullable String comment) {
            checkFrozen();
            // Optional strings use deduplicateNullable because null is an allowed value here,
            // while the non-null name uses deduplicate.
            myComment = deduplicateNullable(comment);
          }

          @Override
          public boolean isOutdated() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
          }

          @Override
          public void setOutdated(boolean outdated) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 2, 4);
          }

          @Override
          @Nullable
          public String getExpirationTimestamp() {
            return myExpirationTimestamp;
          }

          @Override
          public void setExpirationTimestamp(@Nullable String expirationTimestamp) {
            checkFrozen();
            myExpirationTimestamp = deduplicateNullable(expirationTimestamp);
          }

          @Override
          @Nullable
          public String getFriendlyName() {
            return myFriendlyName;
          }

          @Override
          public void setFriendlyName(@Nullable String friendlyName) {
            checkFrozen();
            myFriendlyName = deduplicateNullable(friendlyName);
          }

          @Override
          @Nullable
          public String getLabels() {
            return myLabels;
          }

          @Override
          public void setLabels(@Nullable String labels) {
            checkFrozen();
            myLabels = deduplicateNullable(labels);
          }

          @Override
          public boolean isTemporary() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 2));
          }

          @Override
          public void setTemporary(boolean temporary) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(temporary), 1, 2);
          }

          @Override
          public double getPartitionExpirationDays() {
            return myPartitionExpirationDays;
          }

          /**
           * This setter applies no range check, so any double, including a negative value, is
           * stored as given. The default is 0.0.
           */
          @Override
          public void setPartitionExpirationDays(double partitionExpirationDays) {
            checkFrozen();
            myPartitionExpirationDays = partitionExpirationDays;
          }

          @Override
          public boolean isRequirePartitionFilter() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1));
          }

          @Override
          public void setRequirePartitionFilter(boolean requirePartitionFilter) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(requirePartitionFilter), 0, 1);
          }

          @Nullable
          private String myKmsKeyName = null;
        }
      }
    }
  }
}
