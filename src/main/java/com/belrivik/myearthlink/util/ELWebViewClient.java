/*
 * WebViewClient that takes over link navigation. Mailto links open the app's compose screen, other
 * links tapped by the user go to an external ACTION_VIEW handler, and any other load is left to
 * the WebView. Both overloads of each callback funnel into one private method, and resource
 * interception passes every request through untouched.
 */
package com.belrivik.myearthlink.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrivik.myearthlink.app.MyEarthLink;
import com.belrivik.myearthlink.presentation.contacts.helpers.ABPickerItem;
import com.belrivik.myearthlink.presentation.mail.view.ComposeActivity;
import com.belrivik.myearthlink.ui.UIUtils;

import java.util.Objects;

public class ELWebViewClient extends WebViewClient {
        private static final String TAG = ELWebViewClient.class.getSimpleName();

        @Override
        public boolean shouldOverrideUrlLoading (WebView view, WebResourceRequest request) {
            return handleUri(request.getUrl(), request.hasGesture());
        }

        @Override
        public boolean shouldOverrideUrlLoading (WebView view, String url) {
            // This overload has no gesture information and passes false, so on this path only
            // mailto links are taken over.
            return handleUri(Uri.parse(url), false);
        }

        /**
         * Returns true when the link was handled here and the WebView must not load it, or false
         * to let the WebView load it. It needs a non-null current activity, or requireNonNull
         * throws.
         */
        private boolean handleUri(Uri uri, boolean hasGesture) {
            String scheme = uri.getScheme();
            // The scheme match is exact, so an upper-case MAILTO link takes the other branch.
            if(!TextUtils.isEmpty(scheme) && scheme.equals("mailto")) {
                // The scheme-specific part is everything after the colon, so a ?subject= query
                // stays in the string passed on as the address.
                String emailAddr = uri.getSchemeSpecificPart();
                if(!TextUtils.isEmpty(emailAddr)) {
                    // Opens compose with compose_type 0 and a picker item that carries the address
                    // twice. An empty address opens nothing but still returns true, which blocks
                    // the load.
                    Intent intent = new Intent(MyEarthLink.Companion.getAppContext(), ComposeActivity.class);
                    intent.putExtra("compose_type", 0);
                    intent.putExtra("contact_data", new ABPickerItem(1, emailAddr, emailAddr, null));
                    Objects.requireNonNull(MyEarthLink.Companion.getCurrentActivity()).startActivity(intent);
                }
            }
            else {
                // Avoid general loads that don't originate from user interaction.
                if(!hasGesture) {
                    return false;
                }

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(uri);
                try {
                    // ACTION_VIEW leaves the choice of app to the system. If none matches, an
                    // error dialog replaces the load and the method still returns true.
                    Objects.requireNonNull(MyEarthLink.Companion.getCurrentActivity()).startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Log.d(TAG, "Can't find suitable activity: ", e);
                    UIUtils.showDialog("Link Error!", "No handler can be found for " + uri.toString());
                }
            }

            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest (WebView view, WebResourceRequest request) {
            return handleIntercept(request.getUrl());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest (WebView view, String url) {
            return handleIntercept(Uri.parse(url));
        }

        private WebResourceResponse handleIntercept(Uri uri) {
            // Returning null means no substitute response, so the WebView fetches every resource
            // itself.
            return null;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }
