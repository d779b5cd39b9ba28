/*
 * Uploads avatar images by key to the backup server as multipart POSTs, one IntentService job at a
 * time, and refreshes the image loader's cached copies before each upload. uploadPending collects
 * keys that failed earlier from AvatarManager and starts the service with them. onHandleIntent
 * opens one HTTP client, resolves each key's source file and hands it to sendAvatar. On success
 * sendAvatar removes the key from AvatarManager and sends a local "finish_upload" broadcast. Any
 * failure adds the key back there, so a later uploadPending call retries it.
 */
package ralvitor.connector.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.http.AndroidHttpClient;
import android.support.v4.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import ralvitor.connector.MainActivity;
import ralvitor.connector.api.BackupApi;
import ralvitor.connector.db.AvatarManager;
import ralvitor.core.utils.StringUtils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.util.EntityUtils;

public class UploadAvatarService extends IntentService {

    private static final String SERVICE_NAME = "upload_avatar_service";
    /**
     * In the service intent this extra holds a long[] of avatar keys, but in the "finish_upload"
     * broadcast it holds a single long.
     */
    public static final String KEY = "key";
    /**
     * Optional path of the image to upload; one path serves every key of the intent, and when it
     * is empty each key falls back to its own file in the cache dir.
     */
    public static final String FILE = "image_file_path";

    public UploadAvatarService() {
        super(SERVICE_NAME);
    }

    /**
     * Sends again the avatars whose upload failed (kept in pendingAvatars). No FILE is given, so
     * each key uses its copy in the cache dir.
     */
    public static void uploadPending(Context context) {
        // An empty list starts no service at all; otherwise the boxed keys are unboxed into the
        // long[] that onHandleIntent reads back with getLongArrayExtra.
        List<Long> pending = AvatarManager.getInstance().getList();
        if (!pending.isEmpty()) {
            long[] keys = new long[pending.size()];
            for (int i = 0; i < keys.length; i++) {
                keys[i] = pending.get(i);
            }
            Intent intent = new Intent(context, UploadAvatarService.class);
            intent.putExtra(KEY, keys);
            context.startService(intent);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        //send broadcast to ui thread that something is going wrong
        Intent errorIntent = new Intent("error_upload");
        // A null intent uploads nothing and only sends the "error_upload" broadcast.
        if (intent == null)
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(errorIntent);
        else {
            final String userAgent = "volley" + "/" + "0";
            // One client serves every key of this intent and is closed once after the loop,
            // including when keys is null or empty.
            AndroidHttpClient httpclient = AndroidHttpClient.newInstance(userAgent);
            long[] keys = intent.getLongArrayExtra(KEY);
            if (keys != null && keys.length != 0)
                for (long key : keys) {
                    File source;
                    // Read inside the loop, so with a FILE path and three keys the same file is
                    // posted three times, once under each key's part name.
                    String fileName = intent.getStringExtra(FILE);
                    if (StringUtils.isEmpty(fileName))
                        source = new File(getBaseContext().getCacheDir(), BackupApi.generateAvatarFileName(key));
                    else
                        source = new File(fileName);
                    sendAvatar(key, source, httpclient);
                }
            httpclient.close();
        }
    }

    /**
     * Builds the POST, refreshes the local caches, then executes the request; the outcome for this
     * key is recorded in AvatarManager and never thrown to the caller.
     */
    private void sendAvatar(Long key, File source, AndroidHttpClient httpclient) {
        String avatarFileName = BackupApi.generateAvatarFileName(key);

        HttpPost httppost = new HttpPost(BackupApi.getPostAvatarUrl());
        httppost.addHeader("user", MainActivity.getUserKey());
        MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

        // The part is named after the key's avatar file name and declared as JPEG whatever the
        // file holds.
        mpEntity.addPart(avatarFileName, new FileBody(source, "image/jpeg"));

        httppost.setEntity(mpEntity);

        // refresh cached copies of the avatar
        String avatarUrl = BackupApi.generateAvatarUrl(key);
        // Evicts the avatar URL from both image loader caches so views reload it instead of
        // showing the old image.
        MemoryCacheUtils.removeFromCache(avatarUrl, ImageLoader.getInstance().getMemoryCache());
        DiskCacheUtils.removeFromCache(avatarUrl, ImageLoader.getInstance().getDiscCache());

        File avatar = new File(getBaseContext().getCacheDir(), avatarFileName);
        // Copying is skipped when the source already is the key's cache-dir file, because then the
        // cache dir needs no update.
        if (!avatar.getAbsolutePath().equals(source.getAbsolutePath())) {
            try (FileInputStream cached = new FileInputStream(avatar)) {
                // Saving under the URL creates the disk-cache entry whose file is fetched next and
                // then overwritten with the new image; if the cache-dir file is missing, the
                // exception is only printed.
                ImageLoader.getInstance().getDiskCache().save(avatarUrl, cached, null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            File cachedFile = ImageLoader.getInstance().getDiscCache().get(avatarUrl);

            try {
                // Both copies share one try, so if writing the cache-dir copy fails the disk-cache
                // copy is not written either.
                try (FileOutputStream fileOutputStream = new FileOutputStream(avatar);
                     FileInputStream in = new FileInputStream(source)) {
                    IoUtils.copyStream(in, fileOutputStream, null);
                }
                try (FileOutputStream fileOutputStream = new FileOutputStream(cachedFile);
                     FileInputStream in = new FileInputStream(source)) {
                    IoUtils.copyStream(in, fileOutputStream, null);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // The upload runs even when the local copying above failed.
            HttpResponse response = httpclient.execute(httppost);
            // Reading the answer gives the connection back to the client for the next key.
            EntityUtils.consume(response.getEntity());

            // Only status 200 counts as success; any other status re-queues the key just like a
            // network error.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // Dropping the key keeps uploadPending from sending it again.
                AvatarManager.getInstance().removeItem(key);
                Intent finishUploadIntent = new Intent("finish_upload");
                finishUploadIntent.putExtra(KEY, key);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(finishUploadIntent);
            } else
                addErrorKey(key);

        } catch (ClientProtocolException e) {
            addErrorKey(key);
            e.printStackTrace();
        } catch (IOException e) {
            addErrorKey(key);
            e.printStackTrace();
        }
    }

    /**
     * Records the key of a failed upload in AvatarManager; uploadPending sends it again.
     */
    private void addErrorKey(Long key) {
        AvatarManager.getInstance().addItem(key);
    }
}
