/*
 * Loads the evaluation sessions for one wifi provider, network and access point through
 * EvaluationRepository and shows them in a RecyclerView. The three ids come from saved state or,
 * on first start, from the fragment arguments, and they are saved again only when all three are
 * positive. The request is sent from onActivityCreated or from the reload menu item, and
 * EvaluationListCallback then fills the adapter and clears the loading flag.
 */
package co.galtalin.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.wifi.api.client.service.EvaluationRepository;
import co.galtalin.android.R;
import co.galtalin.android.GaltaLinApplication;
import co.galtalin.android.adapter.SessionAdapter;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows the evaluation sessions of one access point of a network of a wifi provider.
 */
public class NetworkEvaluationListFragment extends Fragment {

    private static final Logger logger = LoggerFactory.getLogger(NetworkEvaluationListFragment.class);

    private Long wifiProviderId;
    private Long networkId;
    private Long accessPointId;

    private EvaluationRepository evaluationService;

    RecyclerView recyclerView;

    SessionAdapter adapter;

    View loadingSpinner;

    /**
     * Shared with EvaluationListCallback, which sets it back to false when a request ends, so only
     * one request is in flight at a time.
     */
    AtomicBoolean loading;

    /**
     * While loading is true, calls such as a tapped reload do nothing; the spinner is shown only
     * when a request is actually sent.
     */
    private void loadEvaluations() {
        if (this.loading.compareAndSet(false, true)) {
            this.loadingSpinner.setVisibility(View.VISIBLE);
            this.evaluationService.getEvaluationSessions(this.wifiProviderId, this.networkId, this.accessPointId)
                    .enqueue(new EvaluationListCallback(this));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Ids are saved only when all three are positive, matching the check in onActivityCreated.
        if (this.wifiProviderId != null && this.networkId != null && this.accessPointId != null
                && this.wifiProviderId > 0 && this.networkId > 0 && this.accessPointId > 0) {
            outState.putLong("co.galtalin.android.fragment.NetworkEvaluationListFragment.wifiProviderId", this.wifiProviderId);
            outState.putLong("co.galtalin.android.fragment.NetworkEvaluationListFragment.networkId", this.networkId);
            outState.putLong("co.galtalin.android.fragment.NetworkEvaluationListFragment.accessPointId", this.accessPointId);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // getLong returns 0 for a missing key, so state saved without ids yields three zeros;
            // the > 0 check below rejects them and the activity finishes.
            this.wifiProviderId = savedInstanceState.getLong("co.galtalin.android.fragment.NetworkEvaluationListFragment.wifiProviderId");
            this.networkId = savedInstanceState.getLong("co.galtalin.android.fragment.NetworkEvaluationListFragment.networkId");
            this.accessPointId = savedInstanceState.getLong("co.galtalin.android.fragment.NetworkEvaluationListFragment.accessPointId");
        } else {
            // Without arguments, all three ids stay null and the check below ends the activity.
            if (getArguments() != null) {
                this.wifiProviderId = getArguments().getLong("co.galtalin.android.fragment.NetworkEvaluationListFragment.wifiProviderId");
                this.networkId = getArguments().getLong("co.galtalin.android.fragment.NetworkEvaluationListFragment.networkId");
                this.accessPointId = getArguments().getLong("co.galtalin.android.fragment.NetworkEvaluationListFragment.accessPointId");
            }
        }

        this.loading = new AtomicBoolean(false);

        // The Application cast requires the host application to be a GaltaLinApplication; the
        // repository is then created from its API client.
        this.evaluationService = ((GaltaLinApplication)getActivity().getApplication())
            .getApiClient().create(EvaluationRepository.class);

        // An id of 0 or less counts as missing; e.g. arguments with accessPointId 0 finish the
        // activity instead of loading.
        if (this.wifiProviderId != null && this.networkId != null && this.accessPointId != null
                && this.wifiProviderId > 0 && this.networkId > 0 && this.accessPointId > 0) {
            this.loadEvaluations();
        } else {
            logger.debug("Attempting to start fragment without all necessary ids");
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onCreateOptionsMenu to be called, which is what adds the reload item.
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the root element's layout_ attributes are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.network_evaluation_list_fragment, null);

        this.recyclerView = (RecyclerView) view.findViewById(R.id.evaluations_recyclerview);
        this.loadingSpinner = view.findViewById(R.id.loading_spinner);

        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.network_evaluation_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_reload:
                this.loadEvaluations();
                return true;
        }
        // Other items return false so the activity can handle them.
        return false;
    }

}
