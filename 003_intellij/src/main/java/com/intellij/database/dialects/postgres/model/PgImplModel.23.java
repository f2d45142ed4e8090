package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgres.model.properties.PgCheckOption;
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

final class PgImplModel extends BaseModel implements PgModel {
  /**
   * The factory casts the storage it receives to ModelTextStorage, so this meta model must only be
   * given ModelTextStorage instances, or a ClassCastException follows.
   */
  public static final BasicMetaModel<PgModel> META = new BasicMetaModel<>(Dbms.POSTGRES, LightRoot.META, PgModel.class, textStorage -> new PgImplModel(((ModelTextStorage)textStorage)));

  static final class LightRoot extends LightBaseRoot implements PgRoot {
    /**
     * Parallel to _DEFAULTS below: entry i there is the default for property i here. For example,
     * DBMS defaults to Dbms.POSTGRES and STARTUP_TIME to 0. Reordering one array without the other
     * pairs properties with the wrong defaults.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = {DATE_STYLE, DBMS, GRANTS, OUTDATED, SERVER_VERSION, STARTUP_TIME, TIME_ZONES};
    /**
     * Same length and order as _PROPERTIES. GRANTS starts from the grant controller's empty-grants
     * value, and TIME_ZONES starts from an empty map rather than null.
     */
    static final Object[] _DEFAULTS = {null, Dbms.POSTGRES, PgObjectGrantController.INSTANCE.getNoGrants(), Boolean.FALSE, null, Long.valueOf(0), Collections.emptyMap()};
    static final BasicMetaReference<PgRoot, ?>[] _REFERENCES = null;


    static final class LightDatabase extends LightBaseRegularElement implements PgDatabase {
      @NotNull
      private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);
      static final Object[] _DEFAULTS = {null, Boolean.FALSE, Boolean.FALSE, PgObjectGrantController.INSTANCE.getNoGrants(), Long.valueOf(0), ModelConsts.NO_NAME, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Long.valueOf(Long.MIN_VALUE), Boolean.FALSE, null, Collections.emptySet(), Boolean.FALSE, Long.MIN_VALUE};
      static final BasicMetaReference<PgDatabase, ?>[] _REFERENCES = {TABLESPACE_REF};
      
      static final class LightSchema extends LightBaseRegularElement implements PgSchema {
        @NotNull
        private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);
        static final Object[] _DEFAULTS = {null, Boolean.FALSE, Boolean.FALSE, PgObjectGrantController.INSTANCE.getNoGrants(), Long.valueOf(0), null, Integer.valueOf(0), ModelConsts.NO_NAME, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Long.valueOf(Long.MIN_VALUE), Boolean.FALSE, null, Long.valueOf(0), Boolean.FALSE};
        static final BasicMetaReference<PgSchema, ?>[] _REFERENCES = null;
        
        static final class LightView extends LightBaseRegularElement implements PgView {
          @NotNull
          private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);
          static final Object[] _DEFAULTS = {PgCheckOption.NONE, null, Collections.emptyList(), Boolean.FALSE, Boolean.FALSE, ModelConsts.NO_NAME, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Long.valueOf(Long.MIN_VALUE), Boolean.FALSE, null, Integer.valueOf(0), Long.valueOf(0), Boolean.FALSE};
          static final BasicMetaReference<PgView, ?>[] _REFERENCES = null;

          /**
           * Leaf element of the root, database, schema, view nesting. hasChildren is false and
           * both family lists are empty, so nothing can be attached under a view column.
           */
          static final class LightViewColumn extends LightBaseRegularElement implements PgViewColumn {

            @Override
            @NotNull
            public ObjectKind getKind() {
              ObjectKind kind = ObjectKind.COLUMN;
              if (kind == null) {
                $$$reportNull$$$0(0);
              }
              return kind;
            }

            @Nullable
            @Override
            public View getParent() {
              return null;
            }

            @Override
            @Nullable
            public ModPositioningNamingFamily<PgViewColumn> getParentFamily() {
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

            @NotNull
            @Override
            public List<ObjectKind> getFamilyKinds() {
              List list = Collections.emptyList();
              if (list == null) {
                $$$reportNull$$$0(1);
              }
              return list;
            }

            @NotNull
            @Override
            public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
              List list = Collections.emptyList();
              if (list == null) {
                $$$reportNull$$$0(2);
              }
              return list;
            }

            /**
             * Holds whatever setStoredHashCode last wrote; getStoredHashCode never computes a hash
             * itself and returns 0 until something stores one.
             */
            private int myHashCode;

            protected void setStoredHashCode(int value) {
              myHashCode = value;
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

            @NotNull
            @Override
            public String identity() {
              // The no-argument form always includes the surrogate part of the identity.
              String s = identity(true);
              if (s == null) {
                $$$reportNull$$$0(3);
              }
              return s;
            }

            @Override
            @NotNull
            public Iterable<? extends BasicElement> getPredecessors() {
              JBIterable predecessors = PgGeneratedModelUtil.getPredecessors((BasicElement)this);
              if (predecessors == null) {
                $$$reportNull$$$0(4);
              }
              return predecessors;
            }

            @Override
            @NotNull
            public boolean isElementSurrogate() {
              return PgGeneratedModelUtil.isElementSurrogate(this);
            }

            @NotNull
            public String calculateDisplayOrder() {
              String s = PgGeneratedModelUtil.calculateDisplayOrder((BasicArrangedElement)this);
              if (s == null) {
                $$$reportNull$$$0(5);
              }
              return s;
            }

            @NotNull
            public String identity(boolean includingSurrogate) {
              String s = PgGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
              if (s == null) {
                $$$reportNull$$$0(6);
              }
              return s;
            }

            @NotNull
            public String getDisplayName() {
              String displayName = PgGeneratedModelUtil.getDisplayName(this);
              if (displayName == null) {
                $$$reportNull$$$0(7);
              }
              return displayName;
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
            public void setComputed(boolean set) {
              PgGeneratedModelUtil.setComputed(this, set);
            }

            @Override
            public boolean isAutoCreated() {
              return PgGeneratedModelUtil.getAutoCreated(this);
            }

            // Packed flags, bits 4..0: NameSurrogate, NameScripted, NameQuoted, Outdated, NotNull
            private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2)| PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1));
            private short myPosition = 0;

            @Override
            public short getPosition() {
              return myPosition;
            }

            @Override
            public void setPosition(short value) {
              // Every setter calls checkFrozen before it writes. Keeping the check first means a
              // rejected call leaves the field unchanged.
              checkFrozen();
              myPosition = value;
            }

            @NotNull
            private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

            @NotNull
            @Override
            public String getName() {
              // The field is read once into a local, so the null check and the return see the same
              // value.
              String myName = this.myName;
              if (myName == null) {
                $$$reportNull$$$0(8);
              }
              return myName;
            }

            @Override
            public void setName(@NotNull String value) {
              // The null report throws, so a null name never gets past this point to checkFrozen
              // or the field.
              if (value == null) {
                $$$reportNull$$$0(9);
              }
              checkFrozen();
              // Stored names are passed through deduplicate, as with the initial value.
              this.myName = PgImplModel.deduplicate(value);
            }

            @Override
            public boolean isNameSurrogate() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
            }

            @Override
            public void setNameSurrogate(boolean value) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(value), 4, 16);
            }

            @Override
            public boolean isNameScripted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
            }

            @Override
            public void setNameScripted(boolean value) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(value), 3, 8);
            }

            @Override
            public boolean isNameQuoted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
            }

            @Override
            public void setNameQuoted(boolean value) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(value), 2, 4);
            }

            @Nullable
            private String myComment = null;

            @Override
            @Nullable
            public String getComment() {
              return myComment;
            }

            @Override
            public void setComment(@Nullable String value) {
              checkFrozen();
              // Unlike the name, a comment may be null; null is its default and is never exported.
              myComment = PgImplModel.deduplicateNullable(value);
            }

            @Override
            public boolean isOutdated() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 2));
            }

            @Override
            public void setOutdated(boolean value) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(value), 1, 2);
            }

            @NotNull
            private DataType myDataType = ModelConsts.NO_DATA_TYPE;

            @NotNull
            @Override
            public DataType getDataType() {
              DataType myDataType = this.myDataType;
              if (myDataType == null) {
                $$$reportNull$$$0(10);
              }
              return myDataType;
            }

            @Override
            public void setDataType(@NotNull DataType value) {
              if (value == null) {
                $$$reportNull$$$0(11);
              }
              checkFrozen();
              // The data type is stored as given, without deduplication.
              this.myDataType = (value);
            }

            @Override
            public boolean isNotNull() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1));
            }

            @Override
            public void setNotNull(boolean value) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(value), 0, 1);
            }

            private long myStateNumber = 0L;

            @Override
            public long getStateNumber() {
              return myStateNumber;
            }

            @Override
            public void setStateNumber(long value) {
              checkFrozen();
              myStateNumber = value;
            }

            public boolean hasChildren() {
              return false;
            }

            @Override
            public void exportProperties(@NotNull NameValueConsumer<String> _sink) {
              if (_sink == null) {
                $$$reportNull$$$0(12);
              }

              // A Position of 0 is not written, so it is indistinguishable from a column whose
              // position was never set.
              short _value_Position = getPosition();
              if (_value_Position != 0) {
                _sink.accept("Position", PropertyConverter.export(_value_Position));
              }

              String _value_Name = getName();
              // Compared with PgImplModel.eq against the NO_NAME placeholder, so a column that
              // still has the placeholder name exports no Name entry.
              if (_value_Name != null && !PgImplModel.eq(_value_Name, ModelConsts.NO_NAME)) {
                _sink.accept("Name", PropertyConverter.export(_value_Name));
              }

              boolean _value_NameSurrogate = isNameSurrogate();
              if (_value_NameSurrogate) {
                _sink.accept("NameSurrogate", PropertyConverter.export(_value_NameSurrogate));
              }

              boolean _value_NameScripted = isNameScripted();
              if (_value_NameScripted) {
                _sink.accept("NameScripted", PropertyConverter.export(_value_NameScripted));
              }

              boolean _value_NameQuoted = isNameQuoted();
              if (_value_NameQuoted) {
                _sink.accept("NameQuoted", PropertyConverter.export(_value_NameQuoted));
              }

              String _value_Comment = getComment();
              if (_value_Comment != null) {
                _sink.accept("Comment", PropertyConverter.export(_value_Comment));
              }

              boolean _value_Outdated = isOutdated();
              if (_value_Outdated) {
                _sink.accept("Outdated", PropertyConverter.export(_value_Outdated));
              }

              DataType _value_DataType = getDataType();
              if (_value_DataType != null && !PgImplModel.eq(_value_DataType, ModelConsts.NO_DATA_TYPE)) {
                _sink.accept("DataType", PropertyConverter.export(_value_DataType));
              }

              boolean _value_NotNull = isNotNull();
              if (_value_NotNull) {
                _sink.accept("NotNull", PropertyConverter.export(_value_NotNull));
              }

              long _value_StateNumber = getStateNumber();
              if (_value_StateNumber != 0) {
                _sink.accept("StateNumber", PropertyConverter.export(_value_StateNumber));
              }

            }

            @Override
            public void importProperties(@NotNull Map<String, String> _properties) {
              if (_properties == null) {
                $$$reportNull$$$0(13);
              }
              importProperties(this, _properties);
            }

            /**
             * Static so the meta object can use it as the import function for any PgViewColumn,
             * not just this class.
             */
            static void importProperties(@NotNull PgViewColumn _obj, @NotNull Map<String, String> _properties) {
              if (_obj == null) {
                $$$reportNull$$$0(14);
              }
              if (_properties == null) {
                $$$reportNull$$$0(15);
              }
              String _value_Position = _properties.get("Position");

              String _value_Name = _properties.get("Name");

              String _value_NameSurrogate = _properties.get("NameSurrogate");

              String _value_NameScripted = _properties.get("NameScripted");

              String _value_NameQuoted = _properties.get("NameQuoted");

              String _value_Comment = _properties.get("Comment");

              String _value_Outdated = _properties.get("Outdated");

              String _value_DataType = _properties.get("DataType");

              String _value_NotNull = _properties.get("NotNull");

              String _value_StateNumber = _properties.get("StateNumber");

              // Each fallback here must equal the matching _DEFAULTS entry and the value
              // exportProperties skips. If one differs, a round trip changes that property.
              _obj.setPosition(_value_Position != null ? PropertyConverter.importShort(_value_Position) : (short)0);
              // Setters run after all keys are read. On a frozen element, checkFrozen runs in the
              // first setter, before any property changes.
              _obj.setName(_value_Name != null ? PropertyConverter.importString(_value_Name) : ModelConsts.NO_NAME);
              _obj.setNameSurrogate(_value_NameSurrogate != null ? PropertyConverter.importBoolean(_value_NameSurrogate) : false);
              _obj.setNameScripted(_value_NameScripted != null ? PropertyConverter.importBoolean(_value_NameScripted) : false);
              _obj.setNameQuoted(_value_NameQuoted != null ? PropertyConverter.importBoolean(_value_NameQuoted) : false);
              _obj.setComment(_value_Comment != null ? PropertyConverter.importString(_value_Comment) : null);
              _obj.setOutdated(_value_Outdated != null ? PropertyConverter.importBoolean(_value_Outdated) : false);
              _obj.setDataType(_value_DataType != null ? PropertyConverter.importDataType(_value_DataType) : ModelConsts.NO_DATA_TYPE);
              _obj.setNotNull(_value_NotNull != null ? PropertyConverter.importBoolean(_value_NotNull) : false);
              _obj.setStateNumber(_value_StateNumber != null ? PropertyConverter.importLong(_value_StateNumber) : 0L);
            }

            /**
             * Listed alphabetically and parallel to _DEFAULTS: COMMENT pairs with null, DATA_TYPE
             * with NO_DATA_TYPE, NAME with NO_NAME, the five flags with FALSE, POSITION with short
             * 0 and STATE_NUMBER with long 0.
             */
            static final BasicMetaProperty<?>[] _PROPERTIES = {COMMENT, DATA_TYPE, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, NOT_NULL, OUTDATED, POSITION, STATE_NUMBER};
            /**
             * POSITION's default is a Short and STATE_NUMBER's is a Long, matching the field
             * types. A plain Integer 0 would not match those types.
             */
            static final Object[] _DEFAULTS = {null, ModelConsts.NO_DATA_TYPE, ModelConsts.NO_NAME, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Short.valueOf((short)0), Long.valueOf(0)};
            /**
             * The three shifted bits combine to 7, that is bits 0, 1 and 2 set.
             */
            static final long _INTERNAL = 1L << 1 | 1L << 0 | 1L << 2;
            static final BasicMetaReference<PgViewColumn, ?>[] _REFERENCES = null;

            /**
             * Ties together the constructor, the static import function and the parallel property,
             * reference and default arrays. The null references and null child array match a leaf
             * element with no references.
             */
            static BasicMetaObject<PgViewColumn> META = new BasicMetaObject(ObjectKind.COLUMN, PgViewColumn.class, LightViewColumn::new, LightViewColumn::importProperties, (BasicMetaProperty[])_PROPERTIES, (BasicMetaReference[])_REFERENCES, _DEFAULTS, _INTERNAL, (BasicMetaObject[])null);

            @NotNull
            @Override
            public BasicMetaObject<PgViewColumn> getMetaObject() {
              BasicMetaObject object = META;
              if (object == null) {
                $$$reportNull$$$0(16);
              }
              return object;
            }

            private static void $$$reportNull$$$0(int i) {
              // Indices 9 and 11 to 15 are the parameter checks and the rest are return-value
              // checks. The same list appears again where the exception is chosen, so both lists
              // must be kept in step when an index is added.
              boolean isArgument = i == 9 || i == 11 || i == 12 || i == 13 || i == 14 || i == 15;
              String template = isArgument
                                ? "Argument for @NotNull parameter '%s' of %s.%s must not be null"
                                : "@NotNull method %s.%s must not return null";
              // Parameter messages take three arguments (parameter name, class, method). Return
              // messages take two (class, method).
              Object[] args = new Object[isArgument ? 3 : 2];
              switch (i) {
                // For example, i = 11 gives "Argument for @NotNull parameter 'dataType' of
                // ...LightViewColumn.setDataType must not be null" as an IllegalArgumentException.
                case 9:
                  args[0] = "name";
                  break;
                case 11:
                  args[0] = "dataType";
                  break;
                case 12:
                  args[0] = "consumer";
                  break;
                case 13:
                case 15:
                  args[0] = "_properties";
                  break;
                case 14:
                  args[0] = "_obj";
                  break;
                // Return-value cases put the class path first. Index 0 falls through both
                // defaults, which gives this class and getKind.
                default:
                  args[0] = "com/intellij/database/dialects/postgres/model/PgImplModel$LightRoot$LightDatabase$LightSchema$LightView$LightViewColumn";
                  break;
              }
              switch (i) {
                case 1:
                  args[1] = "getFamilyKinds";
                  break;
                case 2:
                  args[1] = "getFamilies";
                  break;
                case 3:
                case 6:
                  args[1] = "identity";
                  break;
                case 4:
                  args[1] = "getPredecessors";
                  break;
                case 5:
                  args[1] = "calculateDisplayOrder";
                  break;
                case 7:
                  args[1] = "getDisplayName";
                  break;
                case 8:
                  args[1] = "getName";
                  break;
                case 9:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                  args[1] = "com/intellij/database/dialects/postgres/model/PgImplModel$LightRoot$LightDatabase$LightSchema$LightView$LightViewColumn";
                  break;
                case 10:
                  args[1] = "getDataType";
                  break;
                case 16:
                  args[1] = "getMetaObject";
                  break;
                default:
                  args[1] = "getKind";
                  break;
              }
              switch (i) {
                case 9:
                  args[2] = "setName";
                  break;
                case 11:
                  args[2] = "setDataType";
                  break;
                case 12:
                  args[2] = "exportProperties";
                  break;
                case 13:
                case 14:
                case 15:
                  args[2] = "importProperties";
                  break;
                // Return-value cases leave this slot unused, because their args array has only two
                // entries.
                default:
                  break;
              }
              String format = String.format(template, args);
              // A null argument becomes IllegalArgumentException; a null return becomes
              // IllegalStateException.
              RuntimeException ex = (i == 9 || i == 11 || i == 12 || i == 13 || i == 14 || i == 15) ? new IllegalArgumentException(format) : new IllegalStateException(format);
              throw ex;
            }
          }

          static final class LightRule extends LightRuleBase implements PgRule {
            /**
             * Borrows the import function from LightRuleBase and the property, reference and
             * default arrays as seen through LightRule. The class supplies only its own kind,
             * interface and constructor.
             */
            static BasicMetaObject<PgRule> META = new BasicMetaObject(ObjectKind.RULE, PgRule.class, LightRule::new, LightRuleBase::importProperties, (BasicMetaProperty[])LightRule._PROPERTIES, (BasicMetaReference[])LightRule._REFERENCES, LightRule._DEFAULTS, 4638L, (BasicMetaObject[])null);

            @NotNull
            @Override
            public BasicMetaObject<PgRule> getMetaObject() {
              BasicMetaObject object = META;
              if (object == null) {
                $$$reportNull$$$0(0);
              }
              return object;
            }

            /**
             * This class has only one check, getMetaObject's return, so the message is fixed and
             * the index is ignored.
             */
            private static void $$$reportNull$$$0(int i) {
              // @NotNull method %s.%s must not return null
              // 0: com/intellij/database/dialects/postgres/model/PgImplModel$LightRoot$LightDatabase$LightSchema$LightView$LightRule
              // 1: getMetaObject
              String format = String.format("@NotNull method %s.%s must not return null", "com/intellij/database/dialects/postgres/model/PgImplModel$LightRoot$LightDatabase$LightSchema$LightView$LightRule", "getMetaObject");
              throw new IllegalStateException(format);
            }
          }

        }
      }
    }
  }
}
