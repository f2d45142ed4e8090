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

@SuppressWarnings({"unchecked", "rawtypes", "StringEquality", "unused", "UnnecessaryLocalVariable"})
final class BigQueryImplModel extends BaseModel implements BigQueryModel {
  // Root meta model for the BIGQUERY dialect. It builds new models with this class's constructor
  // and uses LightRoot.META as the root's meta object.
  public static final BasicMetaModel<BigQueryModel> META = new BasicMetaModel<BigQueryModel>(Dbms.BIGQUERY, LightRoot.META, BigQueryModel.class, BigQueryImplModel::new);

  static final class LightRoot extends BaseModel.LightBaseRoot implements BigQueryRoot {
    /**
     * Matched by index with _DEFAULTS: DBMS defaults to BIGQUERY, OUTDATED to false, and
     * SERVER_VERSION to null.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = {DBMS, OUTDATED, SERVER_VERSION};
    static final Object[] _DEFAULTS = {Dbms.BIGQUERY, false, null};
    static final BasicMetaReference<BigQueryRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements BigQueryDatabase {

      @NotNull
      private String myName = BigQueryImplModel.deduplicate(ModelConsts.NO_NAME);

      /**
       * Matched by index with _DEFAULTS below, so CURRENT defaults to false and NAME to NO_NAME.
       */
      static final BasicMetaProperty<?>[] _PROPERTIES = {CURRENT, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, OUTDATED, SUBSTITUTED};
      static final Object[] _DEFAULTS = {false, ModelConsts.NO_NAME, false, false, false, false, false};
      static final BasicMetaReference<BigQueryDatabase, ?>[] _REFERENCES = null;

      static final class LightSchema extends BaseModel.LightBaseRegularElement implements BigQuerySchema {

        @NotNull
        private String myName = BigQueryImplModel.deduplicate(ModelConsts.NO_NAME);

        static final Object[] _DEFAULTS = {false, null, ModelConsts.NO_NAME, false, false, false, false, false};
        static final BasicMetaReference<BigQuerySchema, ?>[] _REFERENCES = null;

        static final class LightMatView extends BaseModel.LightBaseRegularElement implements BigQueryMatView {

          @NotNull
          private String myName = BigQueryImplModel.deduplicate(ModelConsts.NO_NAME);

          static final class LightMatViewColumn extends BaseModel.LightBaseRegularElement implements BigQueryMatViewColumn {

            @Override
            @NotNull
            public ObjectKind getKind() {
              return ObjectKind.COLUMN;
            }

            /**
             * This class always returns null for its parent, database and schema, and empty lists
             * for families. Code that holds a LightMatViewColumn cannot walk up the tree through
             * these methods.
             */
            @Override
            @Nullable
            public MatView getParent() {
              return null;
            }

            @Override
            @Nullable
            public ModPositioningNamingFamily<BigQueryMatViewColumn> getParentFamily() {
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
              return Collections.emptyList();
            }

            @Override
            @NotNull
            public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
              return Collections.emptyList();
            }

            /**
             * This value is only what was last passed to setStoredHashCode. None of the setters
             * change it, so renaming or editing properties does not refresh it.
             */
            private int myHashCode;
            protected void setStoredHashCode(int hashCode) {
              myHashCode = hashCode;
            }
            public int getStoredHashCode() {
              return myHashCode;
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
              // The no-argument identity always includes the surrogate part; call identity(false)
              // to leave it out.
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
            @Nullable
            public String getComment() {
              return BigQueryGeneratedModelUtil.getComment(this);
            }

            @Override
            public void setComment(@Nullable String comment) {
              BigQueryGeneratedModelUtil.setComment(this, comment);
            }

            @Override
            @Nullable
            public String getDefaultExpression() {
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

            // Boolean flags packed into one byte: NameSurrogate, NameScripted, NameQuoted, Outdated, AutoCreated, NotNull
            private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1));
            /**
             * Six boolean flags share _compact0, one bit each: NameSurrogate uses shift 5 and mask
             * 32, down to NotNull with shift 0 and mask 1. Each getter and setter must keep its
             * own shift and mask pair; a new flag needs an unused pair, such as shift 6 and mask
             * 64, and must still fit the byte cast.
             */
            private short myPosition = (short)(0);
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
            private String myName = BigQueryImplModel.deduplicate(ModelConsts.NO_NAME);
            @Override
            @NotNull
            public String getName() {
              return myName;
            }
            @Override
            public void setName(@NotNull String name) {
              checkFrozen();
              myName = BigQueryImplModel.deduplicate(name);
            }
            /**
             * Reads only the mask-32 bit of _compact0. The setter below rewrites that same bit and
             * leaves the other five flags unchanged.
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
            public boolean isOutdated() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
            }
            @Override
            public void setOutdated(boolean outdated) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 2, 4);
            }
            @Override
            public boolean isAutoCreated() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 2));
            }
            @Override
            public void setAutoCreated(boolean autoCreated) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(autoCreated), 1, 2);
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
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1));
            }
            @Override
            public void setNotNull(boolean notNull) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(notNull), 0, 1);
            }

            public boolean hasChildren() {
              return false;
            }

            /**
             * Writes only values that differ from their defaults: position 0, NO_NAME,
             * NO_DATA_TYPE and false flags are left out. importProperties restores exactly those
             * defaults for missing keys, so a round trip gives the same state. The key strings
             * here and in importProperties must stay identical.
             */
            @Override
            public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
              short position = getPosition();
              if (position != 0) consumer.accept("Position", PropertyConverter.export(position));
              String name = getName();
              // A name equal to NO_NAME counts as the default and is not exported.
              if (name != null && !BigQueryImplModel.eq(name, ModelConsts.NO_NAME)) consumer.accept("Name", PropertyConverter.export(name));
              boolean nameSurrogate = isNameSurrogate();
              if (nameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
              boolean nameScripted = isNameScripted();
              if (nameScripted) consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
              boolean nameQuoted = isNameQuoted();
              if (nameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
              boolean outdated = isOutdated();
              if (outdated) consumer.accept("Outdated", PropertyConverter.export(outdated));
              boolean autoCreated = isAutoCreated();
              if (autoCreated) consumer.accept("AutoCreated", PropertyConverter.export(autoCreated));
              DataType dataType = getDataType();
              // NO_DATA_TYPE is compared with eq and left out like the other defaults.
              if (dataType != null && !BigQueryImplModel.eq(dataType, ModelConsts.NO_DATA_TYPE)) consumer.accept("DataType", PropertyConverter.export(dataType));
              boolean notNull = isNotNull();
              if (notNull) consumer.accept("NotNull", PropertyConverter.export(notNull));
            }

            @Override
            public void importProperties(@NotNull Map<String, String> _properties) {
              importProperties(this, _properties);
            }

            /**
             * All keys are read before any setter runs. A key that is absent resets its property
             * to the default instead of keeping the current value, so importing a partial map
             * clears the other properties. Each setter runs checkFrozen first, so importing is
             * held to the same frozen check as a direct set.
             */
            static void importProperties(@NotNull BigQueryMatViewColumn _obj, @NotNull Map<String, String> _properties) {
              String position = _properties.get("Position");
              String name = _properties.get("Name");
              String nameSurrogate = _properties.get("NameSurrogate");
              String nameScripted = _properties.get("NameScripted");
              String nameQuoted = _properties.get("NameQuoted");
              String outdated = _properties.get("Outdated");
              String autoCreated = _properties.get("AutoCreated");
              String dataType = _properties.get("DataType");
              String notNull = _properties.get("NotNull");
              _obj.setPosition(position != null ? PropertyConverter.importShort(position) : (short)0);
              // A missing Name falls back to NO_NAME, and setName passes it through deduplicate.
              _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
              _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
              _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
              _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
              _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
              _obj.setAutoCreated(autoCreated != null ? PropertyConverter.importBoolean(autoCreated) : false);
              _obj.setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
              _obj.setNotNull(notNull != null ? PropertyConverter.importBoolean(notNull) : false);
            }

            static final long _INTERNAL = 3L;
            /**
             * This array and _DEFAULTS are matched by index, in the same alphabetical order:
             * AUTO_CREATED pairs with false, DATA_TYPE with NO_DATA_TYPE, and POSITION with
             * (short)0. A new property goes in at the same index in both arrays, with a default
             * that matches what exportProperties omits.
             */
            static final BasicMetaProperty<?>[] _PROPERTIES = {AUTO_CREATED, DATA_TYPE, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, NOT_NULL, OUTDATED, POSITION};
            /**
             * POSITION's default is boxed as a Short, not an Integer, to match the short field.
             */
            static final Object[] _DEFAULTS = {false, ModelConsts.NO_DATA_TYPE, ModelConsts.NO_NAME, false, false, false, false, false, (short)0};
            static final BasicMetaReference<BigQueryMatViewColumn, ?>[] _REFERENCES = null;
            static BasicMetaObject<BigQueryMatViewColumn> META = new BasicMetaObject(ObjectKind.COLUMN, BigQueryMatViewColumn.class, LightMatViewColumn::new, LightMatViewColumn::importProperties, _PROPERTIES, _REFERENCES, _DEFAULTS, _INTERNAL, (BasicMetaObject[])null);
            @Override
            @NotNull
            public BasicMetaObject<BigQueryMatViewColumn> getMetaObject() {
              return META;
            }
          }
          static final long _INTERNAL = 5L;
          static final BasicMetaProperty<?>[] _PROPERTIES = {COMMENT, ENABLE_REFRESH, EXPIRATION_TIMESTAMP, FRIENDLY_NAME, LABELS, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, OUTDATED, REFRESH_INTERVAL_MINUTES, SOURCE_TEXT_LENGTH};
          /**
           * Matched by index with _PROPERTIES above. REFRESH_INTERVAL_MINUTES defaults to the
           * double 0.0 and SOURCE_TEXT_LENGTH to the int 0, so each boxed default keeps its
           * property's numeric type.
           */
          static final Object[] _DEFAULTS = {null, false, null, null, null, ModelConsts.NO_NAME, false, false, false, false, 0.0, 0};
          static final BasicMetaReference<BigQueryMatView, ?>[] _REFERENCES = null;
          /**
           * Lists the column meta object as this view's only child kind. The column's own META
           * passes null here and its hasChildren always returns false, so columns are leaves.
           */
          static BasicMetaObject<BigQueryMatView> META = new BasicMetaObject(ObjectKind.MAT_VIEW, BigQueryMatView.class, LightMatView::new, LightMatView::importProperties, _PROPERTIES, _REFERENCES, _DEFAULTS, _INTERNAL, new BasicMetaObject[]{LightMatViewColumn.META});
          @Override
          @NotNull
          public BasicMetaObject<BigQueryMatView> getMetaObject() {
            return META;
          }
        }
      }
    }
  }
}
