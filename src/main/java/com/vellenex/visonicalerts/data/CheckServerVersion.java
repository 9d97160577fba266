/*
 * Retrofit service that fetches the server's /rest_api/version endpoint as a Versions object.
 */
package com.vellenex.visonicalerts.data;

import com.vellenex.visonicalerts.data.model.Versions;

import retrofit2.Call;
import retrofit2.http.GET;

public interface CheckServerVersion {

    @GET("/rest_api/version")
    Call<Versions> version();
}
