// Stand-in for Realm's io.realm.RealmModel: marks a class the store can keep.
package io.realm;

public interface RealmModel {
}
