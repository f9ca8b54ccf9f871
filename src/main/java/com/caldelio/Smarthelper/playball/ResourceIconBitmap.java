/*
 * Decodes one drawable resource into a bitmap chosen by an integer type and keeps the type with
 * it. create returns null for a null context instead of building an instance. Types 1 to 5 each
 * map to one resource, and any other type leaves bitmap null. Each instance decodes its own
 * bitmap, so making several of one type decodes the resource each time.
 */
package com.caldelio.Smarthelper.playball;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.caldelio.Smarthelper.R;

public class ResourceIconBitmap {

	public Bitmap bitmap;
	public int type;
	
	public static ResourceIconBitmap create(Context context, int type) {
		if (context != null) {
			return new ResourceIconBitmap(context, type);
		}
		
		return null;
	}
	
	/**
	 * Decoding runs in the constructor on the calling thread; called directly with a null context,
	 * it fails at getResources for types 1 to 5 but not for other types.
	 */
	public ResourceIconBitmap(Context c, int t) {
		this.type = t;
		
		switch (t) {
		case 1:
			bitmap = BitmapFactory.decodeResource(c.getResources(),
                    R.drawable.ic_icon_fable_2x);
			break;
		case 2:
			bitmap = BitmapFactory.decodeResource(c.getResources(),
                    R.drawable.hole_icon4_normal);
			break;
		case 3:
			bitmap = BitmapFactory.decodeResource(c.getResources(),
                    R.drawable.ic_yellowcard_2x);
			break;
		case 4:
			bitmap = BitmapFactory.decodeResource(c.getResources(),
                    R.drawable.hole_icon5_normal);
			break;
		case 5:
			bitmap = BitmapFactory.decodeResource(c.getResources(),
                    R.drawable.ic_redcard_2x);
			break;
		default:
			break;
		}
	}
	
	
}
