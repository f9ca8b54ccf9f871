/*
 * Serializable NFC number and name pair; the no-argument constructor leaves both null.
 */
package com.caldelio.Smarthelper.beans;

import java.io.Serializable;

public class NfcNameList implements Serializable
{
	public String NfcNo;/*NFCNo*/
	public String NfcName;/*NFCName*/

	public NfcNameList()
	{
	}

	public NfcNameList(String nfcno, String nfcname)
	{
		NfcNo = nfcno;
		NfcName = nfcname;
	}
}
