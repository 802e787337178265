/*
 * Holds fixed gift and command ids and answers whether an id belongs to the extended set.
 */
package com.zaltatro.dormemex;

public class GiftExtend {

	/**
	 * Two groups of three command ids, 754 to 756 and 765 to 767, both counted by isExtendGift.
	 */
	public final static int CMD_B_ID	= 754;
	public final static int CMD_TESLA_ID = 755;	//TESLA
	public final static int CMD_SHIP_ID	 = 756;	//Guf Stream
	
	public final static int CMD_B_ID_2	= 765;
	public final static int CMD_TESLA_ID_2	= 766;	//TESLA
	public final static int CMD_SHIP_ID_2	= 767;	//Guf Stream
	
	public final static int GIFT_BUGATTI_ID = 45;		//Bugatti
	public final static int GIFT_RR_ID = 247;			//Rolls Royce
	public final static int GIFT_FERRARI_ID = 46;		//法拉利
	public final static int GIFT_GULF_STREAM_ID = 47;	//Gulf Stream
	
	public final static int GIFT_WALLY_YACHTS_ID = 941;
	public final static int GIFT_TESLA_ID = 940;
	public final static int GIFT_BENTLEY_ID= 939;
	
	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	public static GiftExtend getInstance(){
		if(mInstance == null){
			mInstance = new GiftExtend();
		}
		return mInstance;
	}
	
	private static GiftExtend mInstance;

	/**
	 * True for exactly the thirteen ids declared above, for example 940 or 765; any other id, such
	 * as 48, gives false.
	 */
	public boolean isExtendGift(int giftId) {
		return giftId == CMD_TESLA_ID 		//Tesla
				|| giftId == CMD_TESLA_ID_2
				|| giftId == CMD_B_ID
				|| giftId == CMD_B_ID_2
				|| giftId == CMD_SHIP_ID 	//Stream
				|| giftId == CMD_SHIP_ID_2
				|| GIFT_BUGATTI_ID == giftId
				|| GIFT_RR_ID == giftId
				|| GIFT_FERRARI_ID == giftId
				|| GIFT_GULF_STREAM_ID == giftId
				|| GIFT_WALLY_YACHTS_ID == giftId
				|| GIFT_TESLA_ID == giftId
				|| giftId == GIFT_BENTLEY_ID;
	}
}
