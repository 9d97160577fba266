package com.vellenex.visonicalerts.data.model;

/**
 * Body of 3.0/zwave_enable_driver. Nothing calls it yet, so it carries no fields.
 */
public class EnableDriverRequestBody {
}
