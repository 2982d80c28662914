/*
 * Fetches any absolute URL, and because @Streaming leaves the body unbuffered, callers must read
 * and close it.
 */
package ru.quatero.leader.communicator;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Скачивание файла
 */
public interface ApiDownloadFile {

		@Streaming
		@GET
		Call<ResponseBody> downloadFile( @Url String fileUrl );

}
