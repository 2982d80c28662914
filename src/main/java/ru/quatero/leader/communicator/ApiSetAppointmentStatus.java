/*
 * Changes the status of one appointment at an expo through set_appointment_status, passing the
 * status as an int.
 */
package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiSetAppointmentStatus {

	@GET("/index.php?method=set_appointment_status")
		Call<RawApiAnswer> apiSetAppointmentStatus (
		@Query("expo_id") long expo_id,
		@Query("appointment_id") long appointment_id,
		@Query("status") int status
	);

}
