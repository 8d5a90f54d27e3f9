package com.obrarel.android.fb;

import com.facebook.android.AsyncFacebookRunner.RequestListener;

/**
 * The listener type the app's Graph requests take; each subclass handles the answer.
 */
public abstract class BaseRequestListener implements RequestListener {
}
