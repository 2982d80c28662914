/*
 * Fetches the FAQ from index2.php with a call that takes no arguments.
 */
package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Вывод FAQ
 */
public interface ApiGetFaq {
    @GET("/index2.php?method=get_faq")
    Call<RawGetFaq> getFaq(
    );
}
