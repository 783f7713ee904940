/*
 * Starts speech recognition when the voice item in the search view's menu is chosen; other menu
 * items are ignored.
 */
package co.galtalin.android.ui;

import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.MenuItem;

import co.galtalin.android.R;

import com.arlib.floatingsearchview.FloatingSearchView;

class VoiceSearchMenuListener implements FloatingSearchView.OnMenuItemClickListener {
  final HomeFragment owner;

  VoiceSearchMenuListener(HomeFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onActionMenuItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.search_menu_voice_rec) {
      Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
      intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
          RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

      try {
        // The request code identifies this request when the result comes back.
        owner.startActivityForResult(intent, HomeFragment.REQUEST_CODE_SPEECH_INPUT);
      } catch (Exception e) {
        // Any exception starting the recognizer, such as no app able to handle the intent, is only
        // logged, so the tap does nothing visible.
        HomeFragment.LOG.error("Error initialize speach recognition intent");
      }
    }
  }
}
