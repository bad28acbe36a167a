/*
 * Callback contract for an UploadPhoto upload, with calls for its start, for success with an
 * answer string, and for failure with an answer and an integer error code.
 */
package pellezo.schoolms;

import pellezo.schoolms.model.UploadPhoto;

public interface UploadPhotoListener{
	public void UploadPhotoBegin(UploadPhoto uploadPhoto);
	public void UploadPhotoSuccessed(UploadPhoto uploadPhoto, String answer);
	public void UploadPhotoFailed(UploadPhoto uploadPhoto, String answer, int error);
}
