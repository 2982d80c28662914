/*
 * Reads and writes the user profile through two GET methods on index.php.
 */
package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Получить / обновить профиль пользователя
 */
public interface ApiGetUserProfile {
    /**
     * Looks up a profile by email and parses it into RawGetUserProfile.
     */
    @GET("/index.php?method=get_user_profile")
    Call<RawGetUserProfile> getUserProfile(
            @Query("email") String email
    );

    /**
     * Saving is also a GET, so every field goes in the URL query. Retrofit drops null strings, so
     * those keys are not sent, while the five long ids are always sent because primitives cannot
     * be null.
     */
    @GET("/index.php?method=set_user_profile")
    Call<RawApiAnswer> setUserProfile(
        @Query("lastname") String lastname,
        @Query("firstname") String firstname,
        @Query("secondname") String secondname,
        @Query("mobilephone") String mobilephone,

        @Query("city") String city,
        @Query("company") String company,
        @Query("post") String post,
        @Query("phone") String phone,

        @Query("whatsapp") String whatsapp,
        @Query("telegram") String telegram,
        @Query("view_contacts") String view_contacts,
        @Query("website") String website,

        @Query("company_info") String company_info,
        @Query("user_info") String user_info,
        @Query("gender_id") long gender_id,
        @Query("country_id") long country_id,
        @Query("region_id") long region_id,

        @Query("staffcount_id") long staffcount_id,
        @Query("influence_id") long influence_id
    );
}
