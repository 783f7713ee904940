package co.galtalin.android.provider;

import co.galtalin.api.client.model.place.SuggestedEdit;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a returned suggested edit to the linker's provider, then always forwards to the wrapped
 * callback.
 */
class SuggestedEditCallback implements retrofit2.Callback<SuggestedEdit> {

    /**
     * Keeps a reference to the associated {@link ProviderDeterminer linker} instance and the callback that should be invoked after this one
     */
    SuggestedEditCallback(final ProviderDeterminer linker, final retrofit2.Callback callback) {
        this.linker = linker;
        this.callback = callback;
    }

    @Override
    public void onResponse(final retrofit2.Call<SuggestedEdit> call, final retrofit2.Response<SuggestedEdit> response) {
        if (response.isSuccessful()) {
            // Builds a new list and sets it instead of adding in place; no edits yet gives a new
            // list.
            final List<SuggestedEdit> newList = this.linker.provider.getSuggestedEdits() == null ? new ArrayList<SuggestedEdit>() : new ArrayList<>(this.linker.provider.getSuggestedEdits());
            newList.add(response.body());
            this.linker.provider.setSuggestedEdits(newList);
        }
        this.callback.onResponse(call, response);
    }

    @Override
    public void onFailure(final retrofit2.Call<SuggestedEdit> call, final Throwable t) {
        this.callback.onFailure(call, t);
    }

    final ProviderDeterminer linker;
    final retrofit2.Callback callback;
}
