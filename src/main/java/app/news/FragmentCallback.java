/*
 * Single-method callback that passes a Fragment from its caller to the implementer.
 */
package app.news;

import android.support.v4.app.Fragment;

/**
 * 布局界面跳转fragment
 */
public interface FragmentCallback {

	void onFragment(Fragment fragment);
}
