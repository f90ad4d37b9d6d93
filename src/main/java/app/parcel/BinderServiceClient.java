/*
 * Creates a service client by passing an IBinder, a descriptor string and an int kind unchanged to
 * AbstractServiceClient.
 */
package app.parcel;

import android.os.IBinder;

import apiclient.AbstractServiceClient;

public final class BinderServiceClient extends AbstractServiceClient {
    public BinderServiceClient(IBinder binder, String descriptor, int kind) {
        super(binder, descriptor, kind);
    }
}
