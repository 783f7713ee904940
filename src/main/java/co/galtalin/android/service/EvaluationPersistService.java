package co.galtalin.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import component.AppComponent;

import shared.wifi.client.common.api.EvaluationRepository;
import app.network.session.SpeedTestSession;

import co.galtalin.android.GaltaLinApplication;
import co.galtalin.android.parcel.evaluation.ParcelableSession;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Queues sessions sent by saveSession and starts at most one persist thread. State is static and
 * shared with EvaluationPostRetryTask, and onCreate resets it.
 */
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
        AppComponent appComponent = application.getApiClient();
        persistenceRepository = appComponent.get(EvaluationRepository.class);
        synchronized (persistLock) {
            persisting = false;
            pendingRestart = false;
            persistThreadRunning = false;
        }
        // Recreated on each onCreate, so sessions queued by an earlier instance are not carried
        // over.
        pendingSessions = new ConcurrentLinkedQueue<>();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int id) {
        if (intent != null) {
            ParcelableSession ps = intent.getParcelableExtra("co.galtalin.android.service.EvaluationPersistService.SESSION_INFO");
            if (ps != null) {
                pendingSessions.add(ps);
            }
            // Started even when the intent has no session, so queued sessions still get a pass.
            startPersistThread();
        }
        return START_STICKY;
    }

    final void persistSession(SpeedTestSession session) {
    }

    /**
     * A thread starts only when none is running and nothing is persisting. While persisting,
     * pendingRestart records that another pass is wanted.
     */
    private void startPersistThread() {
        synchronized (persistLock) {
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
