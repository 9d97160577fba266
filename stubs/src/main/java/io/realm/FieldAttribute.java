// Stand-in for Realm's io.realm.FieldAttribute, for RealmObjectSchema.addField.
package io.realm;

public enum FieldAttribute {
    REQUIRED
}
