/*
 * Drives the exam upload against a local MockWebServer: each test points api.url at it, writes a
 * small temp PDF, signs in and queues the upload, then runs the started service through
 * UploadExamExample.handle and checks the request and the notification text, including the Upload
 * Again retry.
 */
package iamm.com.smartschools.utils;

import static iamm.com.smartschools.utils.UploadExamExample.handle;
import static iamm.com.smartschools.utils.UploadExamExample.notification;
import static iamm.com.smartschools.utils.UploadExamExample.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadExamTest {
    @Rule
    public final MockWebServer server = new MockWebServer();
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockResponse accepted = new MockResponse().setBody("{\"success\": \"SUCCESS\"}");
    private File exam;

    @Before
    public void startUpload() throws Exception {
        // Set before the service runs, since ApiConnector reads api.url whenever it builds a
        // client; the server's root URL ends in a slash, as Retrofit's baseUrl needs.
        System.setProperty("api.url", server.url("/").toString());
        // The .pdf suffix lets the fixture's provider guess application/pdf, the Content-Type
        // checked in assertUploaded.
        exam = File.createTempFile("exam", ".pdf");
        Files.writeString(exam.toPath(), "x^2 = 4");
        UploadExamExample.startUpload(app, "T0KEN", "42", exam, "Algebra");
    }

    private void assertUploaded() throws InterruptedException {
        // takeRequest returns null after ten seconds without a request, so a missing upload fails
        // on the next line.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("T0KEN", request.getHeader("Authorization"));
        assertEquals("/exam/upload?profile_id=42", request.getPath());
        String body = request.getBody().readUtf8();
        // A blank line (CRLF CRLF) ends each part's headers, so this matches the field's whole
        // value.
        assertTrue(body, body.contains("name=\"exam_name\"") && body.contains("\r\n\r\nAlgebra\r\n"));
        assertTrue(body, body.contains("name=\"exam\"; filename=\"" + exam.getName() + "\"\r\nContent-Type: application/pdf\r\n")
                && body.contains("\r\n\r\nx^2 = 4\r\n"));
    }

    @Test
    public void uploadsTheExamAsTheSignedInTeacher() throws Exception {
        String[] shown = new String[1];
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Read inside the dispatcher to capture the notification shown while the request
                // is in flight.
                shown[0] = text(notification(app));
                return accepted;
            }
        });
        assertEquals("Upload Successful", text(handle(app)));
        assertEquals("Upload in progress", shown[0]);
        assertUploaded();
    }

    @Test
    public void aRefusedUploadFailsAndUploadAgainResendsIt() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(401));
        Notification failed = handle(app);
        assertEquals("Upload Failed", text(failed));
        assertEquals(1, failed.actions.length);
        assertEquals("Upload Again", failed.actions[0].title.toString());
        // Takes the refused request off the queue so that assertUploaded sees the resent one.
        server.takeRequest();

        failed.actions[0].actionIntent.send();
        server.enqueue(accepted);
        assertEquals("Upload Successful", text(handle(app)));
        assertUploaded();
    }

    @Test
    public void anUnreachableServerFailsTheUpload() throws Exception {
        // A shut-down server refuses the connection, which must also end in Upload Failed.
        server.shutdown();
        assertEquals("Upload Failed", text(handle(app)));
    }
}
