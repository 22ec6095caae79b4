/*
 * Forwards calls from the RemoteServiceHandle interface to one RemoteServiceClient: onConnected
 * calls the client's static handler, and getService returns the client's service interface.
 */
package unnamed;

import android.os.DeadObjectException;
import android.os.IInterface;

public final class ServiceConnectionAdapter implements RemoteServiceHandle {
    public final RemoteServiceClient client;

    public ServiceConnectionAdapter(RemoteServiceClient client) {
        this.client = client;
    }

    @Override
    public final void onConnected() {
        RemoteServiceClient.handleConnected(client);
    }

    @Override
    public final IInterface getService() throws DeadObjectException {
        return client.getServiceInterface();
    }
}
