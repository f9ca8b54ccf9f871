/*
 * Copies four texts from a row of TextViews into the overlay's own four TextViews, then flashes
 * the panel. A fade-in runs straight into a fade-out, which leaves the panel GONE. Both animations
 * are loaded once, on the first show, and reused afterwards. hide cancels the sequence and hides
 * the panel at once.
 */
package ui.overlay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;

public class ScoreOverlay {

	public Context context;
	public RelativeLayout panel;
	
	public TextView firstText;
	public TextView secondText;
	public TextView thirdText;
	public TextView fourthText;
	
	public Animation enterAnim;
	public Animation exitAnim;
	
	/**
	 * The four TextViews are looked up in v, not in panel. The context is kept for loading
	 * animations later.
	 */
	public ScoreOverlay(Context context, RelativeLayout panel, View v) {
		firstText = (TextView) v.findViewById(R.id.firstText);
		secondText = (TextView)  v.findViewById(R.id.secondText);
		fourthText = (TextView) v.findViewById(R.id.fourthText);
		thirdText = (TextView) v.findViewById(R.id.thirdText);
		this.context = context;
		this.panel = panel;
	}
	
	public void show(ViewGroup parentPanel) {
		
		// The null check makes loading and listener setup happen only on the first call; later
		// calls restart the same animation objects.
		if ( enterAnim == null ) {
			enterAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
			exitAnim = AnimationUtils.loadAnimation(context, R.anim.fade_out);
			enterAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					// Making the panel visible here lets it reappear even if an earlier fade-out
					// or hide left it GONE.
					panel.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// The fade-out starts right after the fade-in ends; the panel is set to GONE
					// once the fade-out ends.
					panel.startAnimation(exitAnim);
				}
			});
			exitAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					panel.setVisibility(View.GONE);
				}
			});
		}
		
		this.panel.startAnimation(enterAnim);
	}
	
	public void hide() {
		// Clearing the running animation first stops the pending fade sequence, so the panel is
		// hidden at once rather than at the end of the fade-out.
		this.panel.clearAnimation();
		this.panel.setVisibility(View.GONE);
	}
	
	public void fillFrom(ViewGroup parentPanel) {
		// Children 0 to 3 of parentPanel must be TextViews, mapped in order to first, second,
		// third and fourth. A missing child gives null and a NullPointerException, and another
		// view type gives a ClassCastException.
		firstText.setText(((TextView) parentPanel.getChildAt(0)).getText().toString());
		fourthText.setText(((TextView) parentPanel.getChildAt(3)).getText().toString());
		secondText.setText(((TextView) parentPanel.getChildAt(1)).getText().toString());
		thirdText.setText(((TextView) parentPanel.getChildAt(2)).getText().toString());
		
		show(parentPanel);
	}
	
}
