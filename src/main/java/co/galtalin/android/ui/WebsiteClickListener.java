/*
 * Starts a VIEW intent from a detail fragment for the place's website text, parsed as a URI.
 */
package co.galtalin.android.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import co.galtalin.api.client.model.place.DiscoveredPlace;

/**
 * Opens the place's website in a browser.
 */
class WebsiteClickListener implements View.OnClickListener {
  final WifiProviderDetailFragment owner;
  final DiscoveredPlace place;

  WebsiteClickListener(WifiProviderDetailFragment owner, DiscoveredPlace place) {
    this.owner = owner;
    this.place = place;
  }

  @Override
  public void onClick(View v) {
    // Uri.parse takes the text as it is, and the system picks an app that can show that URI.
    // startActivity throws ActivityNotFoundException if none can.
    owner.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(place.getWebsite())));
  }
}
