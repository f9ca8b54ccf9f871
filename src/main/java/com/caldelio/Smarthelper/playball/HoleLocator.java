/*
 * Matches a GPS position against the holes of a course. Each hole is located by one tee point: a
 * type "3" tee, else the second tee, else the first. The distance to that point comes from
 * distanceMeters and is compared with the AppConfig.getConfigInteger() threshold. findHoleNearby
 * and findClosestHole scan every hole and prefer matches at or after the current hole, while
 * findNextHole checks only the hole after it. The two scanning finders clear and refill the shared
 * matches list, so it always holds the results of the latest such call.
 */
package com.caldelio.Smarthelper.playball;

import android.content.Context;
import android.location.Location;

import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.beans.TeeInfo;
import com.caldelio.helper.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds hole near current location. 
 */
public class HoleLocator {
	/**
	 * Filled by findHoleNearby and findClosestHole with every hole within the threshold, in branch
	 * then hole order; findNextHole leaves it untouched.
	 */
	public List<HoleMatch> matches = new ArrayList<HoleMatch>();
	
	public HoleMatch findHoleNearby(Context c, Location location, List<Branch> branches, int branchIndex, int holeIndex) {
		matches.clear();

		// Rounded to six decimals, and these rounded values are what the matches store as their
		// position.
		Double dLon = (Double)roundTo(location.getLongitude(), 6);
		Double dLat = (Double)roundTo(location.getLatitude(), 6);
        Double lat1 = null;
        Double lon1 = null;
        for (int i = 0; i < branches.size(); ++i) {
            for (int j = 0; j < branches.get(i).Hole.size(); ++j) {
                List<TeeInfo> info = new ArrayList<TeeInfo>();
                info = branches.get(i).Hole.get(j).Tee;
                lat1 = null;
                lon1 = null;

                // This loop has no break, so when several tees are type "3" the last one wins,
                // unlike in the other finders.
                for (int teeIndex = 0; teeIndex < info.size(); ++teeIndex) {
                    if (info.get(teeIndex).type.equals("3")) {
                        lat1 = Double.valueOf(info.get(teeIndex).latitude);
                        lon1 = Double.valueOf(info.get(teeIndex).longitude);
                    }
                }

                // Any zero coordinate, not just both, moves the fallback to the second tee.
                if ((lat1 == null || lon1 == null || 0d == lat1 || 0d == lon1) && info.size() > 1) {
                	lat1 = Double.valueOf(info.get(1).latitude);
                	lon1 = Double.valueOf(info.get(1).longitude);
                }
                // Falls back to the first tee, so every hole here needs a non-empty Tee list, and
                // Double.valueOf throws on non-numeric text.
                if (lat1 == null || lon1 == null || lat1 == 0d || lon1 == 0d) {
                    lat1 = Double.valueOf(info.get(0).latitude);
                    lon1 = Double.valueOf(info.get(0).longitude);
                }
                
                Double distance = distanceMeters(lat1, lon1, dLat, dLon);
                int dis = AppConfig.getConfigInteger();
                if (distance<=dis) {
                	HoleMatch e = new HoleMatch();
                	e.holeIndex = j;
                	e.branchIndex = i;
                	e.latitude = dLat;
                	e.longitude = dLon;
                	e.holePar = branches.get(i).Hole.get(j).HolePar;
                	e.holeName = branches.get(i).Hole.get(j).HoleName;
                	matches.add(e);
                }
            }
        }
        
        // search the first unfinished hole nearby.
        if (matches.size() == 1) {
        	return matches.get(0);
        	
        } else if (matches.size() > 1) {

        	int size = matches.size();
        	int[] keys = new int[size];
            for (int i = 0; i < matches.size(); ++i) {
            	HoleMatch item = matches.get(i);
            	// Flattens a position assuming nine holes per branch: branch 1, hole 2 gives key
            	// 11.
            	keys[i] = item.branchIndex * 9 + item.holeIndex;
            }
            for (int i = 0; i < size; ++i) {
        		// Returns the first match whose key is at or past the current position: with
        		// current key 5 and match keys 2 and 7, the match with key 7 is returned.
        		if (keys[i] < branchIndex*9+holeIndex) {
        			// already verified, skip.
        			continue;
        		}
            	for (int j = 0; j < matches.size(); ++j) {
            		if (keys[i] == matches.get(j).branchIndex * 9 + matches.get(j).holeIndex) {
            			return matches.get(j);
            		}
            	}
            }
        }
        
        // Reached when every match lies before the current hole, so the earliest match is
        // returned.
        if (matches.size() > 0) {
        	return matches.get(0);
        } else {
        	return null;
        }
	}

	/**
	 * 查找下一个洞.
	 */
	public HoleMatch findNextHole(final Context context, final Location location, final List<Branch> branches,
								  final int branchIndex, final int holeIndex) {
		if (branches == null || branches.isEmpty()) {
			return null;
		}
		if (location == null) {
			return null;
		}
		// 有下一个洞
		int branch = branchIndex;
		int holePos = holeIndex;
		Branch branchObj = branches.get(branch);
		if (branchObj == null || branchObj.Hole == null || branchObj.Hole.isEmpty()) {
			return null;
		}
		int holesCount = branchObj.Hole.size();
		// Advances within the branch, or wraps to hole 0 of the next branch; the modulo sends the
		// last branch back to the first, e.g. the last hole of branch 1 of 2 leads to branch 0,
		// hole 0.
		if (holePos + 1 < holesCount) {
			holePos = holePos + 1;
		} else {
			// 跳转到下一组,从0洞开始
			holePos = 0;
			branch = (branch + 1) % branches.size();
		}
		// 获取下一个洞
		branchObj = branches.get(branch);
		if (branchObj == null || branchObj.Hole == null || branchObj.Hole.isEmpty()) {
			return null;
		}
		Hole nextHole = branchObj.Hole.get(holePos);
		if (nextHole == null || nextHole.Tee == null || nextHole.Tee.isEmpty()) {
			return null;
		}
		// 查找洞的经纬度
		double holeLat = 0;
		double holeLon = 0;
		for (TeeInfo teeInfo : nextHole.Tee) {
			if ("3".equals(teeInfo.type)) {
				holeLat = Double.parseDouble(teeInfo.latitude);
				holeLon = Double.parseDouble(teeInfo.longitude);
				break;// 只取第一个
			}
		}
		// 不存在 type == 3 的数据，获取第二个.第二个再没有就取第一个
		if (holeLat == 0 && holeLon == 0) {
			if (nextHole.Tee.size() > 1) {
				holeLat = Double.parseDouble(nextHole.Tee.get(1).latitude);
				holeLon = Double.parseDouble(nextHole.Tee.get(1).longitude);
			}
		}
		if (holeLat == 0 && holeLon == 0) {
			holeLat = Double.parseDouble(nextHole.Tee.get(0).latitude);
			holeLon = Double.parseDouble(nextHole.Tee.get(0).longitude);
		}
		// A hole whose every candidate tee resolves to (0,0) gives no match.
		if (holeLat == 0 && holeLon == 0) {
			return null;
		}
		// 计算下一个洞与当前位置的距离
		double currLat = location.getLatitude();
		double currLon = location.getLongitude();
		// Uses the unrounded location, unlike findHoleNearby.
		double distance = distanceMeters(holeLat, holeLon, currLat, currLon);
		int dis = AppConfig.getConfigInteger();
		if (distance <= dis) {
			HoleMatch holeMatch = new HoleMatch();
			holeMatch.holeIndex = holePos;
			holeMatch.branchIndex = branch;
			// The match records the user's position, not the hole's.
			holeMatch.latitude = currLat;
			holeMatch.longitude = currLon;
			holeMatch.holePar = nextHole.HolePar;
			holeMatch.holeName = nextHole.HoleName;
			return holeMatch;
		} else {
			return null;
		}
	}


	/**
	 * 查找最近的洞.
	 * 如果最近的洞有多个，优先选择 branchIndex/holeIndex 及之后的洞
	 */
	public HoleMatch findClosestHole(final Context context, final Location location, final List<Branch> branches,
									 final int branchIndex, final int holeIndex) {
		if (branches == null || branches.isEmpty()) {
			return null;
		}
		if (location == null) {
			return null;
		}
		// 当前人的位置
		double currLat = location.getLatitude();
		double currLon = location.getLongitude();
		// A (0,0) location is treated as having no fix.
		if (currLat == 0 && currLon == 0) {
			return null;
		}
		// 距离阈值
		int minDistance = AppConfig.getConfigInteger();
		// 找到距离我当前位置范围内的洞
		matches.clear();
		for (int i = 0; i < branches.size(); ++i) {
			Branch branch = branches.get(i);
			if (branch == null || branch.Hole == null) {
				continue;
			}
			for (int j = 0; j < branch.Hole.size(); ++j) {
				Hole hole = branch.Hole.get(j);
				if (hole == null || hole.Tee == null || hole.Tee.isEmpty()) {
					continue;
				}
				// 查找洞的经纬度
				double holeLat = 0;
				double holeLon = 0;
				for (TeeInfo teeInfo : hole.Tee) {
					if ("3".equals(teeInfo.type)) {
						holeLat = Double.parseDouble(teeInfo.latitude);
						holeLon = Double.parseDouble(teeInfo.longitude);
						break;// 只取第一个
					}
				}

				// 不存在 type == 3 的数据，获取第二个.第二个再没有就取第一个
				if (holeLat == 0 && holeLon == 0) {
					if (hole.Tee.size() > 1) {
						holeLat = Double.parseDouble(hole.Tee.get(1).latitude);
						holeLon = Double.parseDouble(hole.Tee.get(1).longitude);
					}
				}
				if (holeLat == 0 && holeLon == 0) {
					holeLat = Double.parseDouble(hole.Tee.get(0).latitude);
					holeLon = Double.parseDouble(hole.Tee.get(0).longitude);
				}
				// Holes without a usable tee point are skipped rather than matched.
				if (holeLat == 0 && holeLon == 0) {
					continue;
				}
				// 计算距离
				double distance = distanceMeters(holeLat, holeLon, currLat, currLon);
				if (distance <= minDistance) {
					HoleMatch e = new HoleMatch();
					e.holeIndex = j;
					e.branchIndex = i;
					e.latitude = currLat;
					e.longitude = currLon;
					e.holePar = branch.Hole.get(j).HolePar;
					e.holeName = branch.Hole.get(j).HoleName;
					matches.add(e);
				}
			}
		}
		// 结束遍历。。
		if (matches.isEmpty()) {
			// 范围内没有
			return null;
		} else if (matches.size() == 1) {
			//只有一个范围内的洞
			return matches.get(0);
		}
		// 有多个可用的洞（皆在距离范围内）
		int size = matches.size();
		double distances[] = new double[size];
		for (int i = 0; i < matches.size(); ++i) {
			HoleMatch holeMatch = matches.get(i);
			// Recomputes each match's tee point and distance the same way as the first pass,
			// because the matches do not store them.
			Hole hole = branches.get(holeMatch.branchIndex).Hole.get(holeMatch.holeIndex);
			double holeLat = 0;
			double holeLon = 0;
			for (TeeInfo teeInfo : hole.Tee) {
				if ("3".equals(teeInfo.type)) {
					holeLat = Double.parseDouble(teeInfo.latitude);
					holeLon = Double.parseDouble(teeInfo.longitude);
					break;// 只取第一个
				}
			}
			// 不存在 type == 3 的数据，获取第二个.第二个再没有就取第一个
			if (holeLat == 0 && holeLon == 0) {
				if (hole.Tee.size() > 1) {
					holeLat = Double.parseDouble(hole.Tee.get(1).latitude);
					holeLon = Double.parseDouble(hole.Tee.get(1).longitude);
				}
			}
			if (holeLat == 0 && holeLon == 0) {
				holeLat = Double.parseDouble(hole.Tee.get(0).latitude);
				holeLon = Double.parseDouble(hole.Tee.get(0).longitude);
			}

			// 计算距离
			double distance = distanceMeters(holeLat, holeLon, currLat, currLon);
			distances[i] = distance;
		}
		// 选出距离最短的洞
		double minArrayDistance = distances[0];
		for (int i = 1; i < size; i++) {
			if (distances[i] < minArrayDistance) {
				minArrayDistance = distances[i];
			}
		}

		// 有多个洞的距离同时为最小,记录下标
		List<Integer> distanceIndexs = new ArrayList<Integer>();
		for (int i = 0; i < size; i++) {
			// Exact equality is used for ties, so only holes at the same rounded distance, such as
			// holes sharing a tee point, tie.
			if (distances[i] == minArrayDistance) {
				distanceIndexs.add(i);
			}
		}
		// 只有一个洞距离最小
		if (distanceIndexs.size() == 1) {
			return matches.get(distanceIndexs.get(0));
		}

		// 多个洞距离相同且最短时，先判断在branchIndex+holeIndex及之后的 holeMatch
		for (int i = branchIndex; i < branches.size(); ++i) {
			int startHole = 0;
			if (i == branchIndex) {
				startHole = holeIndex;
			}
			Branch branch = branches.get(i);

			for (int j = startHole; j < branch.Hole.size(); j++) {
				for (int x : distanceIndexs) {
					HoleMatch h = matches.get(x);
					if (h.branchIndex == i && h.holeIndex == j) {
						// 符合该条，返回
						return h;
					}
				}
			}
		}
		// 正向向后判定失败，在向前判定
		for (int i = 0; i <= branchIndex; i++) {
			int holeSize = 0;
			if (i == branchIndex) {
				holeSize = holeIndex;
			} else {
				holeSize = branches.get(i).Hole.size();
			}
			for (int j = 0; j < holeSize; j++) {

				for (int x : distanceIndexs) {
					HoleMatch h = matches.get(x);
					if (h.branchIndex == i && h.holeIndex == j) {
						// 符合该条，返回
						return h;
					}
				}
			}
		}
		// 最后默认返回，第一个最短距离的洞
		return matches.get(distanceIndexs.get(0));
	}

	/**
	 * Rounds half up by scaling: roundTo(1.23456789, 6) computes round(1234567.89) = 1234568 and
	 * returns 1.234568; with n of 0 it returns a Long rather than a Double.
	 */
	public Number roundTo(double value, int n) {
	    if (n == 0) {
	      return Math.round(value);
	    }
	    double temp = Math.pow(10.0d, n);
	    double v1 = Math.round(value*temp);        // 利用四舍五入进行截断
	    return v1/temp;
    }
	
	/**
     * 根据经纬度计算两点距离（码）
     * @param latitude1
     * @param longitude1
     * @param latitude2
     * @param longitude2
     */
    public double distanceMeters(double latitude1, double longitude1, double latitude2, double longitude2){

        // Haversine great-circle distance using the equatorial radius in meters.
        double earthRadius = 6378137.0;//地球半径（米）
        double radLatitude1 = latitude1 * Math.PI / 180;
        double radLatitude2 = latitude2 * Math.PI / 180;
        double a = radLatitude1 - radLatitude2;
        double b = (longitude1 - longitude2) * Math.PI / 180;
        // Here a is the latitude difference and b the longitude difference, both in radians.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) + Math.cos(radLatitude1)*Math.cos(radLatitude2)*Math.pow(Math.sin(b/2),2)));
        s = s * earthRadius;
        // Rounds to four decimal places of a meter before converting, which is what lets equal
        // distances compare exactly.
        s = Math.round(s * 10000) / 10000.0;
        // The result is in yards, so the threshold it is compared with is in yards too: 100 m
        // returns about 109.36.
        return s*1.0936132983377;// 米转换为码
    }
    
    /**
     * A non-static inner class, so each instance belongs to a HoleLocator; latitude and longitude
     * hold the user's position when the match was made.
     */
    public class HoleMatch {
    	public int holeIndex; // index of hole in branch
    	public int branchIndex; 
    	public String holeName;
    	public String holePar;
    	public double longitude;
    	public double latitude;
    }

}
