package co.galtalin.android.provider;

import co.galtalin.api.client.model.place.SuggestedEdit;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a returned suggested edit to the linker's provider, then always forwards to the wrapped
 * callback.
 */
class SuggestedEditCallback implements g.d_2<SuggestedEdit> {

    /**
     * Keeps a reference to the associated {@link ProviderDeterminer linker} instance and the callback that should be invoked after this one
     */
    SuggestedEditCallback(final ProviderDeterminer linker, final g.d_2 callback) {
        this.linker = linker;
        this.callback = callback;
    }

    @Override
    public void a(final g.b_2<SuggestedEdit> call, final g.E<SuggestedEdit> response) {
        if (response.c()) {
            // Builds a new list and sets it instead of adding in place. getSuggestedEdits() must
            // not return null, or the ArrayList copy throws.
            final List<SuggestedEdit> newList = new ArrayList<>(this.linker.provider.getSuggestedEdits());
            newList.add(response.a());
            this.linker.provider.setSuggestedEdits(newList);
        }
        this.callback.a(call, response);
    }

    @Override
    public void a(final g.b_2<SuggestedEdit> call, final Throwable t) {
        this.callback.a(call, t);
    }

    final ProviderDeterminer linker;
    final g.d_2 callback;
}
