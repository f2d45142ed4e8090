package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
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
import com.intellij.util.containers.JBIterable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GPlumImplModel extends BaseModel implements GPlumModel {
  /**
   * The factory casts its argument to ModelTextStorage, so this model can only be created from
   * that storage type.
   */
  public static final BasicMetaModel<GPlumModel> META = new BasicMetaModel<>(
    Dbms.GREENPLUM,
    LightRoot.META,
    GPlumModel.class,
    textStorage -> new GPlumImplModel((ModelTextStorage)textStorage)
  );

  static final class LightRoot extends LightBaseRoot implements GPlumRoot {
    static final BasicMetaProperty<?>[] _PROPERTIES = {
      LightRoot.DATE_STYLE,
      LightRoot.DBMS,
      LightRoot.GRANTS,
      LightRoot.OUTDATED,
      LightRoot.SERVER_VERSION,
      LightRoot.STARTUP_TIME,
      LightRoot.TIME_ZONES
    };

    /**
     * Each entry is the default for the property at the same index in _PROPERTIES, so the two
     * arrays must keep the same length and order. For example, index 1 pairs DBMS with
     * Dbms.GREENPLUM and index 6 pairs TIME_ZONES with an empty map.
     */
    static final Object[] _DEFAULTS = {
      null,
      Dbms.GREENPLUM,
      PgObjectGrantController.INSTANCE.getNoGrants(),
      false,
      null,
      0L,
      Collections.emptyMap()
    };

    /**
     * Null here means the root declares no references. Compare LightDatabase, which lists
     * TABLESPACE_REF.
     */
    static final BasicMetaReference<GPlumRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends LightBaseRegularElement implements GPlumDatabase {
      @NotNull
      private String myName = deduplicate(ModelConsts.NO_NAME);

      /**
       * Positional defaults for the database properties. Adding or reordering a property means
       * editing this array at the same index.
       */
      static final Object[] _DEFAULTS = {
        null,
        false,
        false,
        PgObjectGrantController.INSTANCE.getNoGrants(),
        0L,
        ModelConsts.NO_NAME,
        false,
        false,
        false,
        Long.MIN_VALUE,
        false,
        null,
        Collections.emptySet(),
        false,
        Long.MIN_VALUE
      };

      static final BasicMetaReference<GPlumDatabase, ?>[] _REFERENCES = {
        LightDatabase.TABLESPACE_REF
      };

      static final class LightSchema extends LightBaseRegularElement implements GPlumSchema {
        @NotNull
        private String myName = deduplicate(ModelConsts.NO_NAME);

        /**
         * Positional defaults for the schema properties, which follow the same index rule as the
         * other _DEFAULTS arrays.
         */
        static final Object[] _DEFAULTS = {
          null,
          false,
          false,
          PgObjectGrantController.INSTANCE.getNoGrants(),
          0L,
          null,
          0,
          ModelConsts.NO_NAME,
          false,
          false,
          false,
          Long.MIN_VALUE,
          false,
          null,
          0L,
          false
        };

        static final BasicMetaReference<GPlumSchema, ?>[] _REFERENCES = null;

        static final class LightView extends LightBaseRegularElement implements GPlumView {
          @NotNull
          private String myName = deduplicate(ModelConsts.NO_NAME);

          /**
           * Positional defaults for the view properties. The empty list is the default for a
           * list-valued property.
           */
          static final Object[] _DEFAULTS = {
            null,
            Collections.emptyList(),
            false,
            false,
            ModelConsts.NO_NAME,
            false,
            false,
            false,
            Long.MIN_VALUE,
            false,
            null,
            0,
            0L,
            false
          };

          static final BasicMetaReference<GPlumView, ?>[] _REFERENCES = null;

          static final class LightViewColumn extends LightBaseRegularElement implements GPlumViewColumn {
            // FIELDS AND CONSTRUCTOR >>>
            private int myHashCode;

            // <<< FIELDS AND CONSTRUCTOR

            // MODELS >>>
            @Override
            @NotNull
            public ObjectKind getKind() {
              // Must match the kind given to META below.
              return ObjectKind.COLUMN;
            }

            // <<< MODELS

            // GROUPS >>>
            @Override
            @Nullable
            public View getParent() {
              // This column reports no parent, database or schema, and the group methods below
              // return empty lists. Callers walking upward from it get null rather than a
              // containing view.
              return null;
            }

            @Override
            @Nullable
            public ModPositioningNamingFamily<GPlumViewColumn> getParentFamily() {
              return null;
            }

            @Override
            public BasicDatabase getDatabase() {
              return null;
            }

            @Override
            public GPlumSchema getSchema() {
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

            // <<< GROUPS

            // HASHING >>>
            protected void setStoredHashCode(int hashCode) {
              // The hash code is only stored and returned here and is never computed from the
              // properties. Whoever sets it decides when it becomes stale.
              myHashCode = hashCode;
            }

            public int getStoredHashCode() {
              return myHashCode;
            }
            // <<< HASHING

            @Override
            @Nullable
            public String getRealName() {
              return GPlumGeneratedModelUtil.getRealName(this);
            }

            @Override
            @Nullable
            public String getNaturalName() {
              return GPlumGeneratedModelUtil.getNaturalName(this);
            }

            @Override
            @NotNull
            public String identity() {
              // The no-argument form always includes surrogate names in the identity.
              return identity(true);
            }

            @Override
            @NotNull
            public Iterable<? extends BasicElement> getPredecessors() {
              return GPlumGeneratedModelUtil.getPredecessors((BasicElement)this);
            }

            @Override
            @NotNull
            public boolean isElementSurrogate() {
              return GPlumGeneratedModelUtil.isElementSurrogate(this);
            }

            @NotNull
            public String calculateDisplayOrder() {
              return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicArrangedElement)this);
            }

            @NotNull
            public String identity(boolean includingSurrogate) {
              return GPlumGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
            }

            @NotNull
            public String getDisplayName() {
              return GPlumGeneratedModelUtil.getDisplayName(this);
            }

            @Override
            @Nullable
            public String getDefaultExpression() {
              return GPlumGeneratedModelUtil.getDefaultExpression(this);
            }

            @Override
            public void setDefaultExpression(@Nullable String defaultExpression) {
              GPlumGeneratedModelUtil.setDefaultExpression(this, defaultExpression);
            }

            @Override
            public boolean isComputed() {
              return GPlumGeneratedModelUtil.isComputed(this);
            }

            @Override
            public void setComputed(boolean computed) {
              GPlumGeneratedModelUtil.setComputed(this, computed);
            }

            @Override
            public boolean isAutoCreated() {
              return GPlumGeneratedModelUtil.getAutoCreated(this);
            }

            // BASIC PROPERTIES >>>
            // Bit flags: NameSurrogate (bit 4), NameScripted (3), NameQuoted (2), Outdated (1), NotNull (0)
            private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 0x10) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 0x8) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 0x4) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 0x2) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 0x1));

            private short myPosition = 0;

            @Override
            public short getPosition() {
              return myPosition;
            }

            @Override
            public void setPosition(short position) {
              // The frozen check runs before the assignment, so a rejected write leaves the field
              // unchanged. Every setter in this class keeps that order.
              checkFrozen();
              myPosition = position;
            }

            @NotNull
            private String myName = deduplicate(ModelConsts.NO_NAME);

            @Override
            @NotNull
            public String getName() {
              return myName;
            }

            @Override
            public void setName(@NotNull String name) {
              checkFrozen();
              // Stored names always pass through deduplicate, as the initial NO_NAME does in the
              // field initializer.
              myName = deduplicate(name);
            }

            @Override
            public boolean isNameSurrogate() {
              // The shift and the mask must name the same bit, with mask equal to 1 << shift. Here
              // bit 4 goes with 0x10, and a mismatch would read a neighbouring flag.
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 0x10));
            }

            @Override
            public void setNameSurrogate(boolean nameSurrogate) {
              checkFrozen();
              // Only the bit under 0x10 changes, and the other four flags in _compact0 are kept.
              // The highest mask is 0x10, so the narrowing cast to byte loses nothing.
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 4, 0x10);
            }

            @Override
            public boolean isNameScripted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 0x8));
            }

            @Override
            public void setNameScripted(boolean nameScripted) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 3, 0x8);
            }

            @Override
            public boolean isNameQuoted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 0x4));
            }

            @Override
            public void setNameQuoted(boolean nameQuoted) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 2, 0x4);
            }

            @Nullable
            private String myComment = null;

            @Override
            @Nullable
            public String getComment() {
              return myComment;
            }

            @Override
            public void setComment(@Nullable String comment) {
              checkFrozen();
              // A null comment is kept as null. Export skips only null, so an empty comment is
              // still written.
              myComment = deduplicateNullable(comment);
            }

            @Override
            public boolean isOutdated() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 0x2));
            }

            @Override
            public void setOutdated(boolean outdated) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 1, 0x2);
            }

            @NotNull
            private DataType myDataType = ModelConsts.NO_DATA_TYPE;

            @Override
            @NotNull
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
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 0x1));
            }

            @Override
            public void setNotNull(boolean notNull) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(notNull), 0, 0x1);
            }

            private long myStateNumber = 0;

            @Override
            public long getStateNumber() {
              return myStateNumber;
            }

            @Override
            public void setStateNumber(long stateNumber) {
              checkFrozen();
              myStateNumber = stateNumber;
            }
            // <<< BASIC PROPERTIES

            // SINGLE CHILDREN >>>
            public boolean hasChildren() {
              // Always false, consistent with getFamilies and getFamilyKinds returning empty
              // lists.
              return false;
            }

            // <<< SINGLE CHILDREN

            // EXPORT-IMPORT >>>
            @Override
            public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
              // Export writes a property only when it differs from its default, and import
              // restores the same default for an absent key. These checks must stay in step with
              // _DEFAULTS and the fallbacks in importProperties, or a round trip changes values.
              // For example, position 0 is not written, and it reads back as (short)0.
              short position = getPosition();
              if (position != 0) {
                consumer.accept("Position", PropertyConverter.export(position));
              }

              String name = getName();
              // NO_NAME is the default and is never exported. An absent Name imports back as
              // NO_NAME.
              if (name != null && !eq(name, ModelConsts.NO_NAME)) {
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

              String comment = getComment();
              if (comment != null) {
                consumer.accept("Comment", PropertyConverter.export(comment));
              }

              boolean outdated = isOutdated();
              if (outdated) {
                consumer.accept("Outdated", PropertyConverter.export(outdated));
              }

              DataType dataType = getDataType();
              // NO_DATA_TYPE is the default and is never exported. An absent DataType imports back
              // as NO_DATA_TYPE.
              if (dataType != null && !eq(dataType, ModelConsts.NO_DATA_TYPE)) {
                consumer.accept("DataType", PropertyConverter.export(dataType));
              }

              boolean notNull = isNotNull();
              if (notNull) {
                consumer.accept("NotNull", PropertyConverter.export(notNull));
              }

              long stateNumber = getStateNumber();
              // A state number of 0 is the default and is not exported. Negative values are still
              // written.
              if (stateNumber != 0) {
                consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
              }
            }

            @Override
            public void importProperties(@NotNull Map<String, String> _properties) {
              // Delegates to the static form, which META also uses as the import function.
              importProperties(this, _properties);
            }

            /**
             * Every property is assigned, including ones missing from the map. A missing key
             * resets the value to its default instead of keeping the current one, so import
             * replaces state rather than merging into it. Because each setter calls checkFrozen, a
             * frozen object rejects the import.
             */
            static void importProperties(@NotNull GPlumViewColumn _obj, @NotNull Map<String, String> _properties) {
              String position = _properties.get("Position");
              String name = _properties.get("Name");
              String nameSurrogate = _properties.get("NameSurrogate");
              String nameScripted = _properties.get("NameScripted");
              String nameQuoted = _properties.get("NameQuoted");
              String comment = _properties.get("Comment");
              String outdated = _properties.get("Outdated");
              String dataType = _properties.get("DataType");
              String notNull = _properties.get("NotNull");
              String stateNumber = _properties.get("StateNumber");

              // Each fallback equals the default in _DEFAULTS and the field initializer, so an
              // empty map yields a freshly constructed column.
              _obj.setPosition(position != null ? PropertyConverter.importShort(position) : (short)0);
              _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
              _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
              _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
              _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
              _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
              _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
              _obj.setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
              _obj.setNotNull(notNull != null ? PropertyConverter.importBoolean(notNull) : false);
              _obj.setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
            }
            // <<< EXPORT-IMPORT

            // META OBJECT >>>
            static final BasicMetaProperty<?>[] _PROPERTIES = {
              LightViewColumn.COMMENT,
              LightViewColumn.DATA_TYPE,
              LightViewColumn.NAME,
              LightViewColumn.NAME_QUOTED,
              LightViewColumn.NAME_SCRIPTED,
              LightViewColumn.NAME_SURROGATE,
              LightViewColumn.NOT_NULL,
              LightViewColumn.OUTDATED,
              LightViewColumn.POSITION,
              LightViewColumn.STATE_NUMBER
            };

            /**
             * Positional defaults matching _PROPERTIES above, which is sorted by name: COMMENT is
             * null, DATA_TYPE is NO_DATA_TYPE, NAME is NO_NAME, the five flags from NAME_QUOTED to
             * OUTDATED are false, POSITION is (short)0 and STATE_NUMBER is 0L. They are the same
             * values that _compact0, the field initializers and importProperties start from.
             */
            static final Object[] _DEFAULTS = {
              null,
              ModelConsts.NO_DATA_TYPE,
              ModelConsts.NO_NAME,
              false,
              false,
              false,
              false,
              false,
              (short)0,
              0L
            };

            static final long _INTERNAL = 7L;

            static final BasicMetaReference<GPlumViewColumn, ?>[] _REFERENCES = null;

            @NotNull
            @Override
            public BasicMetaObject<GPlumViewColumn> getMetaObject() {
              return META;
            }

            /**
             * Ties the kind, the constructor, the static importProperties and the positional
             * property, default and reference arrays into one descriptor. The kind must match
             * getKind, which is COLUMN.
             */
            static BasicMetaObject<GPlumViewColumn> META = new BasicMetaObject<>(
              ObjectKind.COLUMN,
              GPlumViewColumn.class,
              LightViewColumn::new,
              LightViewColumn::importProperties,
              _PROPERTIES,
              _REFERENCES,
              _DEFAULTS,
              _INTERNAL,
              null
            );
            // <<< META OBJECT
          }

          static final class LightRule extends LightRuleBase implements GPlumRule {

            @NotNull
            @Override
            public BasicMetaObject<GPlumRule> getMetaObject() {
              return META;
            }

            /**
             * Import for rules is LightRuleBase's importProperties, so rule property parsing lives
             * in that base class and not here.
             */
            static BasicMetaObject<GPlumRule> META = new BasicMetaObject<>(
              ObjectKind.RULE,
              GPlumRule.class,
              LightRule::new,
              LightRuleBase::importProperties,
              _PROPERTIES,
              _REFERENCES,
              _DEFAULTS,
              4638L,
              null
            );
          }
        }
      }
    }
  }
}
