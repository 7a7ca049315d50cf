// Stand-in for Android's hidden com.android.internal.http.multipart.FilePart: a file field of a
// multipart/form-data body, sent as httpmime 4.0.1's FileBody with the file's name and content type.
package com.android.internal.http.multipart;

import java.io.File;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;

public class FilePart extends Part {

	private final File file;
	private String contentType = "application/octet-stream";

	public FilePart(String name, File file) {
		super(name);
		this.file = file;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	@Override
	ContentBody body() {
		return new FileBody(file, contentType);
	}
}
