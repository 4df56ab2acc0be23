package ph.quasator.android.model.rbapi;

/**
 * The file data of an upload field, as held by RBFileUploadResponse.
 */
public class RBFileResponse {
}
