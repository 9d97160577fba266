// Stand-in for Realm's io.realm.RealmSchema: declared for RealmMigration only; the in-memory store never migrates, so nothing implements it.
package io.realm;

public abstract class RealmSchema {

    public abstract RealmObjectSchema create(String className);

    public abstract RealmObjectSchema get(String className);
}
