/*
 * Gives the whole app one shared image loader instance, created on first use. Double-checked
 * locking on the ImageLoader class with a volatile field ensures that only one instance is built
 * and that other threads see it fully built.
 */
package app.util;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageCacheManager extends ImageLoader {
	
    public volatile static ImageCacheManager instance;

	public static ImageCacheManager getInstance()
	{
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageCacheManager();
                }
            }
        }
	    return instance;
	}
}
