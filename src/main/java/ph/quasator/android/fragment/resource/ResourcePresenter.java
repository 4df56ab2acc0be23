/*
 * Contract between fragment and worker: the fragment calls the load and download requests, and the
 * worker reports back through the download and LoadDataListener callbacks.
 */
package ph.quasator.android.fragment.resource;

import ph.quasator.android.model.UserResource;
import ph.quasator.android.util.listener.LoadDataListener;

public interface ResourcePresenter extends LoadDataListener{

    void loadResources(boolean flag, String key, String id);

    void downloadResource(UserResource resource);

    void onDownloadSuccessful();

    void onDownloadFailed();
}
