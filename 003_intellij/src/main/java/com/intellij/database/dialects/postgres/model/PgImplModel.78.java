package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.util.Functions;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {

  /**
   * Binds the Postgres model to its dialect, the LightRoot meta tree and the constructor used to
   * build instances.
   */
  public static final BasicMetaModel<PgModel> META = new BasicMetaModel<>(
    Dbms.POSTGRES,
    LightRoot.META,
    PgModel.class,
    PgImplModel::new);

  /**
   * A foreign data wrapper element whose property state lives in the delegate. This class adds
   * change tracking, id registration and the foreign-server child family on top.
   */
  static final class ForeignDataWrapper extends BaseRegularElement<PgForeignDataWrapper> implements PgForeignDataWrapper {
    private final BaseNamingIdentifyingFamily<ForeignServer> myForeignServers;

    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.FOREIGN_DATA_WRAPPER;
    }

    private ForeignDataWrapper(@NotNull BaseFamily<ForeignDataWrapper> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
      // Foreign servers are the only child family of a wrapper. The family is created before the
      // wrapper registers itself, so it exists once the element is reachable by id.
      myForeignServers = new BaseNamingIdentifyingFamily<>(
        this,
        ObjectKind.SERVER,
        ForeignServer::new);
      ((Database)getDatabase()).registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull Database getParent() {
      // The parent is whatever owns the parent family. Wrappers are therefore expected to sit in a
      // Database-owned family.
      Database owner = (Database)getParentFamily().owner;
      if (owner == null) {
        $$$reportNull$$$0(2);
      }
      return owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<ForeignDataWrapper> getParentFamily() {
      BaseNamingIdentifyingFamily parentFamily = (BaseNamingIdentifyingFamily)super.getParentFamily();
      if (parentFamily == null) {
        $$$reportNull$$$0(3);
      }
      return parentFamily;
    }

    @Override
    public @NotNull BasicElement getDasParent() {
      Database parent = getParent();
      if (parent == null) {
        $$$reportNull$$$0(4);
      }
      return parent;
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      if (consumer == null) {
        $$$reportNull$$$0(5);
      }
      ((PgForeignDataWrapper)getDelegate()).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      if (_properties == null) {
        $$$reportNull$$$0(6);
      }
      // Properties are read back through the meta object's deserializer, not through the
      // individual setters on this class.
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull JBIterable<@NotNull ? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      JBIterable dasChildren = PgGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
      if (dasChildren == null) {
        $$$reportNull$$$0(7);
      }
      return dasChildren;
    }

    @Override
    public @NotNull JBIterable<@NotNull ? extends BasicModElement> getChildren() {
      // Children are the members of every family, concatenated in the order getFamilies returns
      // them.
      JBIterable iterable = JBIterable.from(getFamilies()).flatten(Functions.id());
      if (iterable == null) {
        $$$reportNull$$$0(8);
      }
      return iterable;
    }

    @Override
    public @NotNull List<ObjectKind> getFamilyKinds() {
      // This list and getFamilies must stay parallel: SERVER at index 0 matches myForeignServers
      // at index 0.
      List list = Collections.singletonList(ObjectKind.SERVER);
      if (list == null) {
        $$$reportNull$$$0(9);
      }
      return list;
    }

    @Override
    public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      List list = Collections.singletonList(myForeignServers);
      if (list == null) {
        $$$reportNull$$$0(10);
      }
      return list;
    }

    /**
     * True as soon as at least one foreign server exists.
     */
    public boolean hasChildren() {
      return !myForeignServers.isEmpty();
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
      // The no-argument form always includes surrogate elements in the identity.
      String s = identity(true);
      if (s == null) {
        $$$reportNull$$$0(11);
      }
      return s;
    }

    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      JBIterable predecessors = PgGeneratedModelUtil.getPredecessors((BasicElement)this);
      if (predecessors == null) {
        $$$reportNull$$$0(12);
      }
      return predecessors;
    }

    @Override
    public @NotNull boolean isElementSurrogate() {
      return PgGeneratedModelUtil.isElementSurrogate(this);
    }

    public @NotNull String calculateDisplayOrder() {
      String s = PgGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
      if (s == null) {
        $$$reportNull$$$0(13);
      }
      return s;
    }

    public @NotNull String identity(boolean includingSurrogate) {
      String s = PgGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
      if (s == null) {
        $$$reportNull$$$0(14);
      }
      return s;
    }

    public @NotNull String getDisplayName() {
      String s = PgGeneratedModelUtil.getDisplayName(this);
      if (s == null) {
        $$$reportNull$$$0(15);
      }
      return s;
    }

    @Override
    public boolean isAutoCreated() {
      return PgGeneratedModelUtil.getAutoCreated(this);
    }


    @Override
    public @Nullable BasicSchema getSchema() {
      // Returns null when the wrapper has no database, instead of failing.
      PgDatabase database = getDatabase();
      return database != null ? database.getSchema() : null;
    }

    @Override
    public @NotNull ModNamingIdentifyingFamily<? extends PgForeignServer> getForeignServers() {
      BaseNamingIdentifyingFamily myForeignServers = this.myForeignServers;
      if (myForeignServers == null) {
        $$$reportNull$$$0(16);
      }
      return myForeignServers;
    }

    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      if (kind == null) {
        $$$reportNull$$$0(17);
      }
      // Only SERVER maps to a family. Any other kind yields null, not an exception.
      if (kind == ObjectKind.SERVER) {
        return myForeignServers;
      }
      return null;
    }

    @Override
    public long getObjectId() {
      return ((PgForeignDataWrapper)getDelegate()).getObjectId();
    }

    @Override
    public void setObjectId(long objectId) {
      // The registry is keyed by object id, so the old key is removed before the delegate changes
      // and the new key is added after. Reversing either step leaves a stale entry or registers
      // under the wrong id.
      if (((PgForeignDataWrapper)getDelegate()).getObjectId() == objectId) return;
      // Each setter returns early on an unchanged value and calls modifying(true) before writing,
      // so no-op assignments never mark the element as modified.
      modifying(true);
      Database database = (Database)getDatabase();
      database.unregisterIdentifiedElement(getObjectId());
      ((PgForeignDataWrapper)getDelegate()).setObjectId(objectId);
      database.registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull String getName() {
      String name = ((PgForeignDataWrapper)getDelegate()).getName();
      if (name == null) {
        $$$reportNull$$$0(18);
      }
      return name;
    }

    @Override
    public void setName(@NotNull String name) {
      if (name == null) {
        $$$reportNull$$$0(19);
      }
      // The delegate's name is compared directly. An identical name neither marks the element
      // modified nor triggers rename handling.
      if (((PgForeignDataWrapper)getDelegate()).getName().equals(name)) return;
      modifying(true);
      // The old name must be read before the delegate is updated, because handleRename needs the
      // previous value.
      String oldName = getName();
      ((PgForeignDataWrapper)getDelegate()).setName(name);
      PgGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return ((PgForeignDataWrapper)getDelegate()).isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      if (((PgForeignDataWrapper)getDelegate()).isNameSurrogate() == nameSurrogate) return;
      modifying(true);
      ((PgForeignDataWrapper)getDelegate()).setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return ((PgForeignDataWrapper)getDelegate()).isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (((PgForeignDataWrapper)getDelegate()).isNameScripted() == nameScripted) return;
      modifying(true);
      ((PgForeignDataWrapper)getDelegate()).setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return ((PgForeignDataWrapper)getDelegate()).isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (((PgForeignDataWrapper)getDelegate()).isNameQuoted() == nameQuoted) return;
      modifying(true);
      ((PgForeignDataWrapper)getDelegate()).setNameQuoted(nameQuoted);
    }

    @Override
    public @Nullable String getComment() {
      return ((PgForeignDataWrapper)getDelegate()).getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
      // The nullable string properties go through PgImplModel.eq instead of calling equals on the
      // current value, which may be null.
      if (PgImplModel.eq(((PgForeignDataWrapper)getDelegate()).getComment(), comment)) return;
      modifying(true);
      ((PgForeignDataWrapper)getDelegate()).setComment(comment);
    }

    @Override
    public boolean isOutdated() {
      return ((PgForeignDataWrapper)getDelegate()).isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      if (((PgForeignDataWrapper)getDelegate()).isOutdated() == outdated) return;
      modifying(true);
      ((PgForeignDataWrapper)getDelegate()).setOutdated(outdated);
    }

    @Override
    public long getStateNumber() {
      return ((PgForeignDataWrapper)getDelegate()).getStateNumber();
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (((PgForeignDataWrapper)getDelegate()).getStateNumber() == stateNumber) return;
      modifying(true);
      ((PgForeignDataWrapper)getDelegate()).setStateNumber(stateNumber);
    }

    @Override
    public @Nullable String getOwner() {
      return ((PgForeignDataWrapper)getDelegate()).getOwner();
    }

    @Override
    public void setOwner(@Nullable String owner) {
      if (PgImplModel.eq(((PgForeignDataWrapper)getDelegate()).getOwner(), owner)) return;
      modifying(true);
      ((PgForeignDataWrapper)getDelegate()).setOwner(owner);
    }

    @Override
    public boolean isFaceless() {
      return ((PgForeignDataWrapper)getDelegate()).isFaceless();
    }

    @Override
    public void setFaceless(boolean faceless) {
      if (((PgForeignDataWrapper)getDelegate()).isFaceless() == faceless) return;
      modifying(true);
      ((PgForeignDataWrapper)getDelegate()).setFaceless(faceless);
    }

    @Override
    public @Nullable String getHandler() {
      return ((PgForeignDataWrapper)getDelegate()).getHandler();
    }

    @Override
    public void setHandler(@Nullable String handler) {
      if (PgImplModel.eq(((PgForeignDataWrapper)getDelegate()).getHandler(), handler)) return;
      modifying(true);
      ((PgForeignDataWrapper)getDelegate()).setHandler(handler);
    }

    @Override
    public @Nullable String getHandlerSchema() {
      return ((PgForeignDataWrapper)getDelegate()).getHandlerSchema();
    }

    @Override
    public void setHandlerSchema(@Nullable String handlerSchema) {
      if (PgImplModel.eq(((PgForeignDataWrapper)getDelegate()).getHandlerSchema(), handlerSchema)) return;
      modifying(true);
      ((PgForeignDataWrapper)getDelegate()).setHandlerSchema(handlerSchema);
    }

    @Override
    public @Nullable String getValidator() {
      return ((PgForeignDataWrapper)getDelegate()).getValidator();
    }

    @Override
    public void setValidator(@Nullable String validator) {
      if (PgImplModel.eq(((PgForeignDataWrapper)getDelegate()).getValidator(), validator)) return;
      modifying(true);
      ((PgForeignDataWrapper)getDelegate()).setValidator(validator);
    }

    @Override
    public @Nullable String getValidatorSchema() {
      return ((PgForeignDataWrapper)getDelegate()).getValidatorSchema();
    }

    @Override
    public void setValidatorSchema(@Nullable String validatorSchema) {
      if (PgImplModel.eq(((PgForeignDataWrapper)getDelegate()).getValidatorSchema(), validatorSchema)) return;
      modifying(true);
      ((PgForeignDataWrapper)getDelegate()).setValidatorSchema(validatorSchema);
    }

    @Override
    public @NotNull List<String> getOptions() {
      List options = ((PgForeignDataWrapper)getDelegate()).getOptions();
      if (options == null) {
        $$$reportNull$$$0(20);
      }
      return options;
    }

    @Override
    public void setOptions(@Nullable List<String> options) {
      // This only skips when both the new and current lists are empty. Two equal non-empty lists
      // still count as a modification.
      if (options.isEmpty() && ((PgForeignDataWrapper)getDelegate()).getOptions().isEmpty()) return;
      modifying(true);
      ((PgForeignDataWrapper)getDelegate()).setOptions(options);
    }

    @Override
    public void setOptions(String... options) {
      // The varargs form wraps the array in a fixed-size list view and routes it through the list
      // setter. The same empty-list check applies.
      setOptions(Arrays.asList(options));
    }

    @Override
    public @Nullable PgRoutine getHandlerRef() {
      // Resolves the handler by its schema and name among routines of the same database. The
      // result is null when no such routine is found.
      PgRoutine res = PgGeneratedModelUtil.findInDatabase(this, getHandlerSchema(), getHandler(), LightRoot.LightDatabase.LightSchema.LightRoutine.META, PgRoutine.class);
      if (res != null) return res;
      return null;
    }

    @Override
    public @Nullable PgRoutine getValidatorRef() {
      // Same lookup as the handler, using the validator schema and name.
      PgRoutine res = PgGeneratedModelUtil.findInDatabase(this, getValidatorSchema(), getValidator(), LightRoot.LightDatabase.LightSchema.LightRoutine.META, PgRoutine.class);
      if (res != null) return res;
      return null;
    }

    private static void $$$reportNull$$$0(int i) {
      String s;
      switch (i) {
        case 1:
        case 5:
        case 6:
        case 17:
        case 19:
          s = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
          break;
        default:
          s = "@NotNull method %s.%s must not return null";
          break;
      }
      int size;
      switch (i) {
        case 1:
        case 5:
        case 6:
        case 17:
        case 19:
          // Parameter messages have three placeholders (parameter, class, method). Return messages
          // have two (class, method).
          size = 3;
          break;
        default:
          size = 2;
          break;
      }
      Object[] args = new Object[size];
      switch (i) {
        case 1:
          args[0] = "parentFamily";
          break;
        case 5:
          args[0] = "consumer";
          break;
        case 6:
          args[0] = "_properties";
          break;
        case 17:
          args[0] = "kind";
          break;
        case 19:
          args[0] = "name";
          break;
        default:
          // For return codes the first argument is the class and the second is the method, so the
          // class name moves to slot 0.
          args[0] = "com/intellij/database/dialects/postgres/model/PgImplModel$ForeignDataWrapper";
          break;
      }
      switch (i) {
        case 1:
        case 5:
        case 6:
        case 17:
        case 19:
          args[1] = "com/intellij/database/dialects/postgres/model/PgImplModel$ForeignDataWrapper";
          break;
        case 2:
          args[1] = "getParent";
          break;
        case 3:
          args[1] = "getParentFamily";
          break;
        case 4:
          args[1] = "getDasParent";
          break;
        case 7:
          args[1] = "getDasChildren";
          break;
        case 8:
          args[1] = "getChildren";
          break;
        case 9:
          args[1] = "getFamilyKinds";
          break;
        case 10:
          args[1] = "getFamilies";
          break;
        case 11:
        case 14:
          args[1] = "identity";
          break;
        case 12:
          args[1] = "getPredecessors";
          break;
        case 13:
          args[1] = "calculateDisplayOrder";
          break;
        case 15:
          args[1] = "getDisplayName";
          break;
        case 16:
          args[1] = "getForeignServers";
          break;
        case 18:
          args[1] = "getName";
          break;
        case 20:
          args[1] = "getOptions";
          break;
        // Any code not listed, such as 0, is reported against getKind.
        default:
          args[1] = "getKind";
          break;
      }
      switch (i) {
        case 1:
          args[2] = "<init>";
          break;
        case 5:
          args[2] = "exportProperties";
          break;
        case 6:
          args[2] = "importProperties";
          break;
        case 17:
          args[2] = "familyOf";
          break;
        case 19:
          args[2] = "setName";
          break;
        default:
          break;
      }
      String message = String.format(s, args);
      RuntimeException e;
      switch (i) {
        case 1:
        case 5:
        case 6:
        case 17:
        case 19:
          e = new IllegalArgumentException(message);
          break;
        default:
          e = new IllegalStateException(message);
          break;
      }
      // This method never returns normally. Callers rely on it throwing before the null value is
      // used.
      throw e;
    }
  }
}
