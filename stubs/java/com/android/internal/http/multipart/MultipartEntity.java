// Stand-in for Android's hidden com.android.internal.http.multipart.MultipartEntity: a
// multipart/form-data request body of the given parts, written by httpmime 4.0.1's MultipartEntity.
package com.android.internal.http.multipart;

import org.apache.http.Header;
import org.apache.http.params.HttpParams;

public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {

	public MultipartEntity(Part[] parts, HttpParams params) {
		for (Part part : parts) {
			addPart(part.getName(), part.body());
		}
	}

	/**
	 * Accepted and not applied: the body can only be read with the multipart/form-data type and
	 * boundary that getContentType() reports, so that header is the one sent.
	 */
	public void setContentType(Header contentType) {
	}
}
