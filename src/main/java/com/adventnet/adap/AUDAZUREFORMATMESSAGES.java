/*
 * Names the AUDAzureFormatMessages table and its three columns, each with an int index from 1 to
 * 3. The class holds only static constants.
 */
package com.adventnet.adap;

public final class AUDAZUREFORMATMESSAGES {


	private AUDAZUREFORMATMESSAGES()
	{
	}
	public final static String TABLE = "AUDAzureFormatMessages";
	public final static String FORMAT_ID = "FORMAT_ID";
	public final static int FORMAT_ID_IDX = 1;
	public final static String MESSAGE = "MESSAGE";
	public final static int MESSAGE_IDX = 2;
	public final static String FORMAT_MESSAGE = "FORMAT_MESSAGE";
	public final static int FORMAT_MESSAGE_IDX = 3;
}
