/*
 * Declares the Retrofit call that posts an exam as multipart to exam/upload, with the token as the
 * Authorization header and the profile id as a query parameter.
 */
package iamm.com.smartschools.url;

import iamm.com.smartschools.url.teacher.THomeworkModel;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface ApiInterfaces {
    /**
     * The unnamed exam part supplies its own name and filename.
     */
    @Multipart
    @POST("exam/upload")
    Call<THomeworkModel> uploadFile(@Header("Authorization") String token, @Query("profile_id") String profileId,
                                    @Part("exam_name") RequestBody examName, @Part MultipartBody.Part exam);
}
