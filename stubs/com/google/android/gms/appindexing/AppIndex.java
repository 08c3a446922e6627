/*
 * Lets a GoogleApiClient be built with AppIndex.API: the builder only wraps its arguments into a
 * Client, whose service action and descriptor are both this class's name and whose interface just
 * returns the binder it receives.
 */
package com.google.android.gms.appindexing;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

/**
 * Stand-in for the App Indexing API of Google Play services, which no registry here serves. It
 * holds only what NoteChooser uses: AppIndex.API, an Api built from the real classes of
 * play-services-base, so that GoogleApiClient.Builder.addApi(AppIndex.API).build() runs. Its
 * client is a plain GmsClient for a service that this stand-in does not provide; it indexes
 * nothing.
 */
public final class AppIndex {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>(
            "AppIndex.API",
            new Api.AbstractClientBuilder<Client, Api.ApiOptions.NoOptions>() {
                @Override
                public Client buildClient(Context context, Looper looper, ClientSettings settings,
                                          Api.ApiOptions.NoOptions options,
                                          GoogleApiClient.ConnectionCallbacks callbacks,
                                          GoogleApiClient.OnConnectionFailedListener listener) {
                    return new Client(context, looper, settings, callbacks, listener);
                }
            },
            new Api.ClientKey<Client>());

    private AppIndex() {
    }

    static final class Client extends GmsClient<IInterface> {

        Client(Context context, Looper looper, ClientSettings settings,
               GoogleApiClient.ConnectionCallbacks callbacks,
               GoogleApiClient.OnConnectionFailedListener listener) {
            super(context, looper, 0, settings, callbacks, listener);
        }

        @Override
        protected String getStartServiceAction() {
            return AppIndex.class.getName();
        }

        @Override
        protected String getServiceDescriptor() {
            return AppIndex.class.getName();
        }

        @Override
        protected IInterface createServiceInterface(IBinder binder) {
            return () -> binder;
        }
    }
}
