/*
 * Books an appointment with a staff member at an expo through the add_appointment_user method.
 */
package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiAddAppointment {

	/**
	 * Start and end are passed as strings that the caller formats.
	 */
	@GET("/index.php?method=add_appointment_user")
		Call<RawAddAppointment> apiAddAppointment(
		@Query("expo_id") long expo_id,
		@Query("staff_id") long staff_id,
		@Query("dtstart") String dtstart,
		@Query("dtend") String dtend,
		@Query("target_id") long target_id,
		@Query("place_id") long place_id,
		@Query("comments") String comments
	);

}
