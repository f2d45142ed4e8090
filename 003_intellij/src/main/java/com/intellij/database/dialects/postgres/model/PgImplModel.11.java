package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgres.model.properties.PgDataTypeSubCategory;
import com.intellij.database.dialects.postgresbase.model.properties.PgDataTypeSubKind;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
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

final class PgImplModel extends BaseModel implements PgModel {
  @NotNull
  public static final BasicMetaModel<PgModel> META =
    new BasicMetaModel<>(Dbms.POSTGRES, LightRoot.META, PgModel.class, PgImplModel::new);

  //<editor-fold description="Data Object: LightRoot">
  static final class LightRoot extends BaseModel.LightBaseRoot implements PgRoot {
    /**
     * Each root property pairs by index with the value at the same position in _DEFAULTS, e.g.
     * DBMS with Dbms.POSTGRES and STARTUP_TIME with 0L.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = {
      DATE_STYLE, DBMS, GRANTS, OUTDATED, SERVER_VERSION, STARTUP_TIME, TIME_ZONES
    };
    static final Object[] _DEFAULTS = {
      null, Dbms.POSTGRES, PgObjectGrantController.INSTANCE.getNoGrants(), false, null, 0L, Collections.emptyMap()
    };
    static final BasicMetaReference<PgRoot, ?>[] _REFERENCES = null;

    //<editor-fold description="Data Object: LightDatabase">
    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements PgDatabase {
      @NotNull
      private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);
      /**
       * Positional defaults for the database's properties; each entry must stay aligned with its
       * property's index.
       */
      static final Object[] _DEFAULTS = {
        null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, Collections.emptySet(), false, Long.MIN_VALUE
      };
      static final BasicMetaReference<PgDatabase, ?>[] _REFERENCES = {
        TABLESPACE_REF
      };

      //<editor-fold description="Data Object: LightSchema">
      static final class LightSchema extends BaseModel.LightBaseRegularElement implements PgSchema {
        @NotNull
        private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);
        /**
         * Positional defaults for the schema's properties; each entry must stay aligned with its
         * property's index.
         */
        static final Object[] _DEFAULTS = {
          null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, null, 0, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, 0L, false
        };
        static final BasicMetaReference<PgSchema, ?>[] _REFERENCES = null;

        //<editor-fold description="Data Object: LightDefType">
        static final class LightDefType extends BaseModel.LightBaseRegularElement implements PgDefType {
          @NotNull
          private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);
          /**
           * Positional defaults for the type's properties; each entry must stay aligned with its
           * property's index.
           */
          static final Object[] _DEFAULTS = {
            Long.MIN_VALUE, null, null, null, false, Collections.emptyList(), ModelConsts.NO_NAME, false, false, false, false, Long.MIN_VALUE, false, null, 0L, PgDataTypeSubCategory.NONE, PgDataTypeSubKind.NONE
          };
          static final BasicMetaReference<PgDefType, ?>[] _REFERENCES = {
            BASE_TYPE_REF
          };

          //<editor-fold description="Data Object: LightDefTypeAttribute">
          static final class LightDefTypeAttribute extends BaseModel.LightBaseRegularElement implements PgDefTypeAttribute {
            /**
             * Order matters: each property is paired by index with the entry at the same position
             * in _DEFAULTS, so both arrays must hold eight entries in the same order.
             */
            static final BasicMetaProperty<?>[] _PROPERTIES = {
              COMMENT, DATA_TYPE, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, OUTDATED, POSITION
            };
            /**
             * Positional defaults for _PROPERTIES, e.g. index 1 (DATA_TYPE) is NO_DATA_TYPE and
             * index 7 (POSITION) is (short)0. They must agree with the field initializers and with
             * the fallbacks in importProperties.
             */
            static final Object[] _DEFAULTS = {
              null, ModelConsts.NO_DATA_TYPE, ModelConsts.NO_NAME, false, false, false, false, (short)0
            };
            static final long _INTERNAL = 3L;
            static final BasicMetaReference<PgDefTypeAttribute, ?>[] _REFERENCES = null;

            @Override
            @NotNull
            public ObjectKind getKind() {
              return ObjectKind.OBJECT_ATTRIBUTE;
            }

            @Override
            @Nullable
            public DefType getParent() {
              return null;
            }

            @Override
            @Nullable
            public ModPositioningNamingFamily<PgDefTypeAttribute> getParentFamily() {
              return null;
            }

            @Override
            public BasicDatabase getDatabase() {
              return null;
            }

            @Override
            public PgSchema getSchema() {
              return null;
            }

            @Override
            @NotNull
            public List<ObjectKind> getFamilyKinds() {
              return Collections.emptyList();
            }

            @Override
            @NotNull
            public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
              return Collections.emptyList();
            }

            /**
             * Holds a hash value assigned from outside through setStoredHashCode; nothing in this
             * class computes it.
             */
            private int myHashCode;
            protected void setStoredHashCode(int hc) {
              myHashCode = hc;
            }
            public int getStoredHashCode() {
              return myHashCode;
            }

            @Override
            @Nullable
            public String getRealName() {
              return PgGeneratedModelUtil.getRealName(this);
            }

            @Override
            @Nullable
            public String getNaturalName() {
              return PgGeneratedModelUtil.getNaturalName(this);
            }

            @Override
            @NotNull
            public String identity() {
              // The no-argument form always asks for the full identity.
              return identity(true);
            }

            @NotNull
            @Override
            public Iterable<? extends BasicElement> getPredecessors() {
              return PgGeneratedModelUtil.getPredecessors((BasicElement)this);
            }

            @Override
            public boolean isElementSurrogate() {
              return PgGeneratedModelUtil.isElementSurrogate(this);
            }

            @NotNull
            public String calculateDisplayOrder() {
              return PgGeneratedModelUtil.calculateDisplayOrder((BasicArrangedElement)this);
            }

            @NotNull
            public String identity(boolean full) {
              return PgGeneratedModelUtil.identity((BasicElement)this, full);
            }

            @NotNull
            public String getDisplayName() {
              return PgGeneratedModelUtil.getDisplayName(this);
            }

            @Override
            public boolean isNotNull() {
              return PgGeneratedModelUtil.isNotNull(this);
            }

            @Override
            public void setNotNull(boolean value) {
              PgGeneratedModelUtil.setNotNull(this, value);
            }

            @Override
            @Nullable
            public String getDefaultExpression() {
              return PgGeneratedModelUtil.getDefaultExpression(this);
            }

            @Override
            public void setDefaultExpression(@Nullable String value) {
              PgGeneratedModelUtil.setDefaultExpression(this, value);
            }

            @Override
            public boolean isAutoCreated() {
              return PgGeneratedModelUtil.getAutoCreated(this);
            }

            /**
             * Packs four boolean flags into one byte, one bit each: NameSurrogate uses index 3
             * with mask 8, NameScripted index 2 with mask 4, NameQuoted index 1 with mask 2,
             * Outdated index 0 with mask 1. The masks 8, 4, 2 and 1 never overlap, so the flags
             * are independent. All four start false to match their entries in _DEFAULTS.
             */
            private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1));
            private short myPosition = (short)0;
            @Override
            public short getPosition() {
              return myPosition;
            }
            @Override
            public void setPosition(short value) {
              // The frozen check runs before the write, so a rejected call leaves the position
              // unchanged.
              checkFrozen();
              myPosition = value;
            }

            @NotNull
            private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);
            @NotNull
            @Override
            public String getName() {
              return myName;
            }
            @Override
            public void setName(@NotNull String value) {
              checkFrozen();
              // Names are stored through deduplicate, so equal names can share one instance; the
              // initial NO_NAME value goes through the same path.
              myName = PgImplModel.deduplicate(value);
            }
            @Override
            public boolean isNameSurrogate() {
              // Reads bit 3 (mask 8) of _compact0.
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
            }
            @Override
            public void setNameSurrogate(boolean value) {
              checkFrozen();
              // Replaces only bit 3 and keeps the other three flags; the result is narrowed back
              // to byte because every mask fits in the low four bits.
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(value), 3, 8);
            }
            @Override
            public boolean isNameScripted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
            }
            @Override
            public void setNameScripted(boolean value) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(value), 2, 4);
            }
            @Override
            public boolean isNameQuoted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 2));
            }
            @Override
            public void setNameQuoted(boolean value) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(value), 1, 2);
            }

            @Nullable
            private String myComment = null;
            @Nullable
            @Override
            public String getComment() {
              return myComment;
            }
            @Override
            public void setComment(@Nullable String value) {
              checkFrozen();
              // The comment may be null, hence the nullable variant of deduplicate.
              myComment = PgImplModel.deduplicateNullable(value);
            }

            @Override
            public boolean isOutdated() {
              // Reads bit 0 (mask 1) of _compact0.
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1));
            }
            @Override
            public void setOutdated(boolean value) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(value), 0, 1);
            }

            @NotNull
            private DataType myDataType = ModelConsts.NO_DATA_TYPE;
            @NotNull
            @Override
            public DataType getDataType() {
              return myDataType;
            }
            @Override
            public void setDataType(@NotNull DataType value) {
              checkFrozen();
              myDataType = value;
            }

            /**
             * An attribute is a leaf, consistent with the empty family lists returned above.
             */
            public boolean hasChildren() {
              return false;
            }

            /**
             * Only values that differ from their defaults are emitted, so a freshly created
             * attribute exports nothing. importProperties restores every missing key to its
             * default, so export followed by import reproduces the same state.
             */
            @Override
            public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
              short myPosition = getPosition();
              // Position 0 is the default and is skipped, so an attribute at position 0
              // round-trips through the missing-key fallback.
              if (myPosition != 0) {
                consumer.accept("Position", PropertyConverter.export(((short)myPosition)));
              }
              String myName = getName();
              // NO_NAME counts as unset and is not exported, matching the import fallback for a
              // missing "Name" key.
              if (myName != null && !PgImplModel.eq(myName, ModelConsts.NO_NAME)) {
                consumer.accept("Name", PropertyConverter.export(myName));
              }
              boolean myNameSurrogate = isNameSurrogate();
              if (myNameSurrogate) {
                consumer.accept("NameSurrogate", PropertyConverter.export(((boolean)myNameSurrogate)));
              }
              boolean myNameScripted = isNameScripted();
              if (myNameScripted) {
                consumer.accept("NameScripted", PropertyConverter.export(((boolean)myNameScripted)));
              }
              boolean myNameQuoted = isNameQuoted();
              if (myNameQuoted) {
                consumer.accept("NameQuoted", PropertyConverter.export(((boolean)myNameQuoted)));
              }
              String myComment = getComment();
              if (myComment != null) {
                consumer.accept("Comment", PropertyConverter.export(myComment));
              }
              boolean myOutdated = isOutdated();
              if (myOutdated) {
                consumer.accept("Outdated", PropertyConverter.export(((boolean)myOutdated)));
              }
              DataType myDataType = getDataType();
              // NO_DATA_TYPE counts as unset, matching the import fallback for a missing
              // "DataType" key.
              if (myDataType != null && !PgImplModel.eq(myDataType, ModelConsts.NO_DATA_TYPE)) {
                consumer.accept("DataType", PropertyConverter.export(myDataType));
              }
            }

            @Override
            public void importProperties(@NotNull Map<String, String> _properties) {
              importProperties(this, _properties);
            }

            /**
             * Every property is set, not just those present in the map. A key missing from the map
             * resets that property to its default instead of keeping the object's previous value.
             * Static and typed on the interface so META can use it as the importer for any
             * PgDefTypeAttribute.
             */
            static void importProperties(@NotNull PgDefTypeAttribute _obj, @NotNull Map<String, String> _properties) {
              final String _position = _properties.get("Position");
              final String _name = _properties.get("Name");
              final String _nameSurrogate = _properties.get("NameSurrogate");
              final String _nameScripted = _properties.get("NameScripted");
              final String _nameQuoted = _properties.get("NameQuoted");
              final String _comment = _properties.get("Comment");
              final String _outdated = _properties.get("Outdated");
              final String _dataType = _properties.get("DataType");
              // Each setter calls checkFrozen, so importing into a frozen object fails on the
              // first property set.
              _obj.setPosition(_position != null ? PropertyConverter.importShort(_position) : ((short)0));
              _obj.setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
              _obj.setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
              _obj.setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
              _obj.setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
              _obj.setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
              _obj.setOutdated(_outdated != null ? PropertyConverter.importBoolean(_outdated) : false);
              _obj.setDataType(_dataType != null ? PropertyConverter.importDataType(_dataType) : ModelConsts.NO_DATA_TYPE);
            }

            /**
             * The raw casts adapt the typed arrays to BasicMetaObject's constructor. The same
             * _PROPERTIES, _DEFAULTS and importer used above describe this kind to the meta model.
             */
            static BasicMetaObject<PgDefTypeAttribute> META =
              new BasicMetaObject(ObjectKind.OBJECT_ATTRIBUTE, PgDefTypeAttribute.class, LightDefTypeAttribute::new, LightDefTypeAttribute::importProperties, (BasicMetaProperty[])_PROPERTIES, (BasicMetaReference[])_REFERENCES, _DEFAULTS, _INTERNAL, (BasicMetaObject[])null);
            @Override
            @NotNull
            public BasicMetaObject<PgDefTypeAttribute> getMetaObject() {
              return META;
            }
          }
          //</editor-fold>
        }
        //</editor-fold>
      }
      //</editor-fold>
    }
    //</editor-fold>
  }
  //</editor-fold>
}
