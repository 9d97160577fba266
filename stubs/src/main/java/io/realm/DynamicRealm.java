// Stand-in for Realm's io.realm.DynamicRealm: declared for RealmMigration only; the in-memory store never migrates, so nothing implements it.
package io.realm;

public abstract class DynamicRealm {

    public abstract RealmSchema getSchema();

    public abstract RealmQuery<DynamicRealmObject> where(String className);

    public abstract DynamicRealmObject createObject(String className);

    public abstract DynamicRealmObject createObject(String className, Object primaryKeyValue);
}
