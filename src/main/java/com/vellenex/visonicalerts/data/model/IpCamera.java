package com.vellenex.visonicalerts.data.model;

/**
 * Item of 3.0/ip_cameras. No screen lists IP cameras yet, so no field is read.
 */
public class IpCamera {
}
