/*
 * Lists appointments for an expo and a staff member, sending the staff id under the key staf_id.
 */
package ru.quatero.leader.communicator;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetAppointmentsUser {

	@GET("/index.php?method=get_appointments_user")
	Call<RawAppointments> AppointmentsUser(
			@Query("expo_id") long expoId,
			@Query("staf_id") long staf_id

	);
}
