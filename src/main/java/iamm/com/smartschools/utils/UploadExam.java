/*
 * Uploads an exam file and its name as a multipart request from a background worker thread and
 * reports the result through one notification. startUpload packs the content URI, file path and
 * exam name into an intent. onHandleIntent unpacks them and calls handleActionUpload, which shows
 * an indeterminate notification, enqueues the Retrofit call and blocks until a callback arrives.
 * Both callbacks finish through hideProgressBar, which reuses the builder and notificationManager
 * fields set by showProgressBar, so showProgressBar must run first; on failure the notification
 * gains a retry action that re-sends the same intent.
 */
package iamm.com.smartschools.utils;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import iamm.com.smartschools.R;
import iamm.com.smartschools.url.ApiConnector;
import iamm.com.smartschools.url.ApiInterfaces;
import iamm.com.smartschools.url.teacher.THomeworkModel;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class UploadExam extends IntentService {
    /**
     * Action string matched in onHandleIntent; an intent carrying any other action is ignored.
     */
    private static final String ACTION_UPLOAD = "iamm.com.smartschools.utils.action.UPLOAD";

    /**
     * Extra keys for the three string arguments; startUpload and the retry intent in
     * hideProgressBar both write under these keys, so they must stay in step with onHandleIntent.
     */
    private static final String EXTRA_URI = "iamm.com.smartschools.utils.extra.PARAM1";
    private static final String EXTRA_FILE = "iamm.com.smartschools.utils.extra.PARAM2";
    private static final String EXTRA_EXAM_NAME = "iamm.com.smartschools.utils.extra.PARAM3";

    /**
     * Set in showProgressBar and reused by hideProgressBar to update the same notification;
     * hideProgressBar returns early while either is still null.
     */
    private NotificationCompat.Builder builder;
    private NotificationManager notificationManager;

    public UploadExam() {
        // The name is passed to IntentService for its worker thread.
        super("UploadExam");
    }


    /**
     * Queues one upload; IntentService handles intents one at a time, and handleActionUpload
     * blocks until its callback, so several calls upload in sequence.
     */
    public static void startUpload(Context context, String uri, String file, String examName) {
        Intent intent = new Intent(context, UploadExam.class);
        intent.setAction(ACTION_UPLOAD);
        intent.putExtra(EXTRA_URI, uri);
        intent.putExtra(EXTRA_FILE, file);
        intent.putExtra(EXTRA_EXAM_NAME, examName);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_UPLOAD.equals(action)) {
                final String uri = intent.getStringExtra(EXTRA_URI);
                final String file = intent.getStringExtra(EXTRA_FILE);
                final String examName = intent.getStringExtra(EXTRA_EXAM_NAME);
                // The URI arrives as a string and is parsed back; the path becomes the File whose
                // contents form the request body.
                handleActionUpload(Uri.parse(uri),new File(file),examName);
            }
        }
    }

    private void handleActionUpload(Uri param1, File param2, String param3) {
        // 9898 is the notification id shared by the progress and result notifications, so the
        // result replaces the progress entry instead of adding a second one.
        showProgressBar(9898);
        Uri uri = param1;
        File fileCurrent = param2;
        String examNameFinal =param3;
        ApiInterfaces apiInterfaces = ApiConnector.getUploadClient().create(ApiInterfaces.class);
        MultipartBody.Part body;
        // With a null URI no file part is built and a null body goes into the call; otherwise the
        // MIME type comes from the content resolver for that URI.
        if (uri != null) {
            // create RequestBody instance from file
            RequestBody requestFile = RequestBody.create(MediaType.parse(getContentResolver().getType(uri)), fileCurrent);
            // MultipartBody.Part is used to send also the actual file name
            body = MultipartBody.Part.createFormData("exam", fileCurrent.getName(), requestFile);
        } else {
            body = null;
        }
        // The exam name is sent as a plain form field alongside the file part.
        RequestBody examName = RequestBody.create(MultipartBody.FORM, examNameFinal);
        // The request is enqueued asynchronously; the worker thread waits for the callbacks so
        // this IntentService does not stop before the result is shown.
        final CountDownLatch uploaded = new CountDownLatch(1);
        // The auth token and profile id are read from InfoPreference at call time, not when the
        // intent was queued.
        Call<THomeworkModel> uploadCall = apiInterfaces.uploadFile(InfoPreference.authToken(this), InfoPreference.getProfileId(this), examName, body);
        uploadCall.enqueue(new Callback<THomeworkModel>() {
            @Override
            public void onResponse(Call<THomeworkModel> call, Response<THomeworkModel> response) {
                // onResponse means the server answered at all, not that it accepted the file.
                if (response.isSuccessful() && response.code() == 200) {
                    // Only a 200 response whose success field equals SUCCESS counts as success;
                    // any other answer falls through to the failure notification below.
                    if (response.body().getSuccess().equals("SUCCESS")) {
                        hideProgressBar(9898, "Upload Successful", uri, fileCurrent,  examNameFinal);
                        // Each path through both callbacks counts the latch down exactly once,
                        // which releases the await below.
                        uploaded.countDown();
                        return;
                    }
                }
                hideProgressBar(9898, "Upload Failed", uri, fileCurrent,  examNameFinal);
                uploaded.countDown();
            }

            @Override
            public void onFailure(Call<THomeworkModel> call, Throwable t) {
                hideProgressBar(9898, "Upload Failed", uri, fileCurrent,  examNameFinal);
                uploaded.countDown();
            }
        });
        try {
            uploaded.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the method then returns without waiting for the
            // callback.
            Thread.currentThread().interrupt();
        }
    }


    private void showProgressBar(int id) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; older versions skip this and the
        // builder still receives the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.CHANNEL_ID), "Uploading Exam File", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        builder = new NotificationCompat.Builder(this, getString(R.string.CHANNEL_ID));
        // Max 100 with indeterminate set shows an animated bar with no fixed progress value.
        builder.setContentTitle("Exam File")
                .setContentText("Upload in progress")
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setProgress(100, 0, true);
        notificationManager.notify(id, builder.build());
    }

    private void hideProgressBar(int id, String res, Uri uri, File file, String examName) {
        if (builder == null || notificationManager == null) {
            return;
        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // setProgress(0, 0, false) removes the bar, and setContentIntent(null) leaves no tap
        // action on the result.
        builder.setContentText(res)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(null)
                .setProgress(0, 0, false);

        // The retry action is keyed on the exact failure text passed in from the callbacks, so
        // changing either string silently drops the "Upload Again" button.
        if (res.equals("Upload Failed")) {
            Intent intent = new Intent(this, UploadExam.class);
            intent.setAction(ACTION_UPLOAD);
            // The retry intent carries the same three extras as startUpload, so pressing it runs
            // handleActionUpload again with identical input.
            intent.putExtra(EXTRA_URI, uri.toString());
            intent.putExtra(EXTRA_FILE, file.getPath());
            intent.putExtra(EXTRA_EXAM_NAME, examName);
            // With the fixed request code 67644 and FLAG_UPDATE_CURRENT, one pending intent is
            // reused and its extras are replaced by those of the latest failed upload.
            PendingIntent pendingIntent = PendingIntent.getService(this, 67644,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(R.drawable.ic_document, "Upload Again", pendingIntent);
        }
        // Posting under the same id replaces the progress notification shown earlier.
        notificationManager.notify(id, builder.build());
    }
}
