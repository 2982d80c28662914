/*
 * Fetches a user profile from index2.php with format=ALL fixed in the path, selected by expo id
 * and code.
 */
package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiIndex2GetUserProfile {

    @GET("/index2.php?method=get_user_profile&format=ALL")
    Call<RawIndex2GetUserProfile> getUserProfile(
            @Query("expo_id") long expoId,
            @Query("code") String code
    );
}
