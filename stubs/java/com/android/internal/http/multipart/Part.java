// Stand-in for Android's hidden com.android.internal.http.multipart.Part (gone from the SDK):
// one named part of a multipart/form-data body, sent through httpmime 4.0.1.
package com.android.internal.http.multipart;

import org.apache.http.entity.mime.content.ContentBody;

public abstract class Part {

	private final String name;

	protected Part(String name) {
		this.name = name;
	}

	String getName() {
		return name;
	}

	abstract ContentBody body();
}
