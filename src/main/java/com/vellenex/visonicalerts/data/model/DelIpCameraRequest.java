package com.vellenex.visonicalerts.data.model;

/**
 * Body of 3.0/del_ip_camera. No screen removes IP cameras yet, so it carries no fields.
 */
public class DelIpCameraRequest {
}
