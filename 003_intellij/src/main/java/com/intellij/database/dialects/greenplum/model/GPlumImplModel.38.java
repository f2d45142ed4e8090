package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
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
   * The factory builds a fresh GPlumImplModel over the given text storage. LightRoot.META
   * describes the root element of that model.
   */
  public static final BasicMetaModel<GPlumModel> META = new BasicMetaModel<>(Dbms.GREENPLUM
      , LightRoot.META
      , GPlumModel.class
      , (textStorage) -> new GPlumImplModel(textStorage)
  );

  static final class LightRoot extends BaseModel.LightBaseRoot implements GPlumRoot {
    private int myHashCode;

    /**
     * Alphabetical, and paired index by index with _DEFAULTS below.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = {
      DATE_STYLE
      , DBMS
      , GRANTS
      , OUTDATED
      , SERVER_VERSION
      , STARTUP_TIME
      , TIME_ZONES
    };
    /**
     * Same order as _PROPERTIES: DATE_STYLE null, DBMS GREENPLUM, GRANTS none, OUTDATED false,
     * SERVER_VERSION null, STARTUP_TIME 0, TIME_ZONES empty.
     */
    static final Object[] _DEFAULTS = {
      null
      , Dbms.GREENPLUM
      , PgObjectGrantController.INSTANCE.getNoGrants()
      , false
      , null
      , 0L
      , Collections.emptyMap()
    };
    /**
     * The root declares no references, whereas the database kind has one (TABLESPACE_REF).
     */
    static final BasicMetaReference<GPlumRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements GPlumDatabase {
      private int myHashCode;

      /**
       * Starts as the deduplicated unnamed marker, so a new element is never without a name.
       */
      private @NotNull String myName = deduplicate(ModelConsts.NO_NAME);

      /**
       * Positional defaults for the database kind. They must line up one-to-one with that kind's
       * property list, in the same order.
       */
      static final Object[] _DEFAULTS = {
        null
        , false
        , false
        , PgObjectGrantController.INSTANCE.getNoGrants()
        , 0L
        , ModelConsts.NO_NAME
        , false
        , false
        , false
        , Long.MIN_VALUE
        , false
        , null
        , Collections.emptySet()
        , false
        , Long.MIN_VALUE
      };
      static final BasicMetaReference<GPlumDatabase, ?>[] _REFERENCES = new BasicMetaReference[]{
        TABLESPACE_REF
      };

      static final class LightSchema extends BaseModel.LightBaseRegularElement implements GPlumSchema {
        private int myHashCode;

        private @NotNull String myName = deduplicate(ModelConsts.NO_NAME);

        /**
         * Positional defaults for the schema kind, paired in order with its property list. The
         * Long.MIN_VALUE entry follows the same "no object id" convention used by collations.
         */
        static final Object[] _DEFAULTS = {
          null
          , false
          , false
          , PgObjectGrantController.INSTANCE.getNoGrants()
          , 0L
          , null
          , 0
          , ModelConsts.NO_NAME
          , false
          , false
          , false
          , Long.MIN_VALUE
          , false
          , null
          , 0L
          , false
        };
        static final BasicMetaReference<GPlumSchema, ?>[] _REFERENCES = null;

        static final class LightCollation extends BaseModel.LightBaseRegularElement implements GPlumCollation {
          private int myHashCode;

          /**
           * This is only a cache slot. The stored value is whatever the caller supplies, and it is
           * not computed here.
           */
          protected void setStoredHashCode(int value) {
            myHashCode = value;
          }

          public int getStoredHashCode() {
            return myHashCode;
          }

          /**
           * Properties are listed in alphabetical order, not in field or export order. _DEFAULTS
           * is indexed the same way, so a new property has to be inserted at its sorted position
           * in both arrays.
           */
          static final BasicMetaProperty<?>[] _PROPERTIES = {
            C_TYPE
            , COLLATE
            , COMMENT
            , FACELESS
            , NAME
            , NAME_QUOTED
            , NAME_SCRIPTED
            , NAME_SURROGATE
            , OBJECT_ID
            , OUTDATED
            , OWNER
            , STATE_NUMBER
          };
          /**
           * Positional: entry i is the default for _PROPERTIES[i], so both arrays must keep the
           * same length and order. Each value must also match the skip test in exportProperties
           * and the fallback in importProperties. Otherwise an element that has been exported and
           * imported again will not equal the one it came from.
           */
          static final Object[] _DEFAULTS = {
            null
            , null
            , null
            , false
            , ModelConsts.NO_NAME
            , false
            , false
            , false
            , Long.MIN_VALUE
            , false
            , null
            , 0L
          };
          /**
           * Kept equal to the value passed to META below. Change both together.
           */
          static final long _INTERNAL = 269L;
          static final BasicMetaReference<GPlumCollation, ?>[] _REFERENCES = null;

          @Override
          public @NotNull BasicMetaObject<GPlumCollation> getMetaObject() {
            return META;
          }

          /**
           * The constructor reference and the static importProperties let the meta object create
           * and fill a LightCollation without an existing instance. _PROPERTIES and _DEFAULTS must
           * be initialized before this field, which their earlier declaration order ensures.
           */
          static BasicMetaObject<GPlumCollation> META = new BasicMetaObject<GPlumCollation>(
              ObjectKind.COLLATION
              , GPlumCollation.class
              , LightCollation::new
              , LightCollation::importProperties
              , _PROPERTIES
              , _REFERENCES
              , _DEFAULTS
              , 269L
              , null);

          /**
           * Five boolean properties share this one byte, one bit each: bit 4 (0x10) NameSurrogate,
           * bit 3 (0x8) NameScripted, bit 2 (0x4) NameQuoted, bit 1 (0x2) Outdated, bit 0 (0x1)
           * Faceless. Every getter and setter must pass the same shift and mask as its entry here,
           * or flags will overwrite or read each other's bit. All five start as false.
           */
          private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 0x10) |
              PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 0x8) |
              PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 0x4) |
              PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 0x2) |
              PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 0x1));

          //region OBJECT_ID
          private long myObjectId = Long.MIN_VALUE;

          @Override
          public long getObjectId() {
            return myObjectId;
          }

          @Override
          public void setObjectId(long objectId) {
            // checkFrozen runs before the assignment, so a rejected call leaves the field
            // unchanged. Every setter in this class follows the same order.
            checkFrozen();
            myObjectId = objectId;
          }
          //endregion

          //region NAME
          private @NotNull String myName = deduplicate(ModelConsts.NO_NAME);

          @Override
          public @NotNull String getName() {
            return myName;
          }

          @Override
          public void setName(@NotNull String name) {
            checkFrozen();
            // Names are passed through deduplicate, so equal name strings can share a single
            // instance.
            myName = deduplicate(name);
          }
          //endregion

          //region NAME_SURROGATE
          @Override
          public boolean isNameSurrogate() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 0x10));
          }

          @Override
          public void setNameSurrogate(boolean nameSurrogate) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 4, 0x10);
          }
          //endregion

          //region NAME_SCRIPTED
          @Override
          public boolean isNameScripted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 0x8));
          }

          @Override
          public void setNameScripted(boolean nameScripted) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 3, 0x8);
          }
          //endregion

          //region NAME_QUOTED
          @Override
          public boolean isNameQuoted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 0x4));
          }

          @Override
          public void setNameQuoted(boolean nameQuoted) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 2, 0x4);
          }
          //endregion

          //region COMMENT
          private @Nullable String myComment = null;

          @Override
          public @Nullable String getComment() {
            return myComment;
          }

          @Override
          public void setComment(@Nullable String comment) {
            checkFrozen();
            // Nullable properties use the null-tolerant variant, and null stays null.
            myComment = deduplicateNullable(comment);
          }
          //endregion

          //region OUTDATED
          @Override
          public boolean isOutdated() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 0x2));
          }

          @Override
          public void setOutdated(boolean outdated) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 1, 0x2);
          }
          //endregion

          //region STATE_NUMBER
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
          //endregion

          //region OWNER
          private @Nullable String myOwner = null;

          @Override
          public @Nullable String getOwner() {
            return myOwner;
          }

          @Override
          public void setOwner(@Nullable String owner) {
            checkFrozen();
            myOwner = deduplicateNullable(owner);
          }
          //endregion

          //region FACELESS
          @Override
          public boolean isFaceless() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 0x1));
          }

          @Override
          public void setFaceless(boolean faceless) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(faceless), 0, 0x1);
          }
          //endregion

          //region COLLATE
          private @Nullable String myCollate = null;

          @Override
          public @Nullable String getCollate() {
            return myCollate;
          }

          @Override
          public void setCollate(@Nullable String collate) {
            checkFrozen();
            myCollate = deduplicateNullable(collate);
          }
          //endregion

          //region C_TYPE
          private @Nullable String myCType = null;

          @Override
          public @Nullable String getCType() {
            return myCType;
          }

          @Override
          public void setCType(@Nullable String cType) {
            checkFrozen();
            myCType = deduplicateNullable(cType);
          }
          //endregion

          @Override
          public @NotNull ObjectKind getKind() {
            return ObjectKind.COLLATION;
          }

          /**
           * This light element keeps no link to its enclosing schema or database. Parent, parent
           * family, database and schema are always null here.
           */
          @Override
          public @Nullable Schema getParent() {
            return null;
          }

          @Override
          public @Nullable ModNamingIdentifyingFamily<GPlumCollation> getParentFamily() {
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

          /**
           * No child families, which is consistent with hasChildren returning false.
           */
          @Override
          public @NotNull List<ObjectKind> getFamilyKinds() {
            return Collections.emptyList();
          }

          @Override
          public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
            return Collections.emptyList();
          }

          @Override
          public @Nullable String getRealName() {
            return GPlumGeneratedModelUtil.getRealName(this);
          }

          @Override
          public @Nullable String getNaturalName() {
            return GPlumGeneratedModelUtil.getNaturalName(this);
          }

          @Override
          public @NotNull String identity() {
            // The default identity includes the surrogate part. Call identity(false) to leave it
            // out.
            return identity(true);
          }

          @Override
          public @NotNull Iterable<? extends BasicElement> getPredecessors() {
            return GPlumGeneratedModelUtil.getPredecessors((BasicElement)this);
          }

          @Override
          @NotNull
          public boolean isElementSurrogate() {
            return GPlumGeneratedModelUtil.isElementSurrogate(this);
          }

          public @NotNull String calculateDisplayOrder() {
            return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
          }

          public @NotNull String identity(boolean includingSurrogate) {
            return GPlumGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
          }

          public @NotNull String getDisplayName() {
            return GPlumGeneratedModelUtil.getDisplayName(this);
          }

          @Override
          public boolean isAutoCreated() {
            return GPlumGeneratedModelUtil.getAutoCreated(this);
          }

          public boolean hasChildren() {
            return false;
          }

          /**
           * Only values that differ from _DEFAULTS are written, so an untouched element exports
           * nothing. importProperties restores the omitted keys from the same defaults.
           */
          @Override
          public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
            {
              long _val = getObjectId();
              // This is the same sentinel that importProperties substitutes for a missing
              // "ObjectId". Export and import have to agree on it.
              if (_val != Long.MIN_VALUE) {
                consumer.accept("ObjectId", PropertyConverter.export(_val));
              }
            }
            {
              String _val = getName();
              // NO_NAME is the unnamed default, so it is left out just like the other defaults.
              if (_val != null && !eq(_val, ModelConsts.NO_NAME)) {
                consumer.accept("Name", PropertyConverter.export(_val));
              }
            }
            {
              boolean _val = isNameSurrogate();
              if (_val) {
                consumer.accept("NameSurrogate", PropertyConverter.export(_val));
              }
            }
            {
              boolean _val = isNameScripted();
              if (_val) {
                consumer.accept("NameScripted", PropertyConverter.export(_val));
              }
            }
            {
              boolean _val = isNameQuoted();
              if (_val) {
                consumer.accept("NameQuoted", PropertyConverter.export(_val));
              }
            }
            {
              String _val = getComment();
              if (_val != null) {
                consumer.accept("Comment", PropertyConverter.export(_val));
              }
            }
            {
              boolean _val = isOutdated();
              if (_val) {
                consumer.accept("Outdated", PropertyConverter.export(_val));
              }
            }
            {
              long _val = getStateNumber();
              if (_val != 0L) {
                consumer.accept("StateNumber", PropertyConverter.export(_val));
              }
            }
            {
              String _val = getOwner();
              if (_val != null) {
                consumer.accept("Owner", PropertyConverter.export(_val));
              }
            }
            {
              boolean _val = isFaceless();
              if (_val) {
                consumer.accept("Faceless", PropertyConverter.export(_val));
              }
            }
            {
              String _val = getCollate();
              if (_val != null) {
                consumer.accept("Collate", PropertyConverter.export(_val));
              }
            }
            {
              String _val = getCType();
              if (_val != null) {
                consumer.accept("CType", PropertyConverter.export(_val));
              }
            }
          }

          @Override
          public void importProperties(@NotNull Map<String, String> _properties) {
            LightCollation.importProperties(this, _properties);
          }

          /**
           * Every key is read up front, and a missing key resets its property to the default, so
           * an import replaces the whole state rather than merging into it. Values are parsed
           * inline, one setter at a time. If one value fails to parse, the setters that ran before
           * it keep their new values.
           */
          static void importProperties(@NotNull GPlumCollation _obj, @NotNull Map<String, String> _properties) {
            String _val_OBJECT_ID = _properties.get("ObjectId");
            String _val_NAME = _properties.get("Name");
            String _val_NAME_SURROGATE = _properties.get("NameSurrogate");
            String _val_NAME_SCRIPTED = _properties.get("NameScripted");
            String _val_NAME_QUOTED = _properties.get("NameQuoted");
            String _val_COMMENT = _properties.get("Comment");
            String _val_OUTDATED = _properties.get("Outdated");
            String _val_STATE_NUMBER = _properties.get("StateNumber");
            String _val_OWNER = _properties.get("Owner");
            String _val_FACELESS = _properties.get("Faceless");
            String _val_COLLATE = _properties.get("Collate");
            String _val_C_TYPE = _properties.get("CType");
            // Long.MIN_VALUE is the "no object id" marker and matches the field initializer and
            // _DEFAULTS. A stored id equal to Long.MIN_VALUE therefore cannot be told apart from
            // no id at all.
            _obj.setObjectId(_val_OBJECT_ID == null ? Long.MIN_VALUE : PropertyConverter.importLong(_val_OBJECT_ID));
            _obj.setName(_val_NAME == null ? ModelConsts.NO_NAME : PropertyConverter.importString(_val_NAME));
            _obj.setNameSurrogate(_val_NAME_SURROGATE == null ? false : PropertyConverter.importBoolean(_val_NAME_SURROGATE));
            _obj.setNameScripted(_val_NAME_SCRIPTED == null ? false : PropertyConverter.importBoolean(_val_NAME_SCRIPTED));
            _obj.setNameQuoted(_val_NAME_QUOTED == null ? false : PropertyConverter.importBoolean(_val_NAME_QUOTED));
            _obj.setComment(_val_COMMENT == null ? null : PropertyConverter.importString(_val_COMMENT));
            _obj.setOutdated(_val_OUTDATED == null ? false : PropertyConverter.importBoolean(_val_OUTDATED));
            _obj.setStateNumber(_val_STATE_NUMBER == null ? 0L : PropertyConverter.importLong(_val_STATE_NUMBER));
            _obj.setOwner(_val_OWNER == null ? null : PropertyConverter.importString(_val_OWNER));
            _obj.setFaceless(_val_FACELESS == null ? false : PropertyConverter.importBoolean(_val_FACELESS));
            _obj.setCollate(_val_COLLATE == null ? null : PropertyConverter.importString(_val_COLLATE));
            _obj.setCType(_val_C_TYPE == null ? null : PropertyConverter.importString(_val_C_TYPE));
          }
        }

        /**
         * Carries only kind, identity and naming behaviour, and has no stored properties of its
         * own. Like LightCollation, it reports no parent, database, schema or families.
         */
        static final class LightOperatorFamily extends BaseModel.LightBaseRegularElement implements GPlumOperatorFamily {
          private int myHashCode;

          @Override
          public @NotNull ObjectKind getKind() {
            return ObjectKind.OPERATOR_FAMILY;
          }

          @Override
          public @Nullable Schema getParent() {
            return null;
          }

          @Override
          public @Nullable ModNamingIdentifyingFamily<GPlumOperatorFamily> getParentFamily() {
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
          public @NotNull List<ObjectKind> getFamilyKinds() {
            return Collections.emptyList();
          }

          @Override
          public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
            return Collections.emptyList();
          }

          protected void setStoredHashCode(int value) {
            myHashCode = value;
          }

          public int getStoredHashCode() {
            return myHashCode;
          }

          @Override
          public @Nullable String getRealName() {
            return GPlumGeneratedModelUtil.getRealName(this);
          }

          @Override
          public @Nullable String getNaturalName() {
            return GPlumGeneratedModelUtil.getNaturalName(this);
          }

          @Override
          public @NotNull String identity() {
            return identity(true);
          }

          @Override
          public @NotNull Iterable<? extends BasicElement> getPredecessors() {
            return GPlumGeneratedModelUtil.getPredecessors((BasicElement)this);
          }

          @Override
          @NotNull
          public boolean isElementSurrogate() {
            return GPlumGeneratedModelUtil.isElementSurrogate(this);
          }
        }
      }
    }
  }
}
