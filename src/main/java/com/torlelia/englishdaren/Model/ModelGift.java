package com.torlelia.englishdaren.Model;

/*
 * A heart that a friend sent, waiting in the gift box.
 */
public class ModelGift {
	public Integer giftId;
	public String name;
	public String avatar;
	public String sendTime;
	public String message;

	public ModelGift(Integer giftId, String name, String avatar, String sendTime, String message) {
		this.giftId = giftId;
		this.name = name;
		this.avatar = avatar;
		this.sendTime = sendTime;
		this.message = message;
	}
}
