package zaltebex;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.view.DragAndDropPermissions;
import android.view.DragEvent;

/**
 * Wraps the drag and drop permissions of a drop event; none are returned
 * before API 24.
 */
public final class DragPermissions {

    /**
     * Typed as Object. Holds a DragAndDropPermissions when built by requestPermissions.
     */
    public Object permissions; // Actually a DragAndDropPermissions

    public DragPermissions(Object droppedPermissions){
	permissions = droppedPermissions;
    }

    @Nullable
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static DragPermissions requestPermissions(Activity activity, DragEvent dropEvent){
	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
	    DragAndDropPermissions perms = activity.requestDragAndDropPermissions(dropEvent);
	    if(perms != null){
		return new DragPermissions(perms);
	    }
	}
	return null; // no drag permissions
    }
}
