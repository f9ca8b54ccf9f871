/*
 * Wraps a mark bitmap decoded from resources: TYPE_FLAG (2) picks red_record and any other type
 * red_mark. create returns null for a null context, and each call decodes a new bitmap.
 */
package app.track.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.caldelio.Smarthelper.R;

public  class MarkIcon {
	public static int TYPE_MARK = 0x01;
	public static int TYPE_FLAG = TYPE_MARK<<1;
	public Bitmap bitmap;
	public final int index;
	public MarkIcon(Context context, int type) {
		index = 0;
		if(type == TYPE_FLAG){
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.red_record);
		}else{
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.red_mark);
		}
		
	}

	public static MarkIcon create(Context context, int type) {
		if (context != null) {
			return new MarkIcon(context, type);
		}

		return null;
	}
}
