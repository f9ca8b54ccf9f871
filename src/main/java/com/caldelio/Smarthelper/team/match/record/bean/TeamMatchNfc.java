/*
 * Bundles a Bluetooth device with an NFC id and the course, out, in and match ids it goes with.
 */
package com.caldelio.Smarthelper.team.match.record.bean;

import com.caldelio.Smarthelper.playball.bluetooth.BluetoothInformation;

import java.io.Serializable;

public class TeamMatchNfc implements Serializable {
	public BluetoothInformation Device;
	public String NfcId;

	public String CourseId;

	public String OutId;

	public String InId;

	public String MatchId;

	/**
	 * Stores each argument exactly as given, with no null checks.
	 */
	public TeamMatchNfc(BluetoothInformation Device, String NfcId,String CourseId,String OutId,String InId,String MatchId) {
		super();
		this.Device = Device;
		this.NfcId = NfcId;
		this.CourseId = CourseId;
		this.OutId = OutId;
		this.InId = InId;
		this.MatchId = MatchId;
	}
}
