/*
 * Bean holding one RBFileResponse under the name fileUpload, with a plain getter and setter.
 */
package ph.quasator.android.model.rbapi;

public class RBFileUploadResponse {

    private RBFileResponse fileUpload;

    public RBFileResponse getFileUpload() {
        return fileUpload;
    }

    public void setFileUpload(RBFileResponse fileUpload) {
        this.fileUpload = fileUpload;
    }
}
