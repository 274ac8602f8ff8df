// Stand-in for the Google Mobile Ads request, which no registry serves: it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		public Builder addKeyword(String keyword) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
