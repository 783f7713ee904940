/*
 * Runs a user-started speed test through BackgroundEvaluationService and shows its ping, download
 * and upload phases in a dialog, along with the detected wifi provider. onCreateDialog builds the
 * views and resets the flags; onResume binds to the service, or, once bound, syncs the views from
 * the service's current session and registers for evaluation callbacks, which onPause removes
 * again. Each service callback that changes views posts a task to the activity's UI thread with
 * runOnUiThread. Starting and cancelling a run are sent to the service as start intents with a
 * boolean extra, and onDismiss cancels, unbinds and reports resultCode to the target fragment.
 */
package co.galtalin.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import app.wifi.eval.WifiEvaluator;
import app.network.session.SpeedTestSession;
import co.galtalin.android.R;
import co.galtalin.android.provider.ProviderDeterminer;
import co.galtalin.android.service.BackgroundEvaluationService;
import co.galtalin.android.widget.wifiicon.ArrowView;
import co.galtalin.android.widget.wifiicon.EvaluatingSpeedMeterIcon;
import co.galtalin.api.client.model.place.WifiProvider;
import co.galtalin.api.client.model.place.network.AccessPoint;
import co.galtalin.api.client.model.place.network.WifiNetwork;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog that runs a manual speed evaluation and shows its progress and results.
 */
public class ManualEvalDialogFragment extends DialogFragment implements View.OnClickListener, WifiEvaluator.EvaluationListener,
    ProviderDeterminer.ProviderListener {

    static final Logger logger = LoggerFactory.getLogger(ManualEvalDialogFragment.class);

    /**
     * Pulsing placeholder shown before the first phase begins; the two button wrappers below
     * switch places as a run starts or ends, with the active set shown during a run and the
     * inactive set after it.
     */
    View initializingView;
    View buttonsWrapperActive;
    View buttonsWrapperInactive;
    private Button evalAgainButton;
    private Button cancelEvalButton;
    private Button doneEvalButton;
    /**
     * Dereferenced without a null check in initializeUiState, onPause and onResume, so those paths
     * rely on it being set whenever bound is true.
     */
    BackgroundEvaluationService evaluationService;
    /**
     * Keeps this fragment from being added as an evaluation listener twice. It is set when the
     * listener is added in onResume() and cleared when it is removed in onPause().
     */
    AtomicBoolean registered;
    /**
     * Kept so that onClick can dismiss the dialog for both the cancel and the done button.
     */
    Dialog dialog;

    View evalErrorWrapper;
    View evalErrorNetworkText;
    private View evalErrorRetryButton;

    View evalWrapper;
    View evalStatusWrapper;

    ArrowView downloadArrow;
    ArrowView uploadArrow;
    TextView downloadLabel;
    TextView uploadLabel;
    TextView downloadValue;
    TextView uploadValueText;

    ArrowView pingUpArrow;
    ArrowView pingDownArrow;
    TextView pingLabel;
    TextView pingValue;

    View downloadValueWrapper;
    View uploadValueWrapper;
    View pingValueWrapper;

    EvaluatingSpeedMeterIcon speedMeterIcon;
    Animation tweenAnimation;

    /**
     * Loaded once in onCreateDialog; workingColor marks the row whose phase is running, and
     * defaultColor marks idle and finished rows and reset arrows.
     */
    int workingColor;
    int defaultColor;

    /**
     * Two decimals for speeds, e.g. 48.127 Mbps shows as "48.13"; String.format uses the default
     * locale, so the decimal separator can be a comma.
     */
    private final String valueFormat = "%.2f";
    AtomicBoolean ready;
    /**
     * Decides in onResume() whether to bind to the service or to refresh the views, and in onDismiss
     * whether to unbind.
     */
    boolean bound;

    private ServiceConnection serviceConnection;
    /**
     * Set to RESULT_CANCELED in each onCreateDialog; onDismiss hands this value to the target
     * fragment.
     */
    int resultCode;
    /**
     * Can be null; updateProviderView then treats the provider as not yet known and shows the
     * loading spinner.
     */
    ProviderDeterminer providerDeterminer;

    private View providerWrapper;
    private View providerLoadingSpinner;
    private TextView providerNameText;
    private View providerEditButton;


    /**
     * Creates a new instance of this dialog fragment.
     *
     * @return A new instance of ManualEvalDialogFragment.
     */
    public static ManualEvalDialogFragment newInstance() {
        return new ManualEvalDialogFragment();
    }

    public ManualEvalDialogFragment() {
        // One connection object serves every bindService call and the matching unbindService in
        // onDismiss, since Android unbinds by the same ServiceConnection instance that was bound.
        this.serviceConnection = new EvaluationServiceConnection(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with a null parent because AlertDialog.Builder.setView supplies the container
        // below.
        View view = inflater.inflate(R.layout.manual_eval_dialogfragment, null);

        initializingView = view.findViewById(R.id.initializing);
        buttonsWrapperActive = view.findViewById(R.id.buttons_wrapper_active);
        buttonsWrapperInactive = view.findViewById(R.id.buttons_wrapper_inactive);

        View evaluatingButton = view.findViewById(R.id.evaluating_button);
        // This button only labels a running test, so it is disabled and never gets a click
        // listener.
        evaluatingButton.setEnabled(false);
        evalAgainButton = (Button)view.findViewById(R.id.eval_again);
        cancelEvalButton = (Button)view.findViewById(R.id.cancel_eval);
        doneEvalButton = (Button)view.findViewById(R.id.done_eval);

        evalErrorWrapper = view.findViewById(R.id.eval_error_wrapper);
        evalErrorNetworkText = view.findViewById(R.id.eval_error_network_text);
        evalErrorRetryButton = view.findViewById(R.id.eval_error_retry_button);

        evalWrapper = view.findViewById(R.id.eval_wrapper);
        evalStatusWrapper = view.findViewById(R.id.eval_status_wrapper);

        downloadArrow = (ArrowView)view.findViewById(R.id.download_arrow);
        uploadArrow = (ArrowView)view.findViewById(R.id.upload_arrow);
        downloadLabel = (TextView)view.findViewById(R.id.download_label);
        uploadLabel = (TextView)view.findViewById(R.id.upload_label);
        downloadValue = (TextView)view.findViewById(R.id.download_value);
        uploadValueText = (TextView)view.findViewById(R.id.upload_value);

        pingUpArrow = (ArrowView)view.findViewById(R.id.ping_up_arrow);
        pingDownArrow = (ArrowView)view.findViewById(R.id.ping_down_arrow);
        pingLabel = (TextView)view.findViewById(R.id.ping_label);
        pingValue = (TextView)view.findViewById(R.id.ping_value);

        downloadValueWrapper = view.findViewById(R.id.download_value_wrapper);
        uploadValueWrapper = view.findViewById(R.id.upload_value_wrapper);
        pingValueWrapper = view.findViewById(R.id.ping_value_wrapper);

        speedMeterIcon = (EvaluatingSpeedMeterIcon) view.findViewById(R.id.speed_meter_icon);

        providerWrapper = view.findViewById(R.id.provider_wrapper);
        providerLoadingSpinner = view.findViewById(R.id.provider_loading_spinner);
        providerNameText = (TextView)view.findViewById(R.id.provider_name);
        providerEditButton = view.findViewById(R.id.provider_edit);

        // These four buttons, plus the provider row once a provider is known, all route to
        // onClick, whose switch dispatches by view id.
        evalAgainButton.setOnClickListener(this);
        cancelEvalButton.setOnClickListener(this);
        doneEvalButton.setOnClickListener(this);
        evalErrorRetryButton.setOnClickListener(this);

        // Runtime state is reset here rather than in the constructor, so every dialog creation
        // starts unbound, with no listener registered and a cancelled result.
        ready = new AtomicBoolean(true);
        bound = false;
        resultCode = Activity.RESULT_CANCELED;
        registered = new AtomicBoolean(false);
        // One tween instance is shared by the initializing view and every arrow that starts it.
        tweenAnimation = AnimationUtils.loadAnimation(activity, R.anim.tween);

        Resources resources = getResources();
        workingColor = ResourcesCompat.getColor(resources, R.color.manual_eval_test_working_color, null);
        defaultColor = ResourcesCompat.getColor(resources, R.color.manual_eval_test_default_color, null);

        builder.setView(view);

        dialog = builder.create();
        // Touches outside the dialog must not dismiss it, because onDismiss also cancels the
        // running evaluation.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Starts a run from the error state: hides the error panel, shows the pulsing initializing
     * view while the phase rows stay hidden, swaps to the active buttons, and then sends the start
     * intent.
     */
    final void beginEvaluation() {
        logger.debug("beginEvaluation()");
        evalErrorWrapper.setVisibility(View.GONE);
        initializingView.startAnimation(tweenAnimation);
        buttonsWrapperInactive.setVisibility(View.GONE);
        buttonsWrapperActive.setVisibility(View.VISIBLE);

        speedMeterIcon.setValue(null);

        evalWrapper.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the status rows' space reserved while the initializing
        // view is shown.
        evalStatusWrapper.setVisibility(View.INVISIBLE);
        initializingView.setVisibility(View.VISIBLE);
        startManualEvaluation();
    }

    /**
     * Cancels any running tween on the initializing view and the four arrows and sets the arrows
     * back to defaultColor. getAnimation is checked because a view that never started one returns
     * null. onPause calls this so that nothing keeps animating while the fragment is not resumed;
     * when bound, the next onResume redraws through initializeUiState.
     */
    final void clearAnimations() {
        Animation initializingAnimation = initializingView.getAnimation();
        if (initializingAnimation != null) {
            initializingAnimation.cancel();
        }
        initializingView.clearAnimation();

        Animation pingUpAnimation = pingUpArrow.getAnimation();
        if (pingUpAnimation != null) {
            pingUpAnimation.cancel();
        }
        pingUpArrow.clearAnimation();
        pingUpArrow.setColor(defaultColor);

        Animation pingDownAnimation = pingDownArrow.getAnimation();
        if (pingDownAnimation != null) {
            pingDownAnimation.cancel();
        }
        pingDownArrow.clearAnimation();
        pingDownArrow.setColor(defaultColor);

        Animation downloadAnimation = downloadArrow.getAnimation();
        if (downloadAnimation != null) {
            downloadAnimation.cancel();
        }
        downloadArrow.clearAnimation();
        downloadArrow.setColor(defaultColor);

        Animation uploadAnimation = uploadArrow.getAnimation();
        if (uploadAnimation != null) {
            uploadAnimation.cancel();
        }
        uploadArrow.clearAnimation();
        uploadArrow.setColor(defaultColor);

        speedMeterIcon.clearAnimation();
    }

    /**
     * Keeps the screen on and asks the background service to start a manual evaluation.
     */
    private void startManualEvaluation() {
        // The screen stays on for the run, and cancelManualEvaluation clears the flag again;
        // getActivity() is used unchecked here, so this must only run while the fragment is
        // attached.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent serviceIntent = new Intent(getContext(), BackgroundEvaluationService.class);
        // The service learns what to do from a boolean extra on a plain start intent;
        // cancelManualEvaluation sends the matching MANUAL_EVAL_CANCEL key in the same way.
        serviceIntent.putExtra("co.galtalin.android.service.BackgroundNetworkEvaluationService.MANUAL_EVAL_START", true);
        getContext().startService(serviceIntent);
    }

    /**
     * Sends the cancel intent, drops the screen-on flag and stops the meter animation, but only
     * when an activity is present, because this is reached from onDismiss, which can run while the
     * fragment is being torn down.
     */
    private void cancelManualEvaluation() {
        Activity activity = getActivity();
        if (activity != null) {
            Intent serviceIntent = new Intent(activity, BackgroundEvaluationService.class);
            serviceIntent.putExtra("co.galtalin.android.service.BackgroundNetworkEvaluationService.MANUAL_EVAL_CANCEL", true);
            activity.startService(serviceIntent);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            speedMeterIcon.clearAnimation();
        }
    }

    /**
     * Restarts from the finished state. Unlike beginEvaluation, it skips the initializing view and
     * gives the ping row its working look at once, since ping is the first phase; the download and
     * upload rows go back to idle with their values hidden.
     */
    private void evaluateAgain() {
        logger.debug("evaluateAgain()");
        evalErrorWrapper.setVisibility(View.GONE);
        buttonsWrapperInactive.setVisibility(View.GONE);
        buttonsWrapperActive.setVisibility(View.VISIBLE);

        speedMeterIcon.setValue(null);

        evalWrapper.setVisibility(View.VISIBLE);
        pingLabel.setTextColor(defaultColor);
        pingValueWrapper.setVisibility(View.INVISIBLE);

        pingUpArrow.setColor(workingColor);
        pingDownArrow.setColor(workingColor);
        pingUpArrow.setVisibility(View.VISIBLE);
        pingDownArrow.setVisibility(View.VISIBLE);

        pingUpArrow.startAnimation(tweenAnimation);
        pingDownArrow.startAnimation(tweenAnimation);

        downloadLabel.setTextColor(defaultColor);
        downloadValueWrapper.setVisibility(View.INVISIBLE);
        downloadArrow.setColor(defaultColor);
        downloadArrow.setVisibility(View.VISIBLE);

        uploadLabel.setTextColor(defaultColor);
        uploadValueWrapper.setVisibility(View.INVISIBLE);
        uploadArrow.setColor(defaultColor);
        uploadArrow.setVisibility(View.VISIBLE);
        startManualEvaluation();
    }

    /**
     * Brings the views in line with the evaluation state reported by the background service.
     */
    final void initializeUiState() {
        // The session is null-checked only in the not-running branch, so the running branch relies
        // on the service having a session whenever isManualEvaluating() is true.
        SpeedTestSession evalSessionInfo = evaluationService.getCurrentSession();

        // While a manual run is active, the phase in progress is found from which results are
        // already present, checked in the order ping, download, upload. E.g. ping 23 ms and
        // download 48.1 Mbps with upload still null shows "23" and "48.10" and animates the upload
        // arrow in workingColor.
        if (evaluationService.isManualEvaluating()) {
            logger.debug("initializeUIEvalState currentlyManualEvaluating");
            initializingView.setVisibility(View.GONE);
            evalErrorWrapper.setVisibility(View.GONE);
            speedMeterIcon.setValue(null);

            evalWrapper.setVisibility(View.VISIBLE);

            buttonsWrapperInactive.setVisibility(View.GONE);
            buttonsWrapperActive.setVisibility(View.VISIBLE);


            // A null value means that phase has not finished, so the first null in the chain marks
            // the phase that is now running.
            if (evalSessionInfo.getPingTimeMs() != null) {
                logger.debug("initializeUIEvalState ping test already completed, show value");

                pingValue.setText(Integer.toString(evalSessionInfo.getPingTimeMs()));
                pingUpArrow.setVisibility(View.INVISIBLE);
                pingDownArrow.setVisibility(View.INVISIBLE);
                pingValueWrapper.setVisibility(View.VISIBLE);

                pingLabel.setTextColor(defaultColor);

                if (evalSessionInfo.getDownloadSpeedMbps() != null) {
                    logger.debug("initializeUIEvalState download test already completed, show value");


                    downloadValue.setText(String.format(valueFormat, evalSessionInfo.getDownloadSpeedMbps()));
                    downloadArrow.setVisibility(View.INVISIBLE);
                    downloadArrow.setColor(defaultColor);
                    downloadValueWrapper.setVisibility(View.VISIBLE);

                    downloadLabel.setTextColor(defaultColor);

                    // All three results present while still running is logged as an error, yet the
                    // values are displayed as for a finished run.
                    if (evalSessionInfo.getUploadSpeedMbps() != null) {
                        logger.error("BackgroundEvalService reported isCurrentlyManualEvaluating() as true, but evalSessionInfo contains last download and upload, this is an incorrect state");

                        uploadValueText.setText(String.format(valueFormat, evalSessionInfo.getUploadSpeedMbps()));
                        uploadArrow.setVisibility(View.INVISIBLE);
                        uploadArrow.setColor(defaultColor);
                        uploadValueWrapper.setVisibility(View.VISIBLE);

                        uploadLabel.setTextColor(defaultColor);
                    } else {
                        logger.debug("initializeUIEvalState upload test currently in progress, show progress");

                        uploadValueWrapper.setVisibility(View.INVISIBLE);

                        uploadLabel.setTextColor(workingColor);
                        uploadArrow.setColor(workingColor);
                        uploadArrow.setVisibility(View.VISIBLE);
                        uploadArrow.startAnimation(tweenAnimation);
                    }
                } else {
                    // Ping done and download running: upload has not begun, so its row stays idle
                    // with its arrow shown in defaultColor.
                    logger.debug("initializeUIEvalState download test currently in progress, show progress");

                    downloadValueWrapper.setVisibility(View.INVISIBLE);

                    downloadLabel.setTextColor(workingColor);
                    downloadArrow.setColor(workingColor);
                    downloadArrow.setVisibility(View.VISIBLE);
                    downloadArrow.startAnimation(tweenAnimation);

                    uploadLabel.setTextColor(defaultColor);
                    uploadValueWrapper.setVisibility(View.INVISIBLE);
                    uploadArrow.setColor(defaultColor);
                    uploadArrow.setVisibility(View.VISIBLE);
                }
            } else {
                // No ping result yet: ping is running, and both later rows wait idle.
                logger.debug("initializeUIEvalState ping test currently in progress, show progress");

                downloadValueWrapper.setVisibility(View.INVISIBLE);
                downloadLabel.setTextColor(defaultColor);
                downloadArrow.setColor(defaultColor);
                downloadArrow.setVisibility(View.VISIBLE);

                uploadLabel.setTextColor(defaultColor);
                uploadValueWrapper.setVisibility(View.INVISIBLE);
                uploadArrow.setColor(defaultColor);
                uploadArrow.setVisibility(View.VISIBLE);

                pingLabel.setTextColor(workingColor);
                pingValueWrapper.setVisibility(View.INVISIBLE);

                pingUpArrow.setVisibility(View.VISIBLE);
                pingDownArrow.setVisibility(View.VISIBLE);

                pingUpArrow.setColor(workingColor);
                pingDownArrow.setColor(workingColor);
                pingUpArrow.startAnimation(tweenAnimation);
                pingDownArrow.startAnimation(tweenAnimation);
            }
            // In each of the three phase cases, the status rows are revealed only after every row
            // has been set.
            evalStatusWrapper.setVisibility(View.VISIBLE);
        } else {
            // A session that exists and has stopped is a finished run, and all three values are
            // printed. The ping time must be non-null for the Integer.toString unboxing below,
            // while a null speed would just print "null" through String.format.
            if ((evalSessionInfo != null) && evalSessionInfo.hasStopped()) {
                logger.debug("initializeUIEvalState we have a completed manual eval, show all values now");
                initializingView.setVisibility(View.INVISIBLE);
                evalErrorWrapper.setVisibility(View.INVISIBLE);
                speedMeterIcon.setValue(null);

                evalWrapper.setVisibility(View.VISIBLE);

                buttonsWrapperActive.setVisibility(View.GONE);
                buttonsWrapperInactive.setVisibility(View.VISIBLE);

                downloadLabel.setTextColor(defaultColor);
                uploadLabel.setTextColor(defaultColor);
                pingLabel.setTextColor(defaultColor);

                downloadValue.setText(String.format(valueFormat, evalSessionInfo.getDownloadSpeedMbps()));
                uploadValueText.setText(String.format(valueFormat, evalSessionInfo.getUploadSpeedMbps()));
                pingValue.setText(Integer.toString(evalSessionInfo.getPingTimeMs()));

                downloadArrow.setVisibility(View.INVISIBLE);
                downloadArrow.setColor(defaultColor);
                downloadValueWrapper.setVisibility(View.VISIBLE);

                uploadArrow.setVisibility(View.INVISIBLE);
                uploadArrow.setColor(defaultColor);
                uploadValueWrapper.setVisibility(View.VISIBLE);

                pingUpArrow.setVisibility(View.INVISIBLE);
                pingUpArrow.setColor(defaultColor);
                pingDownArrow.setVisibility(View.INVISIBLE);
                pingDownArrow.setColor(defaultColor);
                pingValueWrapper.setVisibility(View.VISIBLE);

                evalStatusWrapper.setVisibility(View.VISIBLE);

            } else {
                // Neither running nor finished: the evaluation area is hidden, and the error
                // panel, whose retry button calls beginEvaluation, is shown with the inactive
                // buttons.
                logger.debug("initializeUIEvalState not currentlyManualEvaluating");
                initializingView.setVisibility(View.INVISIBLE);
                evalStatusWrapper.setVisibility(View.INVISIBLE);
                evalWrapper.setVisibility(View.INVISIBLE);

                buttonsWrapperActive.setVisibility(View.GONE);
                buttonsWrapperInactive.setVisibility(View.VISIBLE);

                evalErrorWrapper.setVisibility(View.VISIBLE);
            }
        }

        // Every path ends by refreshing the provider row, so callers of this method need not call
        // updateProviderView themselves.
        updateProviderView();
    }

    private void showProviderSelector() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Any selector still shown under this tag is removed before a new one is added, so
        // repeated taps do not stack dialogs; addToBackStack lets Back pop the new one.
        Fragment previous = getFragmentManager().findFragmentByTag("providerSelectorDialog");
        if (previous != null) {
            transaction.remove(previous);
        }

        transaction.addToBackStack(null);
        Fragment selector = ProviderSelectorDialogFragment.newInstance();
        // 4 is the request code checked when the selector returns
        selector.setTargetFragment(this, 4);
        transaction.add(selector, "providerSelectorDialog");
        // Unlike commit(), this does not throw when the host state has already been saved; the
        // transaction may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    private void updateProviderView() {
        // Until a provider is known, the row shows a spinner and has no click listener, so the
        // selector cannot be opened.
        if ((providerDeterminer == null) || (providerDeterminer.getProvider() == null)) {
            providerWrapper.setOnClickListener(null);
            providerNameText.setVisibility(View.INVISIBLE);
            providerEditButton.setVisibility(View.INVISIBLE);
            providerLoadingSpinner.setVisibility(View.VISIBLE);
        } else {
            WifiProvider wifiProvider = providerDeterminer.getProvider();
            // The name text follows this precedence: unknown, then pending suggested edits, then
            // private, and only otherwise the provider's display name.
            if (wifiProvider.isUnknown()) {
                providerNameText.setText(R.string.manual_eval_provider_unknown);
            } else if (wifiProvider.hasPendingSuggestedEdits()) {
                providerNameText.setText(R.string.manual_eval_provider_pending_update);
            } else if (wifiProvider.isPrivate()) {
                providerNameText.setText(R.string.manual_eval_provider_private);
            } else {
                providerNameText.setText(wifiProvider.getDisplayName());
            }

            providerLoadingSpinner.setVisibility(View.INVISIBLE);
            providerNameText.setVisibility(View.VISIBLE);
            providerEditButton.setVisibility(View.VISIBLE);

            // The row becomes clickable only here, so onClick's provider_wrapper case is reachable
            // only with a provider present.
            providerWrapper.setOnClickListener(this);
        }
    }

    @Override
    public void onPause() {
        // Listening stops here so that service callbacks do not post view updates while the
        // fragment is in this state. The flag is reset so that onResume() can register again.
        super.onPause();
        if (bound) {
            evaluationService.removeEvaluationListener(this);
            registered.set(false);
        }
        // Animations stop on every pause, whether the fragment is bound or not.
        clearAnimations();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bound) {
            initializeUiState();
            if (registered.compareAndSet(false, true)) {
                evaluationService.addEvaluationListener(this);
            }
        } else{
            Context context = getContext();
            // The bind call neither syncs the views nor registers the listener; this method does
            // both only on a call where bound is already true.
            context.bindService(new Intent(context, BackgroundEvaluationService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onClick(View view) {
        // Cancel and done both only dismiss; stopping a running evaluation and unbinding happen in
        // onDismiss.
        switch (view.getId()) {
            case R.id.provider_wrapper:
                showProviderSelector();
                break;
            case R.id.cancel_eval:
                dialog.dismiss();
                break;
            case R.id.done_eval:
                dialog.dismiss();
                break;
            case R.id.eval_again:
                evaluateAgain();
                break;
            case R.id.eval_error_retry_button:
                beginEvaluation();
                break;
        }
    }

    /**
     * Cancels any running evaluation, unbinds from the service and reports back to the target fragment.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancelling comes first and does not depend on the context check, so the service is told
        // to stop even when unbinding is skipped.
        cancelManualEvaluation();
        Context context = getContext();
        // A null context means the fragment is detached; then neither unbinding nor result
        // delivery happens, and bound keeps its value.
        if (context != null) {
            if (bound) {
                context.unbindService(serviceConnection);
                bound = false;
            }

            Fragment fragment = getTargetFragment();
            if (fragment != null) {
                // The result is delivered directly with no Intent, so the target sees only the
                // request code and resultCode.
                fragment.onActivityResult(getTargetRequestCode(), resultCode, null);
            }
        }
    }

    @Override
    public void onSpeedTestProgress(double currentSpeed, boolean manual, boolean upload) {
        // Progress is shown only for calls where manual is true.
        if (manual) {
            // getActivity() is checked because a callback can arrive after the fragment has been
            // detached; the update is then dropped rather than queued.
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new ProgressUpdateTask(
                        this,
                        upload,
                        currentSpeed
                ));
            }
        }
    }

    /**
     * Status changes of automatic runs leave this dialog unchanged.
     */
    @Override
    public void onAutoStatusChanged(int status) {

    }

    @Override
    public void onSpeedTestStarted(boolean manual, boolean upload) {
        // Only calls with manual set change the colours.
        if (manual) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new ShowColorTask(
                        this,
                        upload
                ));
            }
        }
    }

    @Override
    public void onPingStarted(boolean manual) {
        // Nothing is reset unless the ping test is a manual one.
        if (manual) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new ResetAnimationTask(
                        this
                ));
            }
        }
    }

    @Override
    public void onPingComplete(SpeedTestSession results, boolean manual) {
        // Unlike the other phase callbacks, this one posts its task whether or not the test was
        // manual.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new ShowCountTask(
                    this,
                    results
            ));
        }
    }

    @Override
    public void onAutoEvalStarted() {

    }

    @Override
    public void onSpeedTestComplete(SpeedTestSession results, boolean manual, boolean upload) {
        // Results are shown only when manual is true.
        if (manual) {
            logger.debug("onSpeedTestFinish for manual test");
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new ShowResultTask(
                        this,
                        upload,
                        results
                ));
            }
        }
    }

    @Override
    public void onSessionStopped(SpeedTestSession results) {

    }

    @Override
    public void onSessionChanged(SpeedTestSession results) {
        Activity activity = getActivity();
        if (activity != null) {
            // Posted for any session change, manual or not, with the activity handed to the task.
            activity.runOnUiThread(new StartEvaluationTask(
                    this,
                    activity,
                    results
            ));
        }
    }

    @Override
    public void onManualStatusChanged(int status) {
        // 4, 6 and 7 mark a failed run
        if (status == 4 || status == 6 || status == 7) {
            Activity activity = getActivity();
            if (activity != null) {
                // Other status values cause no change here.
                logger.debug("onManualEvalCancelled, not user requested");
                activity.runOnUiThread(new ResetViewsTask(
                        this,
                        activity
                ));
            }
        }
    }

    @Override
    public void onUnchanged() {
        logger.debug("onProviderDeterminedSame()");
    }

    @Override
    public void onFetchFailed() {
        logger.debug("onProviderDeterminationFailed()");
        // A failed fetch still refreshes the row; with no provider known, the row keeps showing
        // the spinner.
        updateProviderView();
    }

    @Override
    public void onAccessPointChanged(AccessPoint accessPoint) {
        updateProviderView();
    }

    @Override
    public void onProviderDetermined(WifiProvider wifiProvider, WifiNetwork wifiNetwork, AccessPoint accessPoint) {
        logger.debug("onProviderDeterminedDifferent");
        // A newly determined provider runs the full initializeUiState, which dereferences
        // evaluationService and ends with updateProviderView, rather than refreshing only the
        // provider row.
        initializeUiState();
    }

    @Override
    public void onFetchStarted() {
        logger.debug("onProviderDeterminationStart");
        updateProviderView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // request 4 is the provider selector, result 1 means the selection changed
        if (requestCode == 4) {
            if (resultCode == 1) {
                updateProviderView();
            }
        }
    }

}
