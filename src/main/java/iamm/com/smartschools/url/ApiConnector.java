package iamm.com.smartschools.url;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiConnector {
    /** The school's API; the system property api.url points it elsewhere. */
    public static Retrofit getUploadClient() {
        // A new client is built on every call, so api.url is read at upload time and a value set
        // later still applies. Retrofit requires the base URL to end in "/".
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("api.url", "http://localhost:8080/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
