/*
 * Groups seed points and per-hole FigureOutHole records under a string id, plus a flag for whether
 * any point is usable. setUpFigureOutHoles creates holes numbered 0 to par-1. updateFigureOutHoles
 * later grows the list by nine holes numbered 9 to 17, or trims it back to the first nine.
 */
package com.caldelio.Smarthelper.playball.NFC.bean;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GeoContainer implements Serializable {

	public Context mContext;

	public List<GeoPoint> mSeedPoints;

	public List<FigureOutHole> mHoles;

	public String containerId;

	public boolean hasValidPoints; // 是否有点能用
	
	public GeoContainer(String id) {
		super();
		containerId = id;
		mSeedPoints = new ArrayList<GeoPoint>();
		mHoles = new ArrayList<FigureOutHole>();
	}

	public boolean isHasValidPoints() {
		return hasValidPoints;
	}

	public void setHasValidPoints(boolean hasValidPoints) {
		this.hasValidPoints = hasValidPoints;
	}
	
	/**
	 * 初始化求解洞
	 * @param par 洞数
	 */
	public void setUpFigureOutHoles(int par) {
		// A par of 0 or less adds nothing; par 9 gives holes 0 to 8.
		for(int i=0; i<par; i++){
			FigureOutHole hole = new FigureOutHole(i);
			mHoles.add(hole);
		}
	}
	
	/**
	 * 转洞时调整mHoles：now为2时追加后九洞，now为-1时移除后九洞
	 */
	public void updateFigureOutHoles(int index, int old, int now) {
		// A value of -1 trims only when at least 18 holes exist. Each pass removes the element at
		// position 9, so nine passes drop positions 9 through 17 and keep the first nine.
		if(now == -1){
			if(mHoles.size() >= 18){
				for(int i=0; i<9; i++){
					if(mHoles.size() > 9){
						mHoles.remove(mHoles.get(9));
					}
				}					
			}
		}else if(now == 2){
			// Appends whatever the current size is, so starting from 9 holes yields indices 0 to
			// 17.
			for(int i=0; i<9; i++){
				FigureOutHole hole = new FigureOutHole(i + 9);
				mHoles.add(hole);
			}
		}
	}
}
