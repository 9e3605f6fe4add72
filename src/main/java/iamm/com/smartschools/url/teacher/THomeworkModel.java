package iamm.com.smartschools.url.teacher;

/** The server's reply to an upload. */
public class THomeworkModel {
    /**
     * Gson fills this from the reply's "success" field. It stays null when the field is absent.
     */
    private String success;

    public String getSuccess() {
        return success;
    }
}
