/*
 * A contract for a String-keyed bitmap store with lookup, boolean-reporting insertion, removal
 * returning a Bitmap, clearing and key listing.
 */
package app.cache;

import android.graphics.Bitmap;

import java.util.Collection;

public interface BitmapCache {
    
    public void clear();
    
    public Bitmap get(String key);
    
    public Bitmap remove(String key);
    
    public boolean put(String key, Bitmap bitmap);
    
    public Collection<String> keys();

}
