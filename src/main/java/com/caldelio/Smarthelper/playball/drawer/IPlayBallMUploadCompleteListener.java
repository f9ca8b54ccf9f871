/*
 * Callback the drawer fragment hands to the presenter to learn when a score upload has finished.
 */
package com.caldelio.Smarthelper.playball.drawer;

public interface IPlayBallMUploadCompleteListener {
    void onUploadComplete();
}
