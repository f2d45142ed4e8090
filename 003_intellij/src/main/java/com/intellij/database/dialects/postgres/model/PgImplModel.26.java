package com.intellij.database.dialects.postgres.model;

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
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {
  /**
   * The factory casts the given storage to ModelTextStorage, so any other storage type fails with
   * a ClassCastException.
   */
  public static final BasicMetaModel<PgModel> META = new BasicMetaModel<>(
    Dbms.POSTGRES,
    LightRoot.META,
    PgModel.class,
    textStorage -> new PgImplModel((ModelTextStorage)textStorage)
  );

  static final class LightRoot extends LightBaseRoot implements PgRoot {
    /**
     * Paired by index with _DEFAULTS below, so DATE_STYLE is null, DBMS is Dbms.POSTGRES, GRANTS
     * has no grants, OUTDATED is false, SERVER_VERSION is null, STARTUP_TIME is 0L and TIME_ZONES
     * is an empty map. Both arrays hold seven entries and must keep the same order.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty[]{LightRoot.DATE_STYLE, LightRoot.DBMS, LightRoot.GRANTS, LightRoot.OUTDATED, LightRoot.SERVER_VERSION, LightRoot.STARTUP_TIME, LightRoot.TIME_ZONES};

    static final Object[] _DEFAULTS = new Object[]{null, Dbms.POSTGRES, PgObjectGrantController.INSTANCE.getNoGrants(), false, null, 0L, Collections.emptyMap()};

    static final BasicMetaReference<PgRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends LightBaseRegularElement implements PgDatabase {
      @NotNull
      private String myName = deduplicate(ModelConsts.NO_NAME);

      static final Object[] _DEFAULTS = new Object[]{null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, Collections.emptySet(), false, Long.MIN_VALUE};

      static final BasicMetaReference<PgDatabase, ?>[] _REFERENCES = new BasicMetaReference[]{LightDatabase.TABLESPACE_REF};

      static final class LightSchema extends LightBaseRegularElement implements PgSchema {
        @NotNull
        private String myName = deduplicate(ModelConsts.NO_NAME);

        static final Object[] _DEFAULTS = new Object[]{null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, null, 0, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, 0L, false};

        static final BasicMetaReference<PgSchema, ?>[] _REFERENCES = null;

        static final class LightMatView extends LightBaseRegularElement implements PgMatView {
          @NotNull
          private String myName = deduplicate(ModelConsts.NO_NAME);

          static final Object[] _DEFAULTS = new Object[]{null, Collections.emptyList(), false, false, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, Collections.emptyList(), false, null, 0, 0L, false, Long.MIN_VALUE};

          static final BasicMetaReference<PgMatView, ?>[] _REFERENCES = new BasicMetaReference[]{LightMatView.TABLESPACE_REF};

          static final class LightMatViewColumn extends LightBaseRegularElement implements PgMatViewColumn {
            private int myHashCode;

            @Override
            @NotNull
            public ObjectKind getKind() {
              return ObjectKind.COLUMN;
            }

            @Override
            @Nullable
            public MatView getParent() {
              return null;
            }

            @Nullable
            @Override
            public ModPositioningNamingFamily<PgMatViewColumn> getParentFamily() {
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
             * The stored hash is a plain field outside the property set. It is neither exported
             * nor imported.
             */
            protected void setStoredHashCode(int hashCode) {
              myHashCode = hashCode;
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
              // The no-argument form includes the surrogate part of the identity.
              return identity(true);
            }

            @Override
            @NotNull
            public Iterable<? extends BasicElement> getPredecessors() {
              return PgGeneratedModelUtil.getPredecessors((BasicElement)this);
            }

            @Override
            @NotNull
            public boolean isElementSurrogate() {
              return PgGeneratedModelUtil.isElementSurrogate(this);
            }

            @NotNull
            public String calculateDisplayOrder() {
              return PgGeneratedModelUtil.calculateDisplayOrder((BasicArrangedElement)this);
            }

            @NotNull
            public String identity(boolean includingSurrogate) {
              return PgGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
            }

            @NotNull
            public String getDisplayName() {
              return PgGeneratedModelUtil.getDisplayName(this);
            }

            @Override
            @Nullable
            public String getDefaultExpression() {
              return PgGeneratedModelUtil.getDefaultExpression(this);
            }

            @Override
            public void setDefaultExpression(@Nullable String defaultExpression) {
              PgGeneratedModelUtil.setDefaultExpression(this, defaultExpression);
            }

            @Override
            public boolean isComputed() {
              return PgGeneratedModelUtil.isComputed(this);
            }

            @Override
            public void setComputed(boolean computed) {
              PgGeneratedModelUtil.setComputed(this, computed);
            }

            @Override
            public boolean isAutoCreated() {
              return PgGeneratedModelUtil.getAutoCreated(this);
            }

            //
            // Generated property position
            //

            // Boolean flags packed into bits: name surrogate, name scripted, name quoted, outdated, not null
            private byte _compact0 = (byte)(0 | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 0x10)
                                       | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 0x8)
                                       | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 0x4)
                                       | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 0x2)
                                       | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 0x1)
                                       | 0);

            private short myPosition = (short)0;

            @Override
            public short getPosition() {
              return myPosition;
            }

            @Override
            public void setPosition(short position) {
              // Like every setter here, this one calls checkFrozen before changing the field.
              checkFrozen();
              myPosition = position;
            }


            //
            // Generated property name
            //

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
              // Every stored name passes through deduplicate, just as the initial NO_NAME does.
              myName = deduplicate(name);
            }

            //
            // Generated property name.surrogate
            //

            @Override
            public boolean isNameSurrogate() {
                  // _compact0 packs five flags into one byte. Bit 4 (0x10) is name surrogate, bit
                  // 3 (0x8) name scripted, bit 2 (0x4) name quoted, bit 1 (0x2) outdated and bit 0
                  // (0x1) not null. A getter and its setter must use the same shift and mask. All
                  // flags start false, so the byte starts at 0.
                  return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 0x10));
            }

            @Override
            public void setNameSurrogate(boolean nameSurrogate) {
              checkFrozen();
              // Only bit 4 is rewritten; the other four flags in the byte keep their values.
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 4, 0x10);
            }

            //
            // Generated property name.scripted
            //

            @Override
            public boolean isNameScripted() {
                  return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 0x8));
            }

            @Override
            public void setNameScripted(boolean nameScripted) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 3, 0x8);
            }

            //
            // Generated property name.quoted
            //

            @Override
            public boolean isNameQuoted() {
                  return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 0x4));
            }

            @Override
            public void setNameQuoted(boolean nameQuoted) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 2, 0x4);
            }

            //
            // Generated property comment
            //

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
              // The nullable variant keeps a null comment null, and a null comment is left out of
              // the export.
              myComment = deduplicateNullable(comment);
            }

            //
            // Generated property outdated
            //

            @Override
            public boolean isOutdated() {
                  return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 0x2));
            }

            @Override
            public void setOutdated(boolean outdated) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 1, 0x2);
            }

            //
            // Generated property data_type
            //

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

            //
            // Generated property not_null
            //

            @Override
            public boolean isNotNull() {
                  return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 0x1));
            }

            @Override
            public void setNotNull(boolean notNull) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(notNull), 0, 0x1);
            }

            //
            // Generated property stateNumber
            //

            private long myStateNumber = 0L;

            @Override
            public long getStateNumber() {
              return myStateNumber;
            }

            @Override
            public void setStateNumber(long stateNumber) {
              checkFrozen();
              myStateNumber = stateNumber;
            }

            /**
             * A column has no families, so it never has children.
             */
            public boolean hasChildren() {
              return false;
            }

            /**
             * Only values that differ from the defaults are written. A column at position 0, with
             * no comment and state number 0, emits no Position, Comment or StateNumber entry. Keep
             * each test here in step with _DEFAULTS and with the fallbacks in importProperties.
             */
            @Override
            public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
              //
              // Generated property position
              //
              short position = getPosition();
              if (position != 0) {
                consumer.accept("Position", PropertyConverter.export(position));
              }

              //
              // Generated property name
              //
              String name = getName();
              // NO_NAME marks an unset name. A column that still carries it exports no Name entry,
              // and a later import puts NO_NAME back.
              if (name != null && !PgImplModel.eq(name, ModelConsts.NO_NAME)) {
                consumer.accept("Name", PropertyConverter.export(name));
              }

              //
              // Generated property name.surrogate
              //
              boolean nameSurrogate = isNameSurrogate();
              if (nameSurrogate) {
                consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
              }

              //
              // Generated property name.scripted
              //
              boolean nameScripted = isNameScripted();
              if (nameScripted) {
                consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
              }

              //
              // Generated property name.quoted
              //
              boolean nameQuoted = isNameQuoted();
              if (nameQuoted) {
                consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
              }

              //
              // Generated property comment
              //
              String comment = getComment();
              if (comment != null) {
                consumer.accept("Comment", PropertyConverter.export(comment));
              }

              //
              // Generated property outdated
              //
              boolean outdated = isOutdated();
              if (outdated) {
                consumer.accept("Outdated", PropertyConverter.export(outdated));
              }

              //
              // Generated property data_type
              //
              DataType dataType = getDataType();
              // NO_DATA_TYPE plays the same unset role for the data type and is likewise left out
              // of the export.
              if (dataType != null && !PgImplModel.eq(dataType, ModelConsts.NO_DATA_TYPE)) {
                consumer.accept("DataType", PropertyConverter.export(dataType));
              }

              //
              // Generated property not_null
              //
              boolean notNull = isNotNull();
              if (notNull) {
                consumer.accept("NotNull", PropertyConverter.export(notNull));
              }

              //
              // Generated property stateNumber
              //
              long stateNumber = getStateNumber();
              if (stateNumber != 0L) {
                consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
              }
            }

            @Override
            public void importProperties(@NotNull final Map<String, String> _properties) {
              // This delegates to the static form, which META also uses, so the same import logic
              // works on any PgMatViewColumn and not only on this class.
              importProperties(this, _properties);
            }

            /**
             * Every property is reset here. A key missing from the map sets the same default that
             * exportProperties leaves out, so importing replaces the element's whole state instead
             * of merging into it, and an export followed by an import gives back the same values.
             * All keys are read before any setter runs, and every setter calls checkFrozen first.
             */
            static void importProperties(@NotNull PgMatViewColumn _obj, @NotNull final Map<String, String> _properties) {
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


              // A missing Position falls back to 0, and exportProperties never writes 0, so the
              // two sides agree.
              _obj.setPosition(position != null ? PropertyConverter.importShort(position) : 0);

              _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);

              _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);

              _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);

              _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);

              _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);

              _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);

              _obj.setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);

              _obj.setNotNull(notNull != null ? PropertyConverter.importBoolean(notNull) : false);

              // The int fallback 0 widens to the long default, which matches the 0L test in
              // exportProperties.
              _obj.setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0);
            }

            //
            // Property information
            //
            static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty[]{COMMENT, DATA_TYPE, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, NOT_NULL, OUTDATED, POSITION, STATE_NUMBER};

            //
            // Default property values
            //
            static final Object[] _DEFAULTS = new Object[]{null, ModelConsts.NO_DATA_TYPE, ModelConsts.NO_NAME, false, false, false, false, false, (short)0, 0L};

            static final long _INTERNAL = 7L;

            static final BasicMetaReference<PgMatViewColumn, ?>[] _REFERENCES = null;

            /**
             * _DEFAULTS pairs with _PROPERTIES by index: COMMENT is null, DATA_TYPE is
             * NO_DATA_TYPE, NAME is NO_NAME, the five flags are false, POSITION is (short)0 and
             * STATE_NUMBER is 0L. Reordering one array without the other gives properties the
             * wrong defaults.
             */
            static BasicMetaObject<PgMatViewColumn> META = new BasicMetaObject<PgMatViewColumn>(
              ObjectKind.COLUMN,
              PgMatViewColumn.class,
              LightMatViewColumn::new,
              LightMatViewColumn::importProperties,
              _PROPERTIES,
              _REFERENCES,
              _DEFAULTS,
              _INTERNAL,
              (BasicMetaObject[])null
            );

            @Override
            @NotNull
            public BasicMetaObject<PgMatViewColumn> getMetaObject() {
              return META;
            }

          }

          static final class LightIndex extends LightIndexBase implements PgIndex {
            /**
             * The importer is LightIndexBase's static importProperties rather than one declared in
             * this class.
             */
            static BasicMetaObject<PgIndex> META = new BasicMetaObject<PgIndex>(
              ObjectKind.INDEX,
              PgIndex.class,
              LightIndex::new,
              LightIndexBase::importProperties,
              _PROPERTIES,
              _REFERENCES,
              _DEFAULTS,
              594020L,
              (BasicMetaObject[])null
            );

            @Override
            @NotNull
            public BasicMetaObject<PgIndex> getMetaObject() {
              return META;
            }
          }
        }
      }
    }
  }
}
