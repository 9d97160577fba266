/*
 * Carries one number, total_users_count, as read from a server reply.
 */
package com.vellenex.visonicalerts.data.model;

public class ActiveUsersInfo {
    public int total_users_count;
}
