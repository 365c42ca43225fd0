// Stand-in for ImageLoader of the LazyList library (com.fedorvlasov.lazylist). The app only
// constructs it (xFileListGalleryAdapter) and never asks it to load an image, so it holds nothing.
package com.fedorvlasov.lazylist;

import android.content.Context;

public class ImageLoader {
	public ImageLoader(Context context) {
	}
}
