package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgAccessMethodType;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgGPlumBasePropertyConverter;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicSchema;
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

final class PgImplModel extends BaseModel implements PgModel {
  /**
   * Factory given to the meta model. Each call builds a new PgImplModel from its argument.
   */
  public static final BasicMetaModel<PgModel> META = new BasicMetaModel<>(
    Dbms.POSTGRES, LightRoot.META, PgModel.class, t -> new PgImplModel(t));

  static final class LightRoot extends BaseModel.LightBaseRoot implements PgRoot {
    /**
     * Kept in alphabetical order. _DEFAULTS below holds the default for each entry at the same
     * index, 7 entries each.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = {DATE_STYLE, DBMS, GRANTS, OUTDATED, SERVER_VERSION, STARTUP_TIME, TIME_ZONES};
    static final Object[] _DEFAULTS = {null, Dbms.POSTGRES, PgObjectGrantController.INSTANCE.getNoGrants(), false, null, 0L, Collections.emptyMap()};

    static final BasicMetaReference<PgRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements PgDatabase {
      static final Object[] _DEFAULTS = {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, Collections.emptySet(), false, Long.MIN_VALUE};
      static final BasicMetaReference<PgDatabase, ?>[] _REFERENCES = new BasicMetaReference[]{TABLESPACE_REF};
      static final class LightAccessMethod extends BaseModel.LightBaseRegularElement implements PgAccessMethod {
        static final BasicMetaProperty<?>[] _PROPERTIES = {COMMENT, HANDLER, HANDLER_ID, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, OBJECT_ID, OUTDATED, STATE_NUMBER, TYPE};
        /**
         * Parallel to _PROPERTIES by index, so both arrays must keep the same order and length of
         * 11 entries. For example, OBJECT_ID at index 7 defaults to Long.MIN_VALUE, which matches
         * the field initializer and the export check.
         */
        static final Object[] _DEFAULTS = {null, null, 0L, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, 0L, PgAccessMethodType.UNKNOWN};
        static final long _INTERNAL = 14;
        static final BasicMetaReference<PgAccessMethod, ?>[] _REFERENCES = new BasicMetaReference[]{HANDLER_REF_REF};
        private int myHashCode;

        @Override
        @NotNull
        public ObjectKind getKind() {
          return ObjectKind.ACCESS_METHOD;
        }

        @Override
        @Nullable
        public Database getParent() {
          return null;
        }

        @Override
        @Nullable
        public ModNamingIdentifyingFamily<PgAccessMethod> getParentFamily() {
          return null;
        }

        @Override
        public BasicSchema getSchema() {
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
         * Holds a hash value supplied from outside. Nothing in this class computes it, and it
         * starts at 0.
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
          // The no-argument form includes the surrogate part. Call identity(false) to leave it
          // out.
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
          return PgGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
        }

        @NotNull
        public String identity(boolean withSurrogate) {
          return PgGeneratedModelUtil.identity((BasicElement)this, withSurrogate);
        }

        @NotNull
        public String getDisplayName() {
          return PgGeneratedModelUtil.getDisplayName(this);
        }

        @Override
        public boolean isAutoCreated() {
          return PgGeneratedModelUtil.getAutoCreated(this);
        }

        /**
         * Long.MIN_VALUE, not 0, is the unset value. Export omits the id only at Long.MIN_VALUE,
         * so an id of 0 is still written out.
         */
        private long myObjectId = Long.MIN_VALUE;

        @Override
        public long getObjectId() {
          return myObjectId;
        }

        @Override
        public void setObjectId(long value) {
          // The frozen check runs before the assignment, so the field is written only after it
          // passes. Every setter in this class follows that order.
          checkFrozen();
          myObjectId = value;
        }

        /**
         * Initialised through deduplicate just like setName, so the initial value and every later
         * value take the same path.
         */
        @NotNull private String myName = deduplicate(ModelConsts.NO_NAME);

        @Override
        @NotNull
        public String getName() {
          return myName;
        }

        @Override
        public void setName(@NotNull String value) {
          checkFrozen();
          myName = deduplicate(value);
        }

        // Name flags, the outdated flag and the access method type packed into one byte
        private byte _compact0 = (byte) (PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16 /*4:5*/) |
                                 PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8 /*3:4*/) |
                                 PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4 /*2:3*/) |
                                 PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2 /*1:2*/) |
                                 PropertyConverter.prepareCompact(PropertyConverter.compactEnum(PgAccessMethodType.UNKNOWN), 0, 1 /*0:1*/));

        /**
         * Each packed property is read and written with one fixed (shift, mask) pair: surrogate
         * 4/16, scripted 3/8, quoted 2/4, outdated 1/2 and type 0/1. The getter, the setter and
         * the _compact0 initializer must use the same pair, or a write lands on a neighbouring
         * property.
         */
        @Override
        public boolean isNameSurrogate() {
          return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
        }

        @Override
        public void setNameSurrogate(boolean value) {
          checkFrozen();
          _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(value), 4, 16);
        }

        @Override
        public boolean isNameScripted() {
          return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
        }

        @Override
        public void setNameScripted(boolean value) {
          checkFrozen();
          _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(value), 3, 8);
        }

        @Override
        public boolean isNameQuoted() {
          return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
        }

        @Override
        public void setNameQuoted(boolean value) {
          checkFrozen();
          _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(value), 2, 4);
        }

        @Nullable private String myComment = null;

        @Override
        @Nullable
        public String getComment() {
          return myComment;
        }

        @Override
        public void setComment(@Nullable String value) {
          checkFrozen();
          myComment = deduplicateNullable(value);
        }

        @Override
        public boolean isOutdated() {
          return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 2));
        }

        @Override
        public void setOutdated(boolean value) {
          checkFrozen();
          _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(value), 1, 2);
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

        @Nullable private String myHandler = null;

        @Override
        @Nullable
        public String getHandler() {
          return myHandler;
        }

        @Override
        public void setHandler(@Nullable String value) {
          checkFrozen();
          myHandler = deduplicateNullable(value);
        }

        private long myHandlerId = 0L;

        @Override
        public long getHandlerId() {
          return myHandlerId;
        }

        @Override
        public void setHandlerId(long value) {
          checkFrozen();
          myHandlerId = value;
        }

        @Override
        @NotNull
        public PgAccessMethodType getType() {
          // Type shares the byte with the four flags and decodes from shift 0, mask 1. setType
          // rewrites only those bits and leaves the flags as they were.
          PgAccessMethodType result = PropertyConverter.extractEnum(PropertyConverter.extractCompact(_compact0, 0, 1), PgAccessMethodType.class);
          return result;
        }

        @Override
        public void setType(@NotNull PgAccessMethodType value) {
          checkFrozen();
          _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactEnum(value), 0, 1);
        }

        @Override
        @Nullable
        public PgRoutine getHandlerRef() {
          return null;
        }

        public boolean hasChildren() {
          return false;
        }

        /**
         * Only values that differ from their defaults are exported. For example, ObjectId is
         * skipped at Long.MIN_VALUE and StateNumber at 0. importProperties fills each missing key
         * back with that same default, so an export followed by an import gives the same values.
         * Changing one default means changing it here, in importProperties and in _DEFAULTS
         * together.
         */
        @Override
        public void exportProperties(@NotNull NameValueConsumer<String> _consumer) {
          {
            long _value = getObjectId();
            if (_value != Long.MIN_VALUE) _consumer.accept("ObjectId", PropertyConverter.export(_value));
          }
          {
            String _value = getName();
            if (_value != null && !eq(_value, ModelConsts.NO_NAME)) _consumer.accept("Name", PropertyConverter.export(_value));
          }
          {
            boolean _value = isNameSurrogate();
            if (_value) _consumer.accept("NameSurrogate", PropertyConverter.export(_value));
          }
          {
            boolean _value = isNameScripted();
            if (_value) _consumer.accept("NameScripted", PropertyConverter.export(_value));
          }
          {
            boolean _value = isNameQuoted();
            if (_value) _consumer.accept("NameQuoted", PropertyConverter.export(_value));
          }
          {
            String _value = getComment();
            if (_value != null) _consumer.accept("Comment", PropertyConverter.export(_value));
          }
          {
            boolean _value = isOutdated();
            if (_value) _consumer.accept("Outdated", PropertyConverter.export(_value));
          }
          {
            long _value = getStateNumber();
            if (_value != 0) _consumer.accept("StateNumber", PropertyConverter.export(_value));
          }
          {
            String _value = getHandler();
            if (_value != null) _consumer.accept("Handler", PropertyConverter.export(_value));
          }
          {
            long _value = getHandlerId();
            if (_value != 0) _consumer.accept("HandlerId", PropertyConverter.export(_value));
          }
          {
            PgAccessMethodType _value = getType();
            if (_value != null && !eq(_value, PgAccessMethodType.UNKNOWN)) _consumer.accept("Type", PropertyConverter.export(_value));
          }
        }

        @Override
        public void importProperties(@NotNull Map<String, String> _properties) {
          importProperties(this, _properties);
        }

        @SuppressWarnings("UnnecessaryLocalVariable")
        static void importProperties(@NotNull PgAccessMethod _obj, @NotNull Map<String, String> _properties) {
          String objectId = _properties.get("ObjectId");
          String name = _properties.get("Name");
          String nameSurrogate = _properties.get("NameSurrogate");
          String nameScripted = _properties.get("NameScripted");
          String nameQuoted = _properties.get("NameQuoted");
          String comment = _properties.get("Comment");
          String outdated = _properties.get("Outdated");
          String stateNumber = _properties.get("StateNumber");
          String handler = _properties.get("Handler");
          String handlerId = _properties.get("HandlerId");
          String type = _properties.get("Type");
          _obj.setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
          _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
          _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
          _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
          _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
          _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
          _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
          _obj.setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0);
          _obj.setHandler(handler != null ? PropertyConverter.importString(handler) : null);
          _obj.setHandlerId(handlerId != null ? PropertyConverter.importLong(handlerId) : 0);
          _obj.setType(type != null ? PgGPlumBasePropertyConverter.importPgAccessMethodType(type) : PgAccessMethodType.UNKNOWN);
        }

        /**
         * Passes the static importProperties so the meta object can fill any PgAccessMethod, not
         * only this class. The child kinds are null because this element reports no families and
         * no children.
         */
        static BasicMetaObject<PgAccessMethod> META = new BasicMetaObject<>(ObjectKind.ACCESS_METHOD, PgAccessMethod.class,
          LightAccessMethod::new, LightAccessMethod::importProperties, _PROPERTIES, _REFERENCES, _DEFAULTS, _INTERNAL, null);

        @Override
        @NotNull
        public BasicMetaObject<PgAccessMethod> getMetaObject() {
          return META;
        }
      }

      @NotNull private String myName = deduplicate(ModelConsts.NO_NAME);

      /**
       * Lists the child kinds a database holds, including LightAccessMethod.META. The access
       * method itself still reports a null parent and no families.
       */
      static BasicMetaObject<PgDatabase> META = new BasicMetaObject<>(ObjectKind.DATABASE, PgDatabase.class,
        LightDatabase::new, LightDatabase::importProperties, _PROPERTIES, _REFERENCES, _DEFAULTS, 15414L,
        new BasicMetaObject[]{LightSchema.META, LightForeignDataWrapper.META, LightExtension.META, LightLanguage.META, LightEventTrigger.META, LightAccessMethod.META});

      @Override
      @NotNull
      public BasicMetaObject<PgDatabase> getMetaObject() {
        return META;
      }
    }
  }
}
