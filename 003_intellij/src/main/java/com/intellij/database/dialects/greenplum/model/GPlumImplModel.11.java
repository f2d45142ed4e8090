package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgDataTypeSubKind;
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
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GPlumImplModel extends BaseModel implements GPlumModel {
  /**
   * The factory casts the given storage to ModelTextStorage, so any other storage type fails with
   * a ClassCastException.
   */
  public static final BasicMetaModel<GPlumModel> META = new BasicMetaModel<>(Dbms.GREENPLUM, LightRoot.META, GPlumModel.class,
                                                                               (storage) -> new GPlumImplModel((ModelTextStorage) storage));

  static final class LightRoot extends BaseModel.LightBaseRoot implements GPlumRoot {

    /**
     * Root property list. _DEFAULTS is positional and must keep the same order: DBMS defaults to
     * Dbms.GREENPLUM and STARTUP_TIME to 0L.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = {LightRoot.DATE_STYLE, LightRoot.DBMS, LightRoot.GRANTS,
      LightRoot.OUTDATED, LightRoot.SERVER_VERSION, LightRoot.STARTUP_TIME, LightRoot.TIME_ZONES};
    static final Object[] _DEFAULTS = {null, Dbms.GREENPLUM, PgObjectGrantController.INSTANCE.getNoGrants(), false,
      null, 0L, Collections.emptyMap()};
    /**
     * Null because the root declares no reference properties, unlike LightDatabase with its
     * tablespace reference.
     */
    static final BasicMetaReference<GPlumRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements GPlumDatabase {

      @NotNull
      private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);
      static final Object[] _DEFAULTS = {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L,
        ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, Collections.emptySet(),
        false, Long.MIN_VALUE};
      static final BasicMetaReference<GPlumDatabase, ?>[] _REFERENCES = {LightDatabase.TABLESPACE_REF};

      static final class LightSchema extends BaseModel.LightBaseRegularElement implements GPlumSchema {

        @NotNull
        private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);
        static final Object[] _DEFAULTS = {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(),
          0L, null, 0, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, 0L, false};
        static final BasicMetaReference<GPlumSchema, ?>[] _REFERENCES = null;

        static final class LightDefType extends BaseModel.LightBaseRegularElement implements GPlumDefType {

          @NotNull
          private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);
          static final Object[] _DEFAULTS = {Long.MIN_VALUE, null, null, null, false, Collections.emptyList(),
            ModelConsts.NO_NAME, false, false, false, false, Long.MIN_VALUE, false, null, 0L,
            PgDataTypeSubKind.NONE};
          static final BasicMetaReference<GPlumDefType, ?>[] _REFERENCES = {LightDefType.BASE_TYPE_REF};

          static final class LightDefTypeAttribute extends BaseModel.LightBaseRegularElement
            implements GPlumDefTypeAttribute {
            /**
             * Holds a hash code supplied from outside through setStoredHashCode. Nothing in this
             * class computes it.
             */
            private int myHashCode;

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
            public ModPositioningNamingFamily<GPlumDefTypeAttribute> getParentFamily() {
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

            protected void setStoredHashCode(int hashCode) {
              myHashCode = hashCode;
            }

            public int getStoredHashCode() {
              return myHashCode;
            }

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
              // The no-argument identity includes the surrogate part.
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
            public boolean isNotNull() {
              return GPlumGeneratedModelUtil.isNotNull(this);
            }

            @Override
            public void setNotNull(boolean notNull) {
              GPlumGeneratedModelUtil.setNotNull(this, notNull);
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
            public boolean isAutoCreated() {
              return GPlumGeneratedModelUtil.getAutoCreated(this);
            }

            // Bits: 3 = name surrogate, 2 = name scripted, 1 = name quoted, 0 = outdated
            private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8)
                                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4)
                                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2)
                                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1));
            /**
             * Defaults to 0, the same value importProperties uses when Position is missing.
             */
            private short myPosition = 0;

            @Override
            public short getPosition() {
              return myPosition;
            }

            @Override
            public void setPosition(short position) {
              // The frozen check comes before the write, so a frozen attribute is never changed.
              checkFrozen();
              myPosition = position;
            }

            @NotNull
            private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);

            @Override
            @NotNull
            public String getName() {
              return myName;
            }

            @Override
            public void setName(@NotNull String name) {
              checkFrozen();
              // Stored through deduplicate, the same path used for the initial NO_NAME value, so
              // every name held here has gone through it.
              myName = GPlumImplModel.deduplicate(name);
            }

            @Override
            public boolean isNameSurrogate() {
              // Reads back only bit 3. If another boolean is ever packed here, it needs a free
              // shift and a mask equal to 1 shifted by that shift.
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
            }

            @Override
            public void setNameSurrogate(boolean nameSurrogate) {
              checkFrozen();
              // Shift 3 with mask 8 confines the update to one bit, and the other three flags in
              // _compact0 keep their values. Masks 8, 4, 2 and 1 are each 1 shifted by the bit
              // index, so surrogate plus outdated set together occupy 8 | 1 = 9.
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 3, 8);
            }

            @Override
            public boolean isNameScripted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
            }

            @Override
            public void setNameScripted(boolean nameScripted) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 2, 4);
            }

            @Override
            public boolean isNameQuoted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 2));
            }

            @Override
            public void setNameQuoted(boolean nameQuoted) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 1, 2);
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
              // Null passes through deduplicateNullable and stays a valid value, and export then
              // omits the Comment key.
              myComment = GPlumImplModel.deduplicateNullable(comment);
            }

            @Override
            public boolean isOutdated() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1));
            }

            @Override
            public void setOutdated(boolean outdated) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 0, 1);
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

            /**
             * Attributes are leaves: no families, no family kinds, and no child metas in META.
             */
            public boolean hasChildren() {
              return false;
            }

            /**
             * Writes only values that differ from their defaults, so a fresh attribute exports
             * nothing. The key strings must match those read in importProperties.
             */
            @Override
            public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
              short position = getPosition();
              // A position of 0 is never written, so an explicit 0 and an unset position look the
              // same after a round trip.
              if (position != 0) {
                consumer.accept("Position", PropertyConverter.export(position));
              }
              String name = getName();
              if (name != null && !GPlumImplModel.eq(name, ModelConsts.NO_NAME)) {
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
              if (dataType != null && !GPlumImplModel.eq(dataType, ModelConsts.NO_DATA_TYPE)) {
                consumer.accept("DataType", PropertyConverter.export(dataType));
              }
            }

            @Override
            public void importProperties(@NotNull Map<String, String> _properties) {
              importProperties(this, _properties);
            }

            /**
             * Static and typed to the interface so META can use it as the importer for any
             * GPlumDefTypeAttribute. Every setter runs even when its key is absent, so a partial
             * map resets the missing properties to their defaults rather than leaving them as they
             * were.
             */
            static void importProperties(@NotNull GPlumDefTypeAttribute _obj, @NotNull Map<String, String> _properties) {
              String position = _properties.get("Position");
              String name = _properties.get("Name");
              String nameSurrogate = _properties.get("NameSurrogate");
              String nameScripted = _properties.get("NameScripted");
              String nameQuoted = _properties.get("NameQuoted");
              String comment = _properties.get("Comment");
              String outdated = _properties.get("Outdated");
              String dataType = _properties.get("DataType");
              // Each setter calls checkFrozen first, so importing into a frozen attribute meets
              // the same check as a direct write.
              _obj.setPosition(position != null ? PropertyConverter.importShort(position) : (short)0);
              _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
              _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
              _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
              _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
              _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
              _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
              _obj.setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
            }

            /**
             * Properties are listed alphabetically, and _DEFAULTS below must keep the same order
             * and length: entry i is the default of property i, so COMMENT pairs with null and
             * POSITION with (short)0.
             */
            static final BasicMetaProperty<?>[] _PROPERTIES = {LightDefTypeAttribute.COMMENT,
              LightDefTypeAttribute.DATA_TYPE, LightDefTypeAttribute.NAME,
              LightDefTypeAttribute.NAME_QUOTED, LightDefTypeAttribute.NAME_SCRIPTED,
              LightDefTypeAttribute.NAME_SURROGATE, LightDefTypeAttribute.OUTDATED,
              LightDefTypeAttribute.POSITION};
            /**
             * These defaults must equal the fallbacks used in importProperties and the skip
             * conditions in exportProperties. Otherwise a value dropped on export would come back
             * different on import.
             */
            static final Object[] _DEFAULTS = {null, ModelConsts.NO_DATA_TYPE, ModelConsts.NO_NAME, false,
              false, false, false, (short)0};
            static final long _INTERNAL = 3L;
            static final BasicMetaReference<GPlumDefTypeAttribute, ?>[] _REFERENCES = null;
            /**
             * Ties the attribute kind to its factory, its importer and the index-aligned property
             * and default tables. The children argument is null, which matches hasChildren
             * returning false.
             */
            static BasicMetaObject<GPlumDefTypeAttribute> META = new BasicMetaObject<>(
              ObjectKind.OBJECT_ATTRIBUTE, GPlumDefTypeAttribute.class, LightDefTypeAttribute::new,
              LightDefTypeAttribute::importProperties, _PROPERTIES, _REFERENCES, _DEFAULTS, _INTERNAL,
              (BasicMetaObject<?>[])null);

            @Override
            @NotNull
            public BasicMetaObject<GPlumDefTypeAttribute> getMetaObject() {
              return META;
            }
          }
        }
      }
    }
  }
}
