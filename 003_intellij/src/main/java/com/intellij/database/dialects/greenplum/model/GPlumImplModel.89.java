package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgAmOp;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgAmProc;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.meta.BasicMetaModel;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GPlumImplModel extends BaseModel implements GPlumModel {
  /**
   * The factory casts its argument to ModelTextStorage, so any other storage type throws
   * ClassCastException.
   */
  public static final BasicMetaModel<GPlumModel> META = new BasicMetaModel<>(
    Dbms.GREENPLUM,
    LightRoot.META,
    GPlumModel.class,
    qualifiedTextStorage -> new GPlumImplModel((ModelTextStorage)qualifiedTextStorage)
  );

  /**
   * Every setter returns early when the delegate already holds the value, so modifying(true) runs
   * only on a real change. It always runs before the delegate is written.
   */
  static final class OperatorClass extends BaseRegularElement<GPlumOperatorClass> implements GPlumOperatorClass {
    @Override
    public void setName(@NotNull String name) {
      // Compared against the delegate's current name, which is dereferenced, so it must be
      // non-null here.
      if (getDelegate().getName().equals(name)) {
        return;
      }
      modifying(true);
      // Read before the delegate changes because handleRename needs the previous name. Reading it
      // after the next line would pass the new name instead.
      String oldName = getName();
      getDelegate().setName(name);
      GPlumGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return getDelegate().isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      if (getDelegate().isNameSurrogate() == nameSurrogate) {
        return;
      }
      modifying(true);
      getDelegate().setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return getDelegate().isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (getDelegate().isNameScripted() == nameScripted) {
        return;
      }
      modifying(true);
      getDelegate().setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return getDelegate().isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (getDelegate().isNameQuoted() == nameQuoted) {
        return;
      }
      modifying(true);
      getDelegate().setNameQuoted(nameQuoted);
    }

    @Override
    @Nullable
    public String getComment() {
      return getDelegate().getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (GPlumImplModel.eq(getDelegate().getComment(), comment)) {
        return;
      }
      modifying(true);
      getDelegate().setComment(comment);
    }

    @Override
    public boolean isOutdated() {
      return getDelegate().isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      if (getDelegate().isOutdated() == outdated) {
        return;
      }
      modifying(true);
      getDelegate().setOutdated(outdated);
    }

    @Override
    @Nullable
    public String getOwner() {
      return getDelegate().getOwner();
    }

    @Override
    public void setOwner(@Nullable String owner) {
      if (GPlumImplModel.eq(getDelegate().getOwner(), owner)) {
        return;
      }
      modifying(true);
      getDelegate().setOwner(owner);
    }

    @Override
    public boolean isFaceless() {
      return getDelegate().isFaceless();
    }

    @Override
    public void setFaceless(boolean faceless) {
      if (getDelegate().isFaceless() == faceless) {
        return;
      }
      modifying(true);
      getDelegate().setFaceless(faceless);
    }

    @Override
    public long getStateNumber() {
      return getDelegate().getStateNumber();
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (getDelegate().getStateNumber() == stateNumber) {
        return;
      }
      modifying(true);
      getDelegate().setStateNumber(stateNumber);
    }

    @Override
    @NotNull
    public List<PgAmOp> getAmOps() {
      return getDelegate().getAmOps();
    }

    @Override
    public void setAmOps(@Nullable List<PgAmOp> amOps) {
      // Null and empty count as equal only when the stored list is already empty. Any non-empty
      // argument, or null replacing a non-empty list, marks the model modified without comparing
      // contents.
      if ((amOps == null || amOps.isEmpty()) && getDelegate().getAmOps().isEmpty()) {
        return;
      }
      modifying(true);
      getDelegate().setAmOps(amOps);
    }

    @Override
    public void setAmOps(PgAmOp... amOps) {
      // Called with no arguments, this gives an empty list, which is a no-op when no ops are
      // stored. The list is backed by the passed array.
      setAmOps(Arrays.asList(amOps));
    }

    @Override
    @NotNull
    public List<PgAmProc> getAmProcs() {
      return getDelegate().getAmProcs();
    }

    @Override
    public void setAmProcs(@Nullable List<PgAmProc> amProcs) {
      if ((amProcs == null || amProcs.isEmpty()) && getDelegate().getAmProcs().isEmpty()) {
        return;
      }
      modifying(true);
      getDelegate().setAmProcs(amProcs);
    }

    @Override
    public void setAmProcs(PgAmProc... amProcs) {
      // Same as setAmOps: an empty call is a no-op only when no procs are stored.
      setAmProcs(Arrays.asList(amProcs));
    }

    @Override
    public long getAccessMethodId() {
      return getDelegate().getAccessMethodId();
    }

    @Override
    public void setAccessMethodId(long accessMethodId) {
      if (getDelegate().getAccessMethodId() == accessMethodId) {
        return;
      }
      modifying(true);
      getDelegate().setAccessMethodId(accessMethodId);
    }

    @Override
    @Nullable
    public String getAccessMethodName() {
      return getDelegate().getAccessMethodName();
    }

    @Override
    public void setAccessMethodName(@Nullable String accessMethodName) {
      if (GPlumImplModel.eq(getDelegate().getAccessMethodName(), accessMethodName)) {
        return;
      }
      modifying(true);
      getDelegate().setAccessMethodName(accessMethodName);
    }

    @Override
    public long getOperatorFamilyId() {
      return getDelegate().getOperatorFamilyId();
    }

    @Override
    public void setOperatorFamilyId(long operatorFamilyId) {
      if (getDelegate().getOperatorFamilyId() == operatorFamilyId) {
        return;
      }
      modifying(true);
      getDelegate().setOperatorFamilyId(operatorFamilyId);
    }

    @Override
    @Nullable
    public String getOperatorFamilyName() {
      return getDelegate().getOperatorFamilyName();
    }

    @Override
    public void setOperatorFamilyName(@Nullable String operatorFamilyName) {
      if (GPlumImplModel.eq(getDelegate().getOperatorFamilyName(), operatorFamilyName)) {
        return;
      }
      modifying(true);
      getDelegate().setOperatorFamilyName(operatorFamilyName);
    }

    @Override
    @NotNull
    public DataType getInType() {
      return getDelegate().getInType();
    }

    @Override
    public void setInType(@NotNull DataType inType) {
      // equals is called on the stored type, which is non-null, so no null guard is needed on that
      // side.
      if (getDelegate().getInType().equals(inType)) {
        return;
      }
      modifying(true);
      getDelegate().setInType(inType);
    }

    @Override
    @NotNull
    public DataType getKeyType() {
      return getDelegate().getKeyType();
    }

    @Override
    public void setKeyType(@NotNull DataType keyType) {
      if (getDelegate().getKeyType().equals(keyType)) {
        return;
      }
      modifying(true);
      getDelegate().setKeyType(keyType);
    }

    @Override
    public boolean isDefaultClass() {
      return getDelegate().isDefaultClass();
    }

    @Override
    public void setDefaultClass(boolean defaultClass) {
      if (getDelegate().isDefaultClass() == defaultClass) {
        return;
      }
      modifying(true);
      getDelegate().setDefaultClass(defaultClass);
    }

    @Override
    @Nullable
    public GPlumAccessMethod getAccessMethod() {
      // A match by id wins. The name is tried only when no access method with that id exists in
      // the database.
      GPlumAccessMethod res = GPlumGeneratedModelUtil.findInDatabase(this, getAccessMethodId(), LightRoot.LightDatabase.LightAccessMethod.META, GPlumAccessMethod.class);
      if (res != null) {
        return res;
      }
      res = GPlumGeneratedModelUtil.findInDatabase(this, getAccessMethodName(), LightRoot.LightDatabase.LightAccessMethod.META, GPlumAccessMethod.class);
      if (res != null) {
        return res;
      }
      // Reached only when neither the id nor the name resolves to an access method.
      return null;
    }

    @Override
    @Nullable
    public GPlumOperatorFamily getOperatorFamily() {
      // The id lookup spans the whole database, but the name fallback below searches only the
      // schema. A same-named family in another schema is therefore not found by name.
      GPlumOperatorFamily res = GPlumGeneratedModelUtil.findInDatabase(this, getOperatorFamilyId(), LightRoot.LightDatabase.LightSchema.LightOperatorFamily.META, GPlumOperatorFamily.class);
      if (res != null) {
        return res;
      }
      res = GPlumGeneratedModelUtil.findInSchema(this, getOperatorFamilyName(), LightRoot.LightDatabase.LightSchema.LightOperatorFamily.META, GPlumOperatorFamily.class);
      if (res != null) {
        return res;
      }
      // Reached only when the id finds nothing in the database and the name finds nothing in the
      // schema.
      return null;
    }
  }
}
