/*
 * Flag read from is_master_user saying whether the user is a master user.
 */
package com.vellenex.visonicalerts.data.model;

public class MasterUserInfo {
    public boolean is_master_user;
}
