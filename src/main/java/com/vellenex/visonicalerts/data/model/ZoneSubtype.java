package com.vellenex.visonicalerts.data.model;

/**
 * Finer kind of a zone device, sent by constant name.
 */
public enum ZoneSubtype {
    BASIC_KEYFOB,
    KEYFOB_ARM_LED,
    DSC_KEYFOB_1,
    DSC_KEYFOB_2,
    CONTACT_IOS
}
