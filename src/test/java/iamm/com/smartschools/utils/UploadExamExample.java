package iamm.com.smartschools.utils;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.net.URLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric plays Android, the host. It does the host's part (sign-in and the document
 * picker among it), uploads -Dexam.file as -Dexam.name and prints the notification UploadExam ends with.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadExamExample {
    /** In place of the document picker: answers a file's MIME type from its extension. */
    public static class Files extends ContentProvider {
        @Override
        public String getType(Uri uri) {
            // A ".pdf" name gives application/pdf. Unknown extensions fall back to octet-stream
            // rather than null.
            String type = URLConnection.guessContentTypeFromName(uri.getPath());
            return type != null ? type : "application/octet-stream";
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Signs the teacher in and queues the upload of exam, as the app's screens would. */
    static void startUpload(Application app, String token, String profileId, File exam, String examName) {
        // commit() writes synchronously, so the credentials are in place before the service reads
        // them. Mode 0 is MODE_PRIVATE.
        app.getSharedPreferences("info", 0).edit().putString("token", token).putString("profile_id", profileId).commit();
        Robolectric.setupContentProvider(Files.class, "files");
        UploadExam.startUpload(app, "content://files" + exam.getAbsolutePath(), exam.getPath(), examName);
    }

    /** Runs the service that was started last and returns the notification it ends with. */
    static Notification handle(Application app) {
        // Robolectric does not run started services on its own. This consumes the next queued
        // start intent and runs handleIntent on the test thread.
        Robolectric.buildIntentService(UploadExam.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        return print(app);
    }

    static String text(Notification notification) {
        // Throws if the notification has no text.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    static Notification notification(Application app) {
        // This id must match the one UploadExam notifies with. Otherwise this returns null and
        // text() throws.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(9898);
    }

    private static Notification print(Application app) {
        Notification notification = notification(app);
        System.out.print(notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + text(notification));
        // actions is null when the notification has none.
        for (Notification.Action action : notification.actions == null ? new Notification.Action[0] : notification.actions) {
            System.out.print(" [" + action.title + "]");
        }
        System.out.println();
        return notification;
    }

    @Test
    public void upload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // exam.file must be set, because new File(null) throws.
        startUpload(app, System.getProperty("token"), System.getProperty("profile"),
                new File(System.getProperty("exam.file")), System.getProperty("exam.name"));
        Notification done = handle(app);
        String retry = System.getProperty("retry");
        // retry is in seconds: -Dretry=5 waits 5000 ms. A retry happens only when the final
        // notification offers an action.
        if (retry != null && done.actions != null) {
            Thread.sleep(1000 * Long.parseLong(retry));
            // Fires the first action's PendingIntent, which queues another start. The next
            // handle() call runs it.
            done.actions[0].actionIntent.send();
            handle(app);
        }
    }
}
