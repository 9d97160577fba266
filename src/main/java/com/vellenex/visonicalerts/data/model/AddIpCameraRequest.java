package com.vellenex.visonicalerts.data.model;

/**
 * Body of 3.0/add_ip_camera. No screen adds IP cameras yet, so it carries no fields.
 */
public class AddIpCameraRequest {
}
