package testsupport;

import android.os.Handler;
import android.os.Looper;

import co.galtalin.android.GaltaLinApplication;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;

/**
 * The app as on a device, where Retrofit sees Android and hands callbacks to the main thread; on
 * the JVM it runs them on OkHttp's threads instead. For tests whose callbacks touch views:
 * {@code @Config(application = MainThreadCallbacksApplication.class)}.
 */
public class MainThreadCallbacksApplication extends GaltaLinApplication {

    private Retrofit apiClient;

    @Override
    public Retrofit getApiClient() {
        if (apiClient == null) {
            final Handler main = new Handler(Looper.getMainLooper());
            apiClient = super.getApiClient().newBuilder().callbackExecutor(new Executor() {
                @Override
                public void execute(Runnable command) {
                    main.post(command);
                }
            }).build();
        }
        return apiClient;
    }
}
