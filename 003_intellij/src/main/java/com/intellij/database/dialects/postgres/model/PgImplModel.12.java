package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgres.model.properties.PgDataTypeSubCategory;
import com.intellij.database.dialects.postgresbase.model.properties.PgDataTypeSubKind;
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

final class PgImplModel extends BaseModel implements PgModel {
    /**
     * The factory casts storage to ModelTextStorage, so it only accepts storages of that type.
     */
    public static final BasicMetaModel<PgModel> META = new BasicMetaModel(Dbms.POSTGRES, LightRoot.META, PgModel.class,
            storage -> new PgImplModel((ModelTextStorage) storage));

    static final class LightRoot extends BaseModel.LightBaseRoot implements PgRoot {
        static final BasicMetaProperty<?>[] _PROPERTIES = {LightRoot.DATE_STYLE, LightRoot.DBMS, LightRoot.GRANTS,
                LightRoot.OUTDATED, LightRoot.SERVER_VERSION, LightRoot.STARTUP_TIME, LightRoot.TIME_ZONES};
        /**
         * Positionally matched to _PROPERTIES above: DATE_STYLE→null, DBMS→POSTGRES, GRANTS→no
         * grants, OUTDATED→false, SERVER_VERSION→null, STARTUP_TIME→0L, TIME_ZONES→empty map.
         */
        static final Object[] _DEFAULTS = {null, Dbms.POSTGRES, PgObjectGrantController.INSTANCE.getNoGrants(), false,
                null, 0L, Collections.emptyMap()};
        /**
         * Null here means the root declares no references.
         */
        static final BasicMetaReference<PgRoot, ?>[] _REFERENCES = null;

        static final class LightDatabase extends BaseModel.LightBaseRegularElement implements PgDatabase {
            @NotNull private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);
            /**
             * Defaults are positional and must stay aligned with this element's property list.
             */
            static final Object[] _DEFAULTS = {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L,
                    ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, Collections.emptySet(),
                    false, Long.MIN_VALUE};
            static final BasicMetaReference<PgDatabase, ?>[] _REFERENCES = {LightDatabase.TABLESPACE_REF};

            static final class LightSchema extends BaseModel.LightBaseRegularElement implements PgSchema {
                @NotNull private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);
                static final Object[] _DEFAULTS = {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(),
                        0L, null, 0, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, 0L, false};
                static final BasicMetaReference<PgSchema, ?>[] _REFERENCES = null;

                static final class LightDefType extends BaseModel.LightBaseRegularElement implements PgDefType {
                    @NotNull private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);
                    static final Object[] _DEFAULTS = {Long.MIN_VALUE, null, null, null, false, Collections.emptyList(), ModelConsts.NO_NAME, false, false, false, false, Long.MIN_VALUE, false, null, 0L, PgDataTypeSubCategory.NONE, PgDataTypeSubKind.NONE};
                    static final BasicMetaReference<PgDefType, ?>[] _REFERENCES = {LightDefType.BASE_TYPE_REF};

                    static final class LightDefTypeCheck extends BaseModel.LightBaseRegularElement implements PgDefTypeCheck {
                        /**
                         * Set through setStoredHashCode without checkFrozen, unlike the property
                         * setters, and never exported or imported.
                         */
                        private int myHashCode;
                        /**
                         * A check is a leaf. These overrides report no parent, database, schema or
                         * families. hasChildren is false and META declares no child metas.
                         */
                        @Override @NotNull public ObjectKind getKind() {return ObjectKind.CHECK;}
                        @Override @Nullable public DefType getParent() {return null;}
                        @Override @Nullable public ModNamingIdentifyingFamily<PgDefTypeCheck> getParentFamily() {return null;}
                        @Override public BasicDatabase getDatabase() {return null;}
                        @Override public PgSchema getSchema() {return null;}
                        @Override @NotNull public List<ObjectKind> getFamilyKinds() {return Collections.emptyList();}
                        @Override @NotNull public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {return Collections.emptyList();}
                        protected void setStoredHashCode(int hashCode) {myHashCode = hashCode;}
                        public int getStoredHashCode() {return myHashCode;}
                        @Override @Nullable public String getRealName() {return PgGeneratedModelUtil.getRealName(this);}
                        @Override @Nullable public String getNaturalName() {return PgGeneratedModelUtil.getNaturalName(this);}
                        /**
                         * Identity includes the surrogate part by default.
                         */
                        @Override @NotNull public String identity() {return identity(true);}
                        @Override @NotNull public Iterable<? extends BasicElement> getPredecessors() {return PgGeneratedModelUtil.getPredecessors((BasicElement) this);}
                        @Override @NotNull public boolean isElementSurrogate() {return PgGeneratedModelUtil.isElementSurrogate(this);}
                        @NotNull public String calculateDisplayOrder() {return PgGeneratedModelUtil.calculateDisplayOrder((BasicElement) this);}
                        @NotNull public String identity(boolean includingSurrogate) {return PgGeneratedModelUtil.identity((BasicElement) this, includingSurrogate);}
                        @NotNull public String getDisplayName() {return PgGeneratedModelUtil.getDisplayName(this);}
                        @Override public boolean isAutoCreated() {return PgGeneratedModelUtil.getAutoCreated(this);}
                        // packed flags: bit 3 name surrogate, bit 2 name scripted, bit 1 name quoted, bit 0 outdated
                        private byte _compact0 = (byte)(
                            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8)
                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4)
                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2)
                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1));
                        private long myObjectId = Long.MIN_VALUE;
                        @Override public long getObjectId() {return myObjectId;}
                        @Override public void setObjectId(long objectId) { checkFrozen(); myObjectId = objectId; }
                        @NotNull private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);
                        @Override @NotNull public String getName() {return myName;}
                        /**
                         * Names go through deduplicate, the same as the initial NO_NAME, so every
                         * stored name takes one path.
                         */
                        @Override public void setName(@NotNull String name) { checkFrozen(); myName = PgImplModel.deduplicate(name); }
                        /**
                         * Reads and writes must use the same shift/mask pair as the initialiser,
                         * or flags overwrite each other.
                         */
                        @Override public boolean isNameSurrogate() {return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));}
                        @Override public void setNameSurrogate(boolean nameSurrogate) { checkFrozen(); _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 3, 8); }
                        @Override public boolean isNameScripted() {return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));}
                        @Override public void setNameScripted(boolean nameScripted) { checkFrozen(); _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 2, 4); }
                        @Override public boolean isNameQuoted() {return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 2));}
                        @Override public void setNameQuoted(boolean nameQuoted) { checkFrozen(); _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 1, 2); }
                        @Nullable private String myComment = null;
                        @Override @Nullable public String getComment() {return myComment;}
                        /**
                         * Uses the nullable variant because a missing comment stays null, and
                         * export skips null.
                         */
                        @Override public void setComment(@Nullable String comment) { checkFrozen(); myComment = PgImplModel.deduplicateNullable(comment); }
                        @Override public boolean isOutdated() {return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1));}
                        @Override public void setOutdated(boolean outdated) { checkFrozen(); _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 0, 1); }
                        private long myStateNumber = 0L;
                        @Override public long getStateNumber() {return myStateNumber;}
                        @Override public void setStateNumber(long stateNumber) { checkFrozen(); myStateNumber = stateNumber; }
                        @Nullable private String myPredicate = null;
                        @Override @Nullable public String getPredicate() {return myPredicate;}
                        @Override public void setPredicate(@Nullable String predicate) { checkFrozen(); myPredicate = PgImplModel.deduplicateNullable(predicate); }
                        public boolean hasChildren() {return false;}
                        @Override
                        public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
                            long objectId = getObjectId();
                            // Long.MIN_VALUE marks an object id that was never set. A real id
                            // equal to it is skipped here and comes back as the same value on
                            // import.
                            if (objectId != Long.MIN_VALUE) {consumer.accept("ObjectId", PropertyConverter.export(objectId));}
                            String name = getName();
                            if (name != null && !PgImplModel.eq(name, ModelConsts.NO_NAME)) {consumer.accept("Name", PropertyConverter.export(name));}
                            boolean nameSurrogate = isNameSurrogate();
                            if (nameSurrogate) {consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));}
                            boolean nameScripted = isNameScripted();
                            if (nameScripted) {consumer.accept("NameScripted", PropertyConverter.export(nameScripted));}
                            boolean nameQuoted = isNameQuoted();
                            if (nameQuoted) {consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));}
                            String comment = getComment();
                            if (comment != null) {consumer.accept("Comment", PropertyConverter.export(comment));}
                            boolean outdated = isOutdated();
                            if (outdated) {consumer.accept("Outdated", PropertyConverter.export(outdated));}
                            long stateNumber = getStateNumber();
                            if (stateNumber != 0L) {consumer.accept("StateNumber", PropertyConverter.export(stateNumber));}
                            String predicate = getPredicate();
                            if (predicate != null) {consumer.accept("Predicate", PropertyConverter.export(predicate));}
                        }
                        @Override
                        public void importProperties(@NotNull Map<String, String> _properties) {
                            importProperties(this, _properties);
                        }
                        /**
                         * Static and typed on the interface so META can use it as the import
                         * function for any PgDefTypeCheck. Every property is assigned, so a key
                         * absent from the map resets that property to its default rather than
                         * keeping the old value.
                         */
                        static void importProperties(@NotNull PgDefTypeCheck _obj, @NotNull Map<String, String> _properties) {
                            String objectId = _properties.get("ObjectId");
                            String name = _properties.get("Name");
                            String nameSurrogate = _properties.get("NameSurrogate");
                            String nameScripted = _properties.get("NameScripted");
                            String nameQuoted = _properties.get("NameQuoted");
                            String comment = _properties.get("Comment");
                            String outdated = _properties.get("Outdated");
                            String stateNumber = _properties.get("StateNumber");
                            String predicate = _properties.get("Predicate");
                            // All properties are read from the map before any setter runs. Each
                            // setter calls checkFrozen before it writes.
                            _obj.setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
                            _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
                            _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
                            _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
                            _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
                            _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
                            _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
                            _obj.setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
                            _obj.setPredicate(predicate != null ? PropertyConverter.importString(predicate) : null);
                        }
                        static final BasicMetaProperty<?>[] _PROPERTIES = {LightDefTypeCheck.COMMENT, LightDefTypeCheck.NAME, LightDefTypeCheck.NAME_QUOTED, LightDefTypeCheck.NAME_SCRIPTED, LightDefTypeCheck.NAME_SURROGATE, LightDefTypeCheck.OBJECT_ID, LightDefTypeCheck.OUTDATED, LightDefTypeCheck.PREDICATE, LightDefTypeCheck.STATE_NUMBER};
                        /**
                         * Positionally matched to _PROPERTIES above, which is sorted by name:
                         * COMMENT→null, NAME→NO_NAME, the three name flags→false,
                         * OBJECT_ID→Long.MIN_VALUE, OUTDATED→false, PREDICATE→null,
                         * STATE_NUMBER→0L. Reordering either array alone pairs properties with the
                         * wrong defaults. These values must also match the field initialisers and
                         * the fallbacks in importProperties.
                         */
                        static final Object[] _DEFAULTS = {null, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, 0L};
                        /**
                         * Must equal the kind code passed to the META constructor below. Change
                         * both together.
                         */
                        static final long _INTERNAL = 13L;
                        static final BasicMetaReference<PgDefTypeCheck, ?>[] _REFERENCES = null;
                        /**
                         * The null child array must agree with hasChildren returning false.
                         */
                        static BasicMetaObject<PgDefTypeCheck> META = new BasicMetaObject<>(ObjectKind.CHECK, PgDefTypeCheck.class, LightDefTypeCheck::new, LightDefTypeCheck::importProperties, _PROPERTIES, _REFERENCES, _DEFAULTS, 13L, (BasicMetaObject[]) null);
                        @Override @NotNull public BasicMetaObject<PgDefTypeCheck> getMetaObject() {return META;}
                    }

                    /**
                     * Lists the metas of the nested element kinds. Touching LightDefTypeCheck.META
                     * here initialises that class first, and its static setup does not refer back
                     * to LightDefType, so the entry is never null.
                     */
                    static BasicMetaObject<PgDefType> META = new BasicMetaObject<>(ObjectKind.OBJECT_TYPE, PgDefType.class, LightDefType::new, LightDefType::importProperties, _PROPERTIES, _REFERENCES, _DEFAULTS, 4148L, new BasicMetaObject[]{LightDefTypeAttribute.META, LightDefTypeCheck.META});
                    @Override @NotNull public BasicMetaObject<PgDefType> getMetaObject() {return META;}
                }
            }
        }
    }
}
