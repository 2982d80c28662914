/*
 * Requests a company's contacts, using the key company_id where get_company uses comp_id.
 */
package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Получить контактную инфу для компании
 */
public interface ApiGetCompanyContacts {
    @GET("/index.php?method=get_company_contacts")
    Call<RawGetCompanyContacts> getCompanyContacts(
            @Query("company_id") long company_id
    );
}
