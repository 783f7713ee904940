/*
 * Shows a privacy policy page in a WebView under a toolbar that becomes the activity's action bar
 * with an up arrow; back presses step through the page history before being left to the caller.
 */
package co.galtalin.android.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.galtalin.android.R;

public class PrivacyPolicyFragment extends android.support.v4.app.Fragment implements EvaluationMarker {

  private WebView webView;
  private Toolbar toolbar;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.privacy_policy_fragment, null);
    webView = view.findViewById(R.id.webview);
    WebViewClient webViewClient = new WebViewClient();
    // A WebViewClient keeps followed links inside this WebView instead of handing them to another
    // app.
    webView.setWebViewClient(webViewClient);
    webView.loadUrl("https://www.appvendor.example/privacy");
    toolbar = view.findViewById(R.id.toolbar);
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    android.support.v7.app.AppCompatActivity activity = (android.support.v7.app.AppCompatActivity) getActivity();
    // The cast requires an AppCompatActivity, and the action bar exists only after
    // setSupportActionBar, so these two steps must stay in this order.
    activity.setSupportActionBar(toolbar);
    activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  public boolean onBackPressed() {
    if (webView.canGoBack()) {
      webView.goBack();
      return true;
    } else {
      // False means the WebView has no earlier page, so the back press is left to the caller.
      return false;
    }
  }
}
