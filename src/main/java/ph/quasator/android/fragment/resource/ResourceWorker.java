/*
 * Starts the asynchronous fetch of the resource list and of single downloads.
 */
package ph.quasator.android.fragment.resource;

import ph.quasator.android.model.UserResource;

public interface ResourceWorker {

    void loadResources(boolean flag, String key, String id);

    void downloadResource(UserResource resource);
}
