package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgGPlumBasePropertyConverter;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgRoleGrant;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {

  static final class LightRoot extends BaseModel.LightBaseRoot implements PgRoot {
    private int myHashCode;

    // packed properties: a boolean at bit 2 and a nullable enum in bits 0-1
    private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4)
                                    | PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));

    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements PgDatabase {
    }

    static final class LightRole extends BaseModel.LightBaseRegularElement implements PgRole {
      private int myHashCode;

      @Override
      public @NotNull ObjectKind getKind() {
        return ObjectKind.ROLE;
      }

      /**
       * A role sits outside the database and schema tree. Parent, parent family, database and
       * schema are all null, and the family lists below are empty.
       */
      @Override
      public @Nullable Root getParent() {
        return null;
      }

      @Override
      public @Nullable ModNamingIdentifyingFamily<PgRole> getParentFamily() {
        return null;
      }

      @Override
      public BasicDatabase getDatabase() {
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

      protected void setStoredHashCode(int hashCode) {
        myHashCode = hashCode;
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
        // The no-argument identity includes the surrogate part. Callers that need it without must
        // call identity(false).
        return identity(true);
      }

      @Override
      public @NotNull Iterable<? extends BasicElement> getPredecessors() {
        JBIterable predecessors = PgGeneratedModelUtil.getPredecessors((BasicElement)this);
        return predecessors;
      }

      @Override
      @NotNull
      public boolean isElementSurrogate() {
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

      // boolean flags packed into bits: nameSurrogate (10) down to bypassRls (0); inherit defaults to true
      private short _compact0 = (short)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 10, 1024)
                                         | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 9, 512)
                                         | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 8, 256)
                                         | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 7, 128)
                                         | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 6, 64)
                                         | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32)
                                         | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(true), 4, 16)
                                         | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8)
                                         | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4)
                                         | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2)
                                         | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1));

      /**
       * Long.MIN_VALUE marks an object id that was never set. Export omits it and import puts it
       * back when the key is absent, so a real id of exactly this value is indistinguishable from
       * no id.
       */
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

      /**
       * The initial name and every later one pass through deduplicate, the same as in setName.
       */
      @NotNull
      private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

      @Override
      public @NotNull String getName() {
        String myName = this.myName;
        return myName;
      }

      @Override
      public void setName(@NotNull String name) {
        checkFrozen();
        myName = PgImplModel.deduplicate(name);
      }

      @Override
      public boolean isNameSurrogate() {
        // Each flag's bit index and mask must agree, with the mask equal to 1 shifted left by the
        // index: bit 10 gives 1024, bit 4 gives 16. A getter and its setter must use the same
        // pair, or one flag would read or overwrite a neighbour's bit.
        return (PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 10, 1024)));
      }

      @Override
      public void setNameSurrogate(boolean nameSurrogate) {
        // As in every setter here, the frozen check comes before the write. If the check stops the
        // call, no field has changed.
        checkFrozen();
        // Narrowing back to short loses no flag, because the highest of the eleven packed flags
        // sits at bit 10.
        _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 10, 1024);
      }

      @Override
      public boolean isNameScripted() {
        return (PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 9, 512)));
      }

      @Override
      public void setNameScripted(boolean nameScripted) {
        checkFrozen();
        _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 9, 512);
      }

      @Override
      public boolean isNameQuoted() {
        return (PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 8, 256)));
      }

      @Override
      public void setNameQuoted(boolean nameQuoted) {
        checkFrozen();
        _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 8, 256);
      }

      @Nullable
      private String myComment = null;

      @Override
      public @Nullable String getComment() {
        return myComment;
      }

      @Override
      public void setComment(@Nullable String comment) {
        checkFrozen();
        // Comments go through the nullable variant, so clearing a comment with null is allowed and
        // stays null on export.
        myComment = PgImplModel.deduplicateNullable(comment);
      }

      @Override
      public boolean isOutdated() {
        return (PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 7, 128)));
      }

      @Override
      public void setOutdated(boolean outdated) {
        checkFrozen();
        _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 7, 128);
      }

      @Override
      public boolean isSuperRole() {
        return (PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 6, 64)));
      }

      @Override
      public void setSuperRole(boolean superRole) {
        checkFrozen();
        _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(superRole), 6, 64);
      }

      @Override
      public boolean isCreateDb() {
        return (PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 32)));
      }

      @Override
      public void setCreateDb(boolean createDb) {
        checkFrozen();
        _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(createDb), 5, 32);
      }

      /**
       * -1 is the default. Export leaves it out and import restores it when the key is missing, so
       * -1 cannot be told apart from an unset limit.
       */
      private long myConnectionLimit = -1L;

      @Override
      public long getConnectionLimit() {
        return myConnectionLimit;
      }

      @Override
      public void setConnectionLimit(long connectionLimit) {
        checkFrozen();
        myConnectionLimit = connectionLimit;
      }

      @Nullable
      private String myValidUntil = null;

      @Override
      public @Nullable String getValidUntil() {
        return myValidUntil;
      }

      @Override
      public void setValidUntil(@Nullable String validUntil) {
        checkFrozen();
        myValidUntil = PgImplModel.deduplicateNullable(validUntil);
      }

      @NotNull
      private List<String> myConfig = PgImplModel.immutable(Collections.emptyList());

      @Override
      public @NotNull List<String> getConfig() {
        List<String> myConfig = this.myConfig;
        return myConfig;
      }

      @Override
      public void setConfig(@Nullable List<String> config) {
        checkFrozen();
        myConfig = PgImplModel.immutable(config);
      }

      @Override
      public void setConfig(String... config) {
        // The varargs form goes through the list setter, so the frozen check and the wrapping by
        // immutable happen in one place.
        setConfig(Arrays.asList(config));
      }

      @Override
      public boolean isInherit() {
        return (PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16)));
      }

      @Override
      public void setInherit(boolean inherit) {
        checkFrozen();
        _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(inherit), 4, 16);
      }

      @Override
      public boolean isCreateRole() {
        return (PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8)));
      }

      @Override
      public void setCreateRole(boolean createRole) {
        checkFrozen();
        _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(createRole), 3, 8);
      }

      @Override
      public boolean isCanLogin() {
        return (PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4)));
      }

      @Override
      public void setCanLogin(boolean canLogin) {
        checkFrozen();
        _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(canLogin), 2, 4);
      }

      @NotNull
      private List<PgRoleGrant> myRoleGrants = PgImplModel.immutable(Collections.emptyList());

      @Override
      public @NotNull List<PgRoleGrant> getRoleGrants() {
        List<PgRoleGrant> myRoleGrants = this.myRoleGrants;
        return myRoleGrants;
      }

      @Override
      public void setRoleGrants(@Nullable List<PgRoleGrant> roleGrants) {
        checkFrozen();
        myRoleGrants = PgImplModel.immutable(roleGrants);
      }

      @Override
      public void setRoleGrants(PgRoleGrant... roleGrants) {
        // The varargs form delegates to the list setter for the same frozen check and wrapping.
        setRoleGrants(Arrays.asList(roleGrants));
      }

      @Override
      public boolean isReplication() {
        return (PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 2)));
      }

      @Override
      public void setReplication(boolean replication) {
        checkFrozen();
        _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(replication), 1, 2);
      }

      @Override
      public boolean isBypassRls() {
        return (PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1)));
      }

      @Override
      public void setBypassRls(boolean bypassRls) {
        checkFrozen();
        _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(bypassRls), 0, 1);
      }

      /**
       * Matches the empty family lists above: a role never has children.
       */
      public boolean hasChildren() {
        return false;
      }

      /**
       * Writes only properties that differ from their defaults: object id Long.MIN_VALUE, name
       * NO_NAME, false flags, null strings, connection limit -1, empty lists and inherit true.
       * importProperties restores the same defaults for absent keys, so changing a default here
       * means changing it there too.
       */
      @Override
      public void exportProperties(@NotNull NameValueConsumer<String> _consumer) {
        long objectId = getObjectId();
        if (objectId != Long.MIN_VALUE) {
          _consumer.accept("ObjectId", PropertyConverter.export(objectId));
        }

        String name = getName();
        if (name != null && !PgImplModel.eq(name, ModelConsts.NO_NAME)) {
          _consumer.accept("Name", PropertyConverter.export(name));
        }

        boolean nameSurrogate = isNameSurrogate();
        if (nameSurrogate) {
          _consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
        }

        boolean nameScripted = isNameScripted();
        if (nameScripted) {
          _consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
        }

        boolean nameQuoted = isNameQuoted();
        if (nameQuoted) {
          _consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
        }

        String comment = getComment();
        if (comment != null) {
          _consumer.accept("Comment", PropertyConverter.export(comment));
        }

        boolean outdated = isOutdated();
        if (outdated) {
          _consumer.accept("Outdated", PropertyConverter.export(outdated));
        }

        boolean superRole = isSuperRole();
        if (superRole) {
          _consumer.accept("SuperRole", PropertyConverter.export(superRole));
        }

        boolean createDb = isCreateDb();
        if (createDb) {
          _consumer.accept("CreateDb", PropertyConverter.export(createDb));
        }

        long connectionLimit = getConnectionLimit();
        if (connectionLimit != -1L) {
          _consumer.accept("ConnectionLimit", PropertyConverter.export(connectionLimit));
        }

        String validUntil = getValidUntil();
        if (validUntil != null) {
          _consumer.accept("ValidUntil", PropertyConverter.export(validUntil));
        }

        List<String> config = getConfig();
        if (config.isEmpty() == false) {
          _consumer.accept("Config", PropertyConverter.exportListOfString(config));
        }

        // The test is inverted because inherit defaults to true. Only false differs from the
        // default and needs writing.
        boolean inherit = isInherit();
        if (inherit == false) {
          _consumer.accept("Inherit", PropertyConverter.export(inherit));
        }

        boolean createRole = isCreateRole();
        if (createRole) {
          _consumer.accept("CreateRole", PropertyConverter.export(createRole));
        }

        boolean canLogin = isCanLogin();
        if (canLogin) {
          _consumer.accept("CanLogin", PropertyConverter.export(canLogin));
        }

        List<PgRoleGrant> roleGrants = getRoleGrants();
        if (roleGrants.isEmpty() == false) {
          _consumer.accept("RoleGrants", PgGPlumBasePropertyConverter.exportListOfPgRoleGrant(roleGrants));
        }

        boolean replication = isReplication();
        if (replication) {
          _consumer.accept("Replication", PropertyConverter.export(replication));
        }

        boolean bypassRls = isBypassRls();
        if (bypassRls) {
          _consumer.accept("BypassRls", PropertyConverter.export(bypassRls));
        }
      }

      @Override
      public void importProperties(@NotNull Map<String, String> _properties) {
        importProperties(this, _properties);
      }

      /**
       * Sets every property, so a key missing from the map resets that property to its default
       * rather than keeping the current value. These defaults must match the skip conditions in
       * exportProperties, or an export followed by an import would not give back the same role.
       * Being static, it fills any PgRole, not only this class.
       */
      static void importProperties(@NotNull PgRole _obj, @NotNull Map<String, String> _properties) {
        String objectId = _properties.get("ObjectId");
        String name = _properties.get("Name");
        String nameSurrogate = _properties.get("NameSurrogate");
        String nameScripted = _properties.get("NameScripted");
        String nameQuoted = _properties.get("NameQuoted");
        String comment = _properties.get("Comment");
        String outdated = _properties.get("Outdated");
        String superRole = _properties.get("SuperRole");
        String createDb = _properties.get("CreateDb");
        String connectionLimit = _properties.get("ConnectionLimit");
        String validUntil = _properties.get("ValidUntil");
        String config = _properties.get("Config");
        String inherit = _properties.get("Inherit");
        String createRole = _properties.get("CreateRole");
        String canLogin = _properties.get("CanLogin");
        String roleGrants = _properties.get("RoleGrants");
        String replication = _properties.get("Replication");
        String bypassRls = _properties.get("BypassRls");
        _obj.setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
        _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
        _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
        _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
        _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
        _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
        _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
        _obj.setSuperRole(superRole != null ? PropertyConverter.importBoolean(superRole) : false);
        _obj.setCreateDb(createDb != null ? PropertyConverter.importBoolean(createDb) : false);
        _obj.setConnectionLimit(connectionLimit != null ? PropertyConverter.importLong(connectionLimit) : -1L);
        _obj.setValidUntil(validUntil != null ? PropertyConverter.importString(validUntil) : null);
        // A missing key yields an empty list, which matches the export skipping empty config.
        _obj.setConfig(config != null ? PropertyConverter.importListOfString(config) : Collections.emptyList());
        // Inherit is the one flag whose absent value means true. This pairs with the export
        // writing it only when false.
        _obj.setInherit(inherit != null ? PropertyConverter.importBoolean(inherit) : true);
        _obj.setCreateRole(createRole != null ? PropertyConverter.importBoolean(createRole) : false);
        _obj.setCanLogin(canLogin != null ? PropertyConverter.importBoolean(canLogin) : false);
        // As with config, a missing key yields an empty list, which matches the export skipping
        // empty grants.
        _obj.setRoleGrants(
          roleGrants != null ? PgGPlumBasePropertyConverter.importListOfPgRoleGrant(roleGrants) : Collections.emptyList());
        _obj.setReplication(replication != null ? PropertyConverter.importBoolean(replication) : false);
        _obj.setBypassRls(bypassRls != null ? PropertyConverter.importBoolean(bypassRls) : false);
      }
    }
  }
}
