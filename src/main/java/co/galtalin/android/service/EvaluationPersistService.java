/*
 * Takes finished evaluation sessions by intent, adds them to a static queue and starts one
 * background thread running EvaluationPostRetryTask. persistSession writes a session as a
 * marshalled Parcel file under files/sessions. Each onCreate reads those files back into a fresh
 * queue and deletes them. persistLock guards the persisting, pendingRestart and
 * persistThreadRunning flags so the thread and start commands agree on whether a new thread is
 * needed.
 */
package co.galtalin.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import app.wifi.api.client.service.EvaluationRepository;
import app.network.session.SpeedTestSession;

import co.galtalin.android.GaltaLinApplication;
import co.galtalin.android.parcel.evaluation.ParcelableSession;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EvaluationPersistService extends Service {
    static final Object queueLock = new QueueLock();
    static final Logger LOG = LoggerFactory.getLogger(EvaluationPersistService.class);
    private static final Object persistLock = new PersistLock();
    private static boolean persisting;
    private static boolean pendingRestart;
    static EvaluationRepository persistenceRepository;
    static boolean persistThreadRunning;
    static ConcurrentLinkedQueue<SpeedTestSession> pendingSessions;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GaltaLinApplication application = (GaltaLinApplication) getApplication();
        // Retrofit builds the repository implementation from the application's API client.
        persistenceRepository = application.getApiClient().create(EvaluationRepository.class);
        synchronized (persistLock) {
            persisting = false;
            pendingRestart = false;
            persistThreadRunning = false;
        }
        // Recreated on each onCreate; sessions an earlier instance kept locally are queued again.
        pendingSessions = new ConcurrentLinkedQueue<>();
        File[] kept = keptSessionsDir().listFiles();
        for (int i = 0; kept != null && i < kept.length; i++) {
            Parcel parcel = Parcel.obtain();
            try (DataInputStream in = new DataInputStream(new FileInputStream(kept[i]))) {
                // The buffer is sized to the whole file, and readFully fails with an IOException
                // if fewer bytes arrive.
                byte[] bytes = new byte[(int) kept[i].length()];
                in.readFully(bytes);
                parcel.unmarshall(bytes, 0, bytes.length);
                // unmarshall leaves the read position at the end, so it is reset to 0 before the
                // session is recreated.
                parcel.setDataPosition(0);
                pendingSessions.add(ParcelableSession.CREATOR.createFromParcel(parcel));
            } catch (IOException e) {
                LOG.error("Could not read a locally kept session", e);
            } finally {
                parcel.recycle();
                // Each file is deleted in finally, whether or not it was read, so a file is only
                // ever loaded once.
                kept[i].delete();
            }
        }
    }

    private File keptSessionsDir() {
        return new File(getFilesDir(), "sessions");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int id) {
        // A sticky restart with a null intent neither queues a session nor starts the thread.
        if (intent != null) {
            ParcelableSession ps = intent.getParcelableExtra("co.galtalin.android.service.EvaluationPersistService.SESSION_INFO");
            if (ps != null) {
                pendingSessions.add(ps);
            }
            // The thread start is requested even when the intent carried no session.
            startPersistThread();
        }
        return START_STICKY;
    }

    /**
     * Keeps a session that could not be posted in the app's files, for the next start to send.
     */
    final void persistSession(SpeedTestSession session) {
        Parcel parcel = Parcel.obtain();
        keptSessionsDir().mkdirs();
        // createTempFile gives each kept session a unique name so several never overwrite each
        // other. mkdirs runs first because the directory must exist.
        try (FileOutputStream out = new FileOutputStream(File.createTempFile("session", ".parcel", keptSessionsDir()))) {
            new ParcelableSession(session).writeToParcel(parcel, 0);
            out.write(parcel.marshall());
        } catch (IOException e) {
            LOG.error("Could not keep the session locally", e);
        } finally {
            parcel.recycle();
        }
    }

    private void startPersistThread() {
        synchronized (persistLock) {
            // At most one thread is started at a time. If a persist is in progress, pendingRestart
            // is set instead. If a thread is marked running but not persisting, the call does
            // nothing.
            if (!persisting && !persistThreadRunning) {
                // Setup request
                Thread retryThread = new Thread(new EvaluationPostRetryTask(this));
                retryThread.start();
                persistThreadRunning = true;
            } else if (persisting) {
                pendingRestart = true;
            }
        }
    }
}
