/*
 * Holds one ranking row, the player's own row included. The fields are public and set once, by the
 * constructor, in the order it lists them.
 */
package com.torlelia.englishdaren.Model;

/*
 * One row of the weekly ranking: the player ("self") or a friend.
 */
public class ModelFriend {
	public Integer userId;
	public String name;
	public String avatar;
	public Integer level;
	public Integer maxScore;
	/**
	 * MainTest expects this to turn false on the player's own row after the toggle.
	 */
	public Boolean isAccept;
	public String type;
	public Integer countSended;
	public Integer cummMaxScore;
	public String lastOS;

	public ModelFriend(Integer userId, String name, String avatar, Integer level, Integer maxScore,
			Boolean isAccept, String type, Integer countSended, Integer cummMaxScore, String lastOS) {
		this.userId = userId;
		this.name = name;
		this.avatar = avatar;
		this.level = level;
		this.maxScore = maxScore;
		this.isAccept = isAccept;
		this.type = type;
		this.countSended = countSended;
		this.cummMaxScore = cummMaxScore;
		this.lastOS = lastOS;
	}
}
