/*
 * Screen callbacks the presenter drives, plus actions for opening the selected resource.
 */
package ph.quasator.android.fragment.resource;

import ph.quasator.android.util.listener.LoadDataEvents;

public interface ResourceView extends LoadDataEvents{

    void downloadSuccessful();

    void downloadFailed();

    void openAttachment();

    void openAttachmentFailed();

    void openYoutubeLink();

}
