package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for the App Indexing API of Google Play services, which no registry here serves. It
 * holds only what NoteChooser uses: AppIndex.API, an Api built from the real classes of
 * play-services-base, that GoogleApiClient.Builder.addApi takes. It indexes nothing.
 */
public final class AppIndex {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>(
            "AppIndex.API",
            new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
            },
            new Api.ClientKey<Api.Client>());

    private AppIndex() {
    }
}
