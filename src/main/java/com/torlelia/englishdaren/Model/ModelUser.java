/*
 * Keeps the signed-in player's state plus the last round's figures. Every field starts at zero,
 * false or an empty string or list rather than null.
 */
package com.torlelia.englishdaren.Model;

import java.util.ArrayList;

/*
 * The signed-in player as the server last reported, and the figures of the last round.
 */
public class ModelUser {
	public Boolean IsServerLogined = false;
	public Boolean IsTutorialPlayed = false;
	public Boolean IsRated = false;
	public String ScreenName = "";
	public Integer NumberOfCoin = 0;
	public Integer NumberOfHeart = 0;
	public Float LeftGetHeartTime = 0f;
	public Integer Level = 0;
	public Integer LastLevel = 0;
	public Float NextLevelPercent = 0f;
	public Integer CummlativeExperience = 0;
	public Integer CummlativeMaxScore = 0;
	public Integer WeekMaxScore = 0;
	public Integer NumberOfSession = 0;
	public Integer NumberOfPlay = 0;
	public Integer NumberOfGift = 0;
	public Integer LastScore = 0;
	public Integer LevelBonusScore = 0;
	public Integer LastCorrectAnswer = 0;
	public Integer LastIncorrectAnswer = 0;
	/**
	 * MainTest reads the names in this list's order and expects the ranking order.
	 */
	public ArrayList<ModelFriend> Friends = new ArrayList<ModelFriend>();
}
