package apiclient;

import android.os.IBinder;
import android.os.IInterface;

/** Calls a service through its binder; the descriptor names the service's interface. */
public abstract class AbstractServiceClient implements IInterface {
    private final IBinder binder;
    public final String descriptor;
    public final int kind;

    public AbstractServiceClient(IBinder binder, String descriptor, int kind) {
        this.binder = binder;
        this.descriptor = descriptor;
        this.kind = kind;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }
}
