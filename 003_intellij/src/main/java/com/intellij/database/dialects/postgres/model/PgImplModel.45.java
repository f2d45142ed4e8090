package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ModelTextStorage;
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
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {
  /**
   * The factory casts the storage it receives to ModelTextStorage before building the model.
   */
  public static final BasicMetaModel<PgModel> META = new BasicMetaModel(Dbms.POSTGRES,
                                                                              LightRoot.META,
                                                                              PgModel.class, (textStorage) -> new PgImplModel((ModelTextStorage)textStorage));

  static final class LightRoot extends LightBaseRoot implements PgRoot {

    static final class LightDatabase extends LightBaseRegularElement implements PgDatabase {

      /**
       * Starts as NO_NAME, deduplicated like every name set later.
       */
      private @NotNull String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

      /**
       * Read by index against the database property list; its length (15) and order must follow
       * that list.
       */
      static final Object[] _DEFAULTS = {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), Long.valueOf(0L), ModelConsts.NO_NAME, Boolean.valueOf(false), Boolean.valueOf(false), Boolean.valueOf(false), Long.MIN_VALUE, Boolean.valueOf(false), null, Collections.emptySet(), Boolean.valueOf(false), Long.MIN_VALUE};

      static final BasicMetaReference<PgDatabase, ?>[] _REFERENCES = new BasicMetaReference[]{TABLESPACE_REF};

      static final class LightEventTrigger extends LightBaseRegularElement implements PgEventTrigger {

        @Override
        public @NotNull ObjectKind getKind() {
          return ObjectKind.TRIGGER;
        }

        @Override
        public @Nullable Database getParent() {
          return null;
        }

        @Override
        public @Nullable ModNamingIdentifyingFamily<PgEventTrigger> getParentFamily() {
          return null;
        }

        @Override
        public BasicSchema getSchema() {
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

        private int myHashCode;

        protected void setStoredHashCode(int hash) {
          myHashCode = hash;
        }

        public int getStoredHashCode() {
          return myHashCode;
        }

        @Override
        public @Nullable String getRealName() {
          return PgGeneratedModelUtil.getRealName(this);
        }

        @Override
        public @Nullable String getNaturalName() {
          return PgGeneratedModelUtil.getNaturalName(this);
        }

        @Override
        public @NotNull String identity() {
          // The no-argument form includes the surrogate part of the identity.
          return identity(true);
        }

        @Override
        public @NotNull Iterable<? extends BasicElement> getPredecessors() {
          return PgGeneratedModelUtil.getPredecessors((BasicElement)this);
        }

        @Override
        public @NotNull boolean isElementSurrogate() {
          return PgGeneratedModelUtil.isElementSurrogate(this);
        }

        public @NotNull String calculateDisplayOrder() {
          return PgGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
        }

        public @NotNull String identity(boolean includingSurrogate) {
          return PgGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
        }

        public @NotNull String getDisplayName() {
          return PgGeneratedModelUtil.getDisplayName(this);
        }

        @Override
        public boolean isAutoCreated() {
          return PgGeneratedModelUtil.getAutoCreated(this);
        }

        // bit 8: nameSurrogate, 4: nameScripted, 2: nameQuoted, 1: outdated
        private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) | 
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) | 
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2) | 
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1));

        private long myObjectId = Long.MIN_VALUE;

        @Override
        public long getObjectId() {
          return myObjectId;
        }

        @Override
        public void setObjectId(long objectId) {
          checkFrozen();
          myObjectId = objectId;
        }

        private @NotNull String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

        @Override
        public @NotNull String getName() {
          return myName;
        }

        @Override
        public void setName(@NotNull String name) {
          // The null check comes before checkFrozen, so a null name is reported as a bad argument.
          if (name == null) $$$reportNull$$$0(9);
          checkFrozen();
          // Every string setter here passes its value through deduplicate or deduplicateNullable,
          // so equal names, comments and events can share one instance.
          myName = PgImplModel.deduplicate(name);
        }

        /**
         * The four flags share _compact0, one bit each, at shifts 3..0 with masks 8, 4, 2, 1. With
         * nameSurrogate and nameQuoted set the byte is 8 | 2 = 10.
         */
        @Override
        public boolean isNameSurrogate() {
          return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
        }

        /**
         * Only the masked bit is rewritten; the other three flags in _compact0 keep their values.
         */
        @Override
        public void setNameSurrogate(boolean nameSurrogate) {
          checkFrozen();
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

        private @Nullable String myComment = null;

        @Override
        public @Nullable String getComment() {
          return myComment;
        }

        @Override
        public void setComment(@Nullable String comment) {
          checkFrozen();
          myComment = PgImplModel.deduplicateNullable(comment);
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

        private @Nullable String myEvent = null;

        @Override
        public @Nullable String getEvent() {
          return myEvent;
        }

        @Override
        public void setEvent(@Nullable String event) {
          checkFrozen();
          myEvent = PgImplModel.deduplicateNullable(event);
        }

        private @NotNull Set<String> myTags = PgImplModel.immutable(Collections.<String>emptySet());

        @Override
        public @NotNull Set<String> getTags() {
          return myTags;
        }

        @Override
        public void setTags(@Nullable Set<String> tags) {
          checkFrozen();
          myTags = PgImplModel.immutable(tags);
        }

        private long myCallRoutineId = Long.MIN_VALUE;

        @Override
        public long getCallRoutineId() {
          return myCallRoutineId;
        }

        @Override
        public void setCallRoutineId(long callRoutineId) {
          checkFrozen();
          myCallRoutineId = callRoutineId;
        }

        @Override
        public @Nullable PgRoutine getCallRoutine() {
          return null;
        }

        /**
         * A leaf element, matching the empty family lists above.
         */
        public boolean hasChildren() {
          return false;
        }

        /**
         * Only values that differ from their defaults are written, so an all-default trigger
         * exports nothing. importProperties restores each skipped value from the same defaults, so
         * a round trip gives back equal properties.
         */
        @Override
        public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
          if (consumer == null) $$$reportNull$$$0(11);
          final long objectId = getObjectId();
          // Long.MIN_VALUE means "no id". A real id equal to Long.MIN_VALUE cannot be told apart
          // from unset and is never exported.
          if (objectId != Long.MIN_VALUE) {
            consumer.accept("ObjectId", PropertyConverter.export(objectId));
          }
          final String name = getName();
          if (name != null && !PgImplModel.eq(name, ModelConsts.NO_NAME)) {
            consumer.accept("Name", PropertyConverter.export(name));
          }
          final boolean nameSurrogate = isNameSurrogate();
          if (nameSurrogate) {
            consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
          }
          final boolean nameScripted = isNameScripted();
          if (nameScripted) {
            consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
          }
          final boolean nameQuoted = isNameQuoted();
          if (nameQuoted) {
            consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
          }
          final String comment = getComment();
          if (comment != null) {
            consumer.accept("Comment", PropertyConverter.export(comment));
          }
          final boolean outdated = isOutdated();
          if (outdated) {
            consumer.accept("Outdated", PropertyConverter.export(outdated));
          }
          final long stateNumber = getStateNumber();
          // A state number of 0 is the default and is not exported; importing without the key sets
          // 0 again.
          if (stateNumber != 0L) {
            consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
          }
          final String event = getEvent();
          if (event != null) {
            consumer.accept("Event", PropertyConverter.export(event));
          }
          final Set<String> tags = getTags();
          // An empty tag set is the default and is not exported; importing without the key sets an
          // empty set.
          if (!tags.isEmpty()) {
            consumer.accept("Tags", PropertyConverter.exportSetOfString(tags));
          }
          final long callRoutineId = getCallRoutineId();
          if (callRoutineId != Long.MIN_VALUE) {
            consumer.accept("CallRoutineId", PropertyConverter.export(callRoutineId));
          }
        }

        @Override
        public void importProperties(@NotNull Map<String, String> _properties) {
          if (_properties == null) $$$reportNull$$$0(12);
          importProperties(this, _properties);
        }

        /**
         * Every setter is called, including for keys absent from the map, so an absent key resets
         * that property to its default rather than keeping the old value. Each setter runs
         * checkFrozen first.
         */
        static void importProperties(@NotNull PgEventTrigger _obj, @NotNull Map<String, String> _properties) { if (_obj == null) $$$reportNull$$$0(13);
          if (_properties == null) $$$reportNull$$$0(14);
          final String objectId = _properties.get("ObjectId");
          final String name = _properties.get("Name");
          final String nameSurrogate = _properties.get("NameSurrogate");
          final String nameScripted = _properties.get("NameScripted");
          final String nameQuoted = _properties.get("NameQuoted");
          final String comment = _properties.get("Comment");
          final String outdated = _properties.get("Outdated");
          final String stateNumber = _properties.get("StateNumber");
          final String event = _properties.get("Event");
          final String tags = _properties.get("Tags");
          final String callRoutineId = _properties.get("CallRoutineId");
          _obj.setObjectId((objectId != null) ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);

          _obj.setName((name != null) ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);

          _obj.setNameSurrogate((nameSurrogate != null) ? PropertyConverter.importBoolean(nameSurrogate) : false);

          _obj.setNameScripted((nameScripted != null) ? PropertyConverter.importBoolean(nameScripted) : false);

          _obj.setNameQuoted((nameQuoted != null) ? PropertyConverter.importBoolean(nameQuoted) : false);

          _obj.setComment((comment != null) ? PropertyConverter.importString(comment) : null);

          _obj.setOutdated((outdated != null) ? PropertyConverter.importBoolean(outdated) : false);

          _obj.setStateNumber((stateNumber != null) ? PropertyConverter.importLong(stateNumber) : 0L);

          _obj.setEvent((event != null) ? PropertyConverter.importString(event) : null);

          _obj.setTags((tags != null) ? PropertyConverter.importSetOfString(tags) : Collections.emptySet());

          _obj.setCallRoutineId((callRoutineId != null) ? PropertyConverter.importLong(callRoutineId) : Long.MIN_VALUE);
        }

        /**
         * Property keys in alphabetical order. _DEFAULTS below is read by the same index, so both
         * arrays must keep the same order and length (11 entries).
         */
        static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty[]{CALL_ROUTINE_ID, COMMENT, EVENT, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, OBJECT_ID, OUTDATED, STATE_NUMBER, TAGS};

        /**
         * Index-aligned with _PROPERTIES: CALL_ROUTINE_ID and OBJECT_ID default to Long.MIN_VALUE,
         * COMMENT and EVENT to null, NAME to NO_NAME, the flags to false, STATE_NUMBER to 0 and
         * TAGS to an empty set. These match the values exportProperties skips and importProperties
         * restores.
         */
        static final Object[] _DEFAULTS = {Long.valueOf(Long.MIN_VALUE), null, null, ModelConsts.NO_NAME, Boolean.valueOf(false), Boolean.valueOf(false), Boolean.valueOf(false), Long.MIN_VALUE, Boolean.valueOf(false), Long.valueOf(0L), Collections.emptySet()};

        static final long _INTERNAL = 14L;

        static final BasicMetaReference<PgEventTrigger, ?>[] _REFERENCES = new BasicMetaReference[]{CALL_ROUTINE_REF};

        /**
         * Registered under ObjectKind.TRIGGER, the same kind getKind returns; keep the two in
         * step. The flag word passed here is the literal 14L, not _INTERNAL, so changing one does
         * not change the other.
         */
        static BasicMetaObject<PgEventTrigger> META = new BasicMetaObject(ObjectKind.TRIGGER, PgEventTrigger.class, LightEventTrigger::new, LightEventTrigger::importProperties, (BasicMetaProperty[])_PROPERTIES, (BasicMetaReference[])_REFERENCES, _DEFAULTS, 14L, (BasicMetaObject[])null);

        @Override
        public @NotNull BasicMetaObject<PgEventTrigger> getMetaObject() {
          return META;
        }

        private static void $$$reportNull$$$0(int i) {
          String s;
          switch (i) {
            case 9:
            case 11:
            case 12:
            case 13:
            case 14:
              s = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
              break;
            default:
              s = "@NotNull method %s.%s must not return null";
              break;
          }
          int i1;
          switch (i) {
            case 9:
            case 11:
            case 12:
            case 13:
            case 14:
              i1 = 3;
              break;
            default:
              i1 = 2;
              break;
          }
          // Parameter cases need three slots (parameter, class, method); return-value cases need
          // two (class, method).
          Object[] os = new Object[i1];
          switch (i) {
            case 9:
              os[0] = "name";
              break;
            case 11:
              os[0] = "consumer";
              break;
            case 12:
            case 14:
              os[0] = "_properties";
              break;
            case 13:
              os[0] = "_obj";
              break;
            default:
              // The return-value cases put the class name in slot 0 and the method in slot 1,
              // which is why the class name also appears in the os[1] switch for the parameter
              // cases.
              os[0] = "com/intellij/database/dialects/postgres/model/PgImplModel$LightRoot$LightDatabase$LightEventTrigger";
              break;
          }
          switch (i) {
            case 1:
              os[1] = "getFamilyKinds";
              break;
            case 2:
              os[1] = "getFamilies";
              break;
            case 3:
            case 6:
              os[1] = "identity";
              break;
            case 4:
              os[1] = "getPredecessors";
              break;
            case 5:
              os[1] = "calculateDisplayOrder";
              break;
            case 7:
              os[1] = "getDisplayName";
              break;
            case 8:
              os[1] = "getName";
              break;
            case 9:
            case 11:
            case 12:
            case 13:
            case 14:
              os[1] = "com/intellij/database/dialects/postgres/model/PgImplModel$LightRoot$LightDatabase$LightEventTrigger";
              break;
            case 10:
              os[1] = "getTags";
              break;
            case 15:
              os[1] = "getMetaObject";
              break;
            default:
              os[1] = "getKind";
              break;
          }
          switch (i) {
            case 9:
              os[2] = "setName";
              break;
            case 11:
              os[2] = "exportProperties";
              break;
            case 12:
            case 13:
            case 14:
              os[2] = "importProperties";
              break;
            default:
              break;
          }
          String s1 = String.format(s, os);
          RuntimeException e;
          switch (i) {
            case 9:
            case 11:
            case 12:
            case 13:
            case 14:
              e = new IllegalArgumentException(s1);
              break;
            default:
              e = new IllegalStateException(s1);
              break;
          }
          throw e;
        }
      }
    }

    /**
     * Alphabetical, like the trigger list; _DEFAULTS below follows the same index order.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty[]{DATE_STYLE, DBMS, GRANTS, OUTDATED, SERVER_VERSION, STARTUP_TIME, TIME_ZONES};

    /**
     * Index-aligned: DATE_STYLE null, DBMS POSTGRES, GRANTS no grants, OUTDATED false,
     * SERVER_VERSION null, STARTUP_TIME 0, TIME_ZONES an empty map.
     */
    static final Object[] _DEFAULTS = {null, Dbms.POSTGRES, PgObjectGrantController.INSTANCE.getNoGrants(), Boolean.valueOf(false), null, Long.valueOf(0L), Collections.emptyMap()};

    /**
     * The root declares no references.
     */
    static final BasicMetaReference<PgRoot, ?>[] _REFERENCES = (BasicMetaReference[])null;

  }


}
