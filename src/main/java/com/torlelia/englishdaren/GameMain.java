/*
 * Runs the main menu layer that users return to between games. Construction lays out fixed artwork
 * scaled from base coordinates, then calls getServerData, which posts an encrypted "index" request
 * and parses the reply into MainActivity.User. The HTTP callbacks only write the static status
 * flags. Scheduled poll methods check those flags on the game loop and then build the ranking
 * list, menus, heart timer and at most one pop-up. Gift and rating requests reuse this pattern,
 * and a finished gift request reloads all server data so the list shows the new state.
 */
package com.torlelia.englishdaren;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torlelia.englishdaren.Common.Consts;
import com.torlelia.englishdaren.Common.ModalBox;
import com.torlelia.englishdaren.Common.Security;
import com.torlelia.englishdaren.Model.ModelFriend;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.cocos2d.actions.CCProgressTimer;
import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCProgressTo;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.extensions.scroll.CCScrollView;
import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Game Main 
 */

public class GameMain extends CCColorLayer{
	/**
	 * Static flags shared by every GameMain instance. The HTTP callbacks set them to ENDED or
	 * ERROR, and the scheduled wait* methods read them. StatusServerConnected is used by both the
	 * index request and the rating request, so only one of those should be in flight at a time.
	 */
	public static Integer StatusServerConnected = Consts.STATUS_READY;
	public static Integer StatusTreatGift = Consts.STATUS_READY;
	
	/**
	 * Compared directly with ServerTime, which comes from the server's "current_time" field, so it
	 * must be in the same units. The event pop-up appears only while ServerTime is positive and
	 * below this value.
	 */
	public static Integer EventEndTime = 1362067200; 
	public static Integer ServerTime = 0;
	/**
	 * These are static, so each pop-up is offered at most once per process, even though a new
	 * GameMain is created every time the scene is entered.
	 */
	public static Boolean EventWasDisplayed = false;
	public static Boolean RatingWasDisplayed = false;
	public static Integer PlayCount = 0;
	public static RequestParams serverData = null;
	/**
	 * Set from the response's "is_show_login_bonus" field and cleared as soon as the bonus message
	 * is shown, so a later refresh in the same session does not show it again.
	 */
	public static Boolean isShowToday = false;

    // Scale Rate From 480*800
    public float scaleX = 1;
    public float scaleY = 1;
    
    /**
     * Application context, not the activity. That is why the store intent later needs
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public Context context = null;
	
	/**
	 * Progress bar, percentage label and level label are created empty here and filled in only
	 * after the index request succeeds.
	 */
	public CCProgressTimer progressLevelUp;
	public CCLabel labelnextLevelPercent;
	public CCLabel labelLevel;
	public CCLabel labelCoinNumber;
	/**
	 * Updated on every tick of updateLeftTime, with either a countdown or the heart count.
	 */
	public CCLabel labelLeftTimeGetHeart = null;
	/**
	 * Rebuilt from scratch by each showRanking call. The old one is removed first so that
	 * refreshes do not stack lists on top of each other.
	 */
	public CCScrollView scrollView = null;
	/**
	 * Holds the clickable gift buttons for the current list. waitTreatGift does nothing while this
	 * is still null, which is before the first successful load.
	 */
	public CCMenu menuSendGift = null;
	/**
	 * The single pop-up this layer tracks. Each flow closes it and sets it to null before opening
	 * the next one, and getServerData reuses it if it is still open.
	 */
	public ModalBox mb = null;

    /**
     * Builds the static parts of the screen and then starts the server load. Everything that
     * depends on user data is drawn later by waitGetServerData.
     */
    protected GameMain(ccColor4B color) {
        super(color);
        setIsTouchEnabled(true);
        
    	// Scale Rate From 480*800
    	scaleX = getWidth() / Consts.BASE_WIDTH;
    	scaleY = getHeight() / Consts.BASE_HEIGHT;
    	
    	// Taken from the director's activity, so the director must already be attached to an
    	// activity when this layer is built.
    	context = CCDirector.sharedDirector().getActivity().getApplicationContext();
    	
		GoogleAnalytics	mGaInstance = GoogleAnalytics.getInstance(context);
		Tracker	mGaTracker = mGaInstance.getDefaultTracker();
		// Reports a screen view named after the runtime class.
		mGaTracker.sendView(this.getClass().getSimpleName());
        
    	// Play Background Music
		if(MainActivity.IsPlayMusic) SoundEngine.sharedEngine().playSound(context, R.raw.title, true);
        
    	// Background Image
    	CCSprite background = CCSprite.sprite("background_game.png");
    	background.setAnchorPoint(0.0f, 0.0f);
    	background.setPosition(0.0f, 0.0f);
    	background.setScaleX(scaleX);
    	background.setScaleY(scaleY);
    	// Anchored at the origin and scaled on both axes so the background fills the layer
    	// exactly. The sprites that follow are centred at base coordinates multiplied by scaleX or
    	// scaleY.
    	addChild(background, 0);
    	
    	CCSprite backgroundRanking = CCSprite.sprite("background_ranking_board.png");
    	backgroundRanking.setPosition(240.0f*scaleX, 480.0f*scaleY);
    	backgroundRanking.setScaleX(scaleX);
    	backgroundRanking.setScaleY(scaleY);
    	addChild(backgroundRanking, 1);

    	// Counts the days until the ranking changes. Calendar numbers Sunday as 1 and Saturday as
    	// 7, so Monday gives 8-2=6 and Saturday gives 1.
    	Integer days = 8 - Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    	// On Sunday 8-1 gives 7, which is shown as 0.
    	if (days == 7) days = 0;
    	CCLabel labelTimeLeftRankingChange = CCLabel.makeLabel(days.toString() + "天 后更新排名", "Arial", 14 * scaleX);
    	labelTimeLeftRankingChange.setAnchorPoint(0, 0.5f);
    	labelTimeLeftRankingChange.setColor(ccColor3B.ccc3(230,230,230));
    	labelTimeLeftRankingChange.setPosition(323*scaleX, 650*scaleY);
    	addChild(labelTimeLeftRankingChange, 100);
    	
    	labelLeftTimeGetHeart = CCLabel.makeLabel(" ", "Arial", 14 * scaleX);
    	labelLeftTimeGetHeart.setColor(ccColor3B.ccc3(51,95,101));
    	labelLeftTimeGetHeart.setPosition(315*scaleX, 697*scaleY);
    	addChild(labelLeftTimeGetHeart, 100);
    	
    	CCSprite backgroundCoin = CCSprite.sprite("background_item_coin.png");
    	backgroundCoin.setPosition(102*scaleX,768*scaleY);
    	backgroundCoin.setScaleX(scaleX);
    	backgroundCoin.setScaleY(scaleY);
    	addChild(backgroundCoin, 1);
    	
    	CCSprite backgroundLevel = CCSprite.sprite("background_item_level.png");
    	backgroundLevel.setPosition(380*scaleX,768*scaleY);
    	backgroundLevel.setScaleX(scaleX);
    	backgroundLevel.setScaleY(scaleY);
    	addChild(backgroundLevel, 1);
    	
    	CCSprite itemCoin = CCSprite.sprite("item_coin.png");
    	itemCoin.setPosition(29*scaleX,772*scaleY);
    	itemCoin.setScaleX(scaleX);
    	itemCoin.setScaleY(scaleY);
    	addChild(itemCoin, 2);

    	CCSprite itemBlueStar = CCSprite.sprite("item_blue_star.png");
    	itemBlueStar.setPosition(313*scaleX,771*scaleY);
    	itemBlueStar.setScaleX(scaleX);
    	itemBlueStar.setScaleY(scaleY);
    	addChild(itemBlueStar, 2);
    	
    	labelCoinNumber = CCLabel.makeLabel(" ", "Arial", 18 * scaleX);
    	labelCoinNumber.setColor(ccColor3B.ccc3(253,164,0));
    	labelCoinNumber.setPosition(105*scaleX,768*scaleY);
    	addChild(labelCoinNumber, 100);
    	
    	labelLevel = CCLabel.makeLabel(" ", "Arial", 18 * scaleX);
    	labelLevel.setColor(ccColor3B.ccc3(35,59,97));
    	labelLevel.setPosition(313*scaleX, 768*scaleY);
    	addChild(labelLevel, 100);
    	
    	labelnextLevelPercent = CCLabel.makeLabel(" ", "Arial", 18 * scaleX);
    	labelnextLevelPercent.setColor(ccColor3B.ccc3(36,91,99));
    	labelnextLevelPercent.setPosition(394*scaleX, 768*scaleY);
    	addChild(labelnextLevelPercent, 100);

    	// The bar's anchor is on its left edge (x=0), so it is positioned from its left end at
    	// base x 336.
    	progressLevelUp = CCProgressTimer.progress("item_level_progress.png");
    	progressLevelUp.setType(2);
    	progressLevelUp.setAnchorPoint(0.0f, 0.5f);
    	progressLevelUp.setPosition(336*scaleX,768*scaleY);
    	progressLevelUp.setScaleX(scaleX);
    	progressLevelUp.setScaleY(scaleY);
        addChild(progressLevelUp, 2);
        
    	// Must come last, because waitGetServerData writes into the labels and progress bar
    	// created above.
    	getServerData();
    }
    
    /**
     * Wraps a new layer in a scene so that other screens can switch to it with replaceScene.
     */
    public static CCScene scene() {
        CCScene scene = CCScene.node();
        CCColorLayer layer = new GameMain(ccColor4B.ccc4(255,255,255,255));
        scene.addChild(layer);
        return scene;
    }
    
    // Functions
    public void getServerData() {
		// Keeps an existing pop-up instead of opening a second loading indicator, for example when
		// waitTreatGift calls this to refresh.
		if (mb == null) {
			mb = new ModalBox(this);
			mb.addIndicator();
		}
    	StatusServerConnected = Consts.STATUS_DOING;
    	// Polls the shared status flag, because the HTTP callback only sets that flag and never
    	// touches the scene directly.
    	this.schedule("waitGetServerData", Consts.SECONDS_REFRESH_SCEHDULE);

    	final AsyncHttpClient client = new AsyncHttpClient();
    	JSONObject params = null;
    	try {
	    	// Writes into the shared MainActivity.Params object instead of a copy. The "command"
	    	// key is overwritten by each request type before it is encrypted.
	    	params = MainActivity.Params;
	    	params.put("command", "index");
    	} catch (org.json.JSONException e) {
    		StatusServerConnected = Consts.STATUS_ERROR;
    		Tracker myTracker = EasyTracker.getTracker();
    		myTracker.sendException(e.getMessage(), false);
		} catch (Exception e) {
			StatusServerConnected = Consts.STATUS_ERROR;
    		Tracker myTracker = EasyTracker.getTracker();
    		myTracker.sendException(e.getMessage(), false);
		}
		// The whole parameter object, including "command", is passed through
		// Security.TechractEncrypt, and the result becomes the form body of the post.
		RequestParams serverData = Security.TechractEncrypt(params);
    	client.post(Consts.URL_GATEWAY, serverData, new AsyncHttpResponseHandler() {
    	    @Override
    	    public void onSuccess(String serverString) {
    	    	boolean success = false;
    	    	try {
    	    		// Decrypts the reply. Any missing key or parse failure is caught below and
    	    		// becomes STATUS_ERROR, so a half-parsed reply is never reported as ENDED.
    	    		JSONObject result = Security.TechractDecrypt(serverString);
	    	    	success = result.getBoolean("success");
	    	    	if(success) {
	    	    		JSONObject user = result.getJSONObject("user");
	    	    		Integer useTime = user.getInt("app_heart_last_use_time");
	    	    		ServerTime = result.getInt("current_time");
	    	    		Integer leftTime = 0;
	    	    		// Seconds left until the next heart, counted from the last use time. For
	    	    		// example, with a 600 s period, a last use at 1000 and server time 1250:
	    	    		// (1000+600-1250)%600 = 350. If no heart was ever used (useTime 0),
	    	    		// leftTime stays 0.
	    	    		if(useTime>0) leftTime = (useTime + Consts.SECONDS_REFRESH_HEART - ServerTime) % Consts.SECONDS_REFRESH_HEART;
	    	    		MainActivity.User.NumberOfCoin = user.getInt("app_coin_number");
	    	    		MainActivity.User.NumberOfHeart = user.getInt("app_heart_number");
	    	    		MainActivity.User.LeftGetHeartTime = (float)Math.round(leftTime);
	    	    		MainActivity.User.Level = user.getInt("app_level");
	    	    		MainActivity.User.CummlativeExperience = user.getInt("app_cumm_experience");
	    	    		MainActivity.User.CummlativeMaxScore = user.getInt("app_cumm_max_score");
	    	    		MainActivity.User.WeekMaxScore = user.getInt("app_week_max_score");
	    	    		// Read as a long and then stored as a float. The percentage label and the
	    	    		// progress action later use only its integer part.
	    	    		MainActivity.User.NextLevelPercent = (float)user.getLong("percent");
	    	    		MainActivity.User.ScreenName = user.getString("weibo_screen_name");
	    	    		// Missing counts fall back to defaults: 1 session, 0 plays and, for the
	    	    		// result-level "giftCount", 0 gifts.
	    	    		MainActivity.User.NumberOfSession = user.isNull("app_session_count") ? 1 : user.getInt("app_session_count");
	    	    		MainActivity.User.NumberOfPlay = user.isNull("app_play_count") ? 0 : user.getInt("app_play_count");
	    	    		MainActivity.User.NumberOfGift = result.isNull("giftCount") ? 0 : result.getInt("giftCount");
	    	    		isShowToday = result.getBoolean("is_show_login_bonus");
	    	    		// The list is replaced rather than appended to, so each refresh mirrors
	    	    		// the server's ranking order exactly. showRanking numbers the rows by this
	    	    		// order.
	    	    		MainActivity.User.Friends = new ArrayList<ModelFriend>();
	    	    		JSONArray friends = result.getJSONArray("ranking");
	    	    		for (int i = 0; i < friends.length(); i++) {
	    	    			JSONObject f = friends.getJSONObject(i);
	    	    			// A friend accepts hearts whenever "app_heart_accept" is any string
	    	    			// other than "0".
	    	    			MainActivity.User.Friends.add(new ModelFriend(f.getInt("id"),
	    	    				f.getString("weibo_screen_name"),
	    	    				f.getString("weibo_avatar_large"),
	    	    				f.getInt("app_level"),
	    	    				f.getInt("app_week_max_score"), 
	    	    				!f.getString("app_heart_accept").equals("0"), f.getString("type"), 
	    	    				f.getInt("count_sended"),
	    	    				f.getInt("app_cumm_max_score"),
	    	    				f.getString("app_last_os")));
	    	    		}
	    	    	}
    	    	}catch (org.json.JSONException e) {
    	    		success = false;
    	    		e.printStackTrace();
    	    		Tracker myTracker = EasyTracker.getTracker();
    	    		myTracker.sendException(e.getMessage(), false);
    			} catch (Exception e) {
    				success = false;
    	    		e.printStackTrace();
    	    		Tracker myTracker = EasyTracker.getTracker();
    	    		myTracker.sendException(e.getMessage(), false);
    			}
    	    	// Only a fully parsed reply with success true ends the wait successfully. Both a
    	    	// false flag and an exception lead to the error pop-up.
    	    	if (success) StatusServerConnected = Consts.STATUS_ENDED;
    	    	else StatusServerConnected = Consts.STATUS_ERROR;
    	    }

    	    @Override
    	    public void onFailure(Throwable e) {
    	    	// A transport failure is treated the same way as a server-side failure.
    	    	StatusServerConnected = Consts.STATUS_ERROR;
	    		Tracker myTracker = EasyTracker.getTracker();
	    		myTracker.sendException(e.getMessage(), false);
    	    }
    	});
    }
    
    /**
     * Scheduled poll for the index request. While the status is still DOING it does nothing, so it
     * keeps running until the callback moves the flag to ENDED or ERROR.
     */
    public void waitGetServerData(float dt) {
    	// The ENDED branch unschedules itself first, so the UI below is built exactly once per
    	// request.
    	if(StatusServerConnected == Consts.STATUS_ENDED) {
    		this.unschedule("waitGetServerData");
    		labelCoinNumber.setString(MainActivity.User.NumberOfCoin.toString());
    		labelLevel.setString(MainActivity.User.Level.toString());
    		labelnextLevelPercent.setString(MainActivity.User.NextLevelPercent.intValue() + "%");
    		// Animates the bar from its current value to the new percentage over one second. For
    		// example, 42.0 becomes 42 and is shown as "42%".
    		progressLevelUp.runAction(CCProgressTo.action(1.0f, MainActivity.User.NextLevelPercent.intValue()));
    		showRanking();
    		showMenus();
    		
    		// The loading indicator has to close before any of the pop-ups below reuses mb.
    		if (mb != null) {
    			mb.close();
    			mb = null;
    		}
    		// 更新红心倒计时
    		this.schedule("updateLeftTime", Consts.SECONDS_REFRESH_SCEHDULE);
    		
    		// 每日登陆奖励
    		if (isShowToday) {
    			// At most one pop-up is chosen, in priority order: login bonus, then the event
    			// box, then the rating request.
    			isShowToday = false;
    			mb = new ModalBox(this);
    			mb.addMessageBox("今天第一次登陆了，给您一个金币。");
    		} else {
    			// 活动显示
            	if (ServerTime > 0 && ServerTime < EventEndTime && !EventWasDisplayed) {
            		// Only reached when there is no login bonus. It also needs a real server time
            		// (ServerTime > 0), which rules out the initial 0 before any reply.
            		EventWasDisplayed = true;
            		mb = new ModalBox(this);
            		mb.addEventBox();
            	} else {
            		// 要求打分
            		if (MainActivity.User.NumberOfPlay >=2 && MainActivity.User.NumberOfPlay % 2 == 0 && !MainActivity.User.IsRated && !RatingWasDisplayed) {
            			// Needs an even play count of at least 2 and a user who has not rated yet.
            			// With 4 plays the box opens; with 3 it does not. Only the rating box
            			// schedules a click watcher.
            			RatingWasDisplayed = true;
            			mb = new ModalBox(this);
            			mb.addRatingBox();
            			this.schedule("waitRatingBoxClick", Consts.SECONDS_REFRESH_SCEHDULE);
            		}
            		
            	}
    		}
    	}else if(StatusServerConnected == Consts.STATUS_ERROR) {
    		// Any partly built indicator is closed. Confirming the error box sends the user back
    		// through restartGameLogo.
    		this.unschedule("waitGetServerData");
    		if (mb != null) {
    			mb.close();
    			mb = null;
    		}
    		mb = new ModalBox(this);
    		mb.addErrorMessageBox("服务器连接失败。");
    		this.schedule("waitErrorBoxClick", Consts.SECONDS_REFRESH_SCEHDULE);
    	}
    }
    
    /**
     * Waits for the OK button on the connection error box. Before the press it does nothing.
     */
    public void waitErrorBoxClick(float dt) {
    	if (mb!=null) {
    		// Only an OK press counts here. Nothing in this method reacts to other ways the box
    		// could close.
    		if (mb.isOkClicked) {
    			this.unschedule("waitErrorBoxClick");
    			mb.close();
    			mb = null;
    			restartGameLogo();
    		}
    	}
    }
    
    /**
     * Waits for OK on the rating box and then reports the rating to the server before opening the
     * store page.
     */
    public void waitRatingBoxClick(float dt) {
    	if (mb!=null) {
    		if (mb.isOkClicked) {
    			this.unschedule("waitRatingBoxClick");
    			mb.close();
    			mb = null;
    			RatingProcess();
    		}
    	}
    }

    /**
     * Posts a "rating" command using the same flag-and-poll pattern as getServerData and the same
     * StatusServerConnected flag. waitRatingProcess reacts to the result.
     */
    public void RatingProcess() {
		mb = new ModalBox(this);
		mb.addIndicator();
    	// Reuses the index request's status flag, so no index load should be running at the same
    	// time.
    	StatusServerConnected = Consts.STATUS_DOING;
    	this.schedule("waitRatingProcess", Consts.SECONDS_REFRESH_SCEHDULE);

    	final AsyncHttpClient client = new AsyncHttpClient();
    	JSONObject params = null;
    	try {
	    	params = MainActivity.Params;
	    	params.put("command", "rating");
    	} catch (org.json.JSONException e) {
    		StatusServerConnected = Consts.STATUS_ERROR;
    		Tracker myTracker = EasyTracker.getTracker();
    		myTracker.sendException(e.getMessage(), false);
		} catch (Exception e) {
			StatusServerConnected = Consts.STATUS_ERROR;
    		Tracker myTracker = EasyTracker.getTracker();
    		myTracker.sendException(e.getMessage(), false);
		}
		RequestParams serverData = Security.TechractEncrypt(params);
    	client.post(Consts.URL_GATEWAY, serverData, new AsyncHttpResponseHandler() {
    	    @Override
    	    public void onSuccess(String serverString) {
    	    	boolean success = false;
    	    	try {
    	    		JSONObject result = Security.TechractDecrypt(serverString);
	    	    	success = result.getBoolean("success");
    	    	}catch (org.json.JSONException e) {
    	    		success = false;
    	    		e.printStackTrace();
    	    		Tracker myTracker = EasyTracker.getTracker();
    	    		myTracker.sendException(e.getMessage(), false);
    			} catch (Exception e) {
    				success = false;
    	    		e.printStackTrace();
    	    		Tracker myTracker = EasyTracker.getTracker();
    	    		myTracker.sendException(e.getMessage(), false);
    			}
    	    	if (success) StatusServerConnected = Consts.STATUS_ENDED;
    	    	else StatusServerConnected = Consts.STATUS_ERROR;
    	    }

    	    @Override
    	    public void onFailure(Throwable e) {
    	    	StatusServerConnected = Consts.STATUS_ERROR;
	    		Tracker myTracker = EasyTracker.getTracker();
	    		myTracker.sendException(e.getMessage(), false);
    	    }
    	});
    }
    
    /**
     * On success the user is marked as rated, which stops the rating box from coming back. The
     * store page opens only after the server accepts the request.
     */
    public void waitRatingProcess(float dt) {
    	if(StatusServerConnected == Consts.STATUS_ENDED) {
    		this.unschedule("waitRatingProcess");
    		MainActivity.User.IsRated = true;
    		if (mb != null) {
    			mb.close();
    			mb = null;
    		}
    	    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.torlelia.englishdaren"));
    	    // Needed because the context is the application context, not an activity.
    	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	    context.startActivity(intent);
    	}else if(StatusServerConnected == Consts.STATUS_ERROR) {
    		this.unschedule("waitRatingProcess");
    		if (mb != null) {
    			mb.close();
    			mb = null;
    		}
    		// On failure only an error box is shown. No click watcher is scheduled and the user
    		// stays on this screen.
    		mb = new ModalBox(this);
    		mb.addErrorMessageBox("服务器连接失败");
    	}
    }
    
    /**
     * Runs every SECONDS_REFRESH_SCEHDULE seconds once data is loaded. dt is the elapsed time, so
     * LeftGetHeartTime goes down in real seconds. Five hearts is the cap both here and in the
     * drawing loop.
     */
    public void updateLeftTime(float dt) {
    	// When hearts are full, the count is shown instead of a timer. The timer still goes down
    	// but has no effect until hearts drop below five.
    	if (MainActivity.User.NumberOfHeart >= 5) {
    		MainActivity.User.LeftGetHeartTime -= dt;
    		labelLeftTimeGetHeart.setString(MainActivity.User.NumberOfHeart + "个");
    	} else if (MainActivity.User.LeftGetHeartTime > 0) {
			// Countdown text. For example, 125.4 s left gives min = floor(2.09) = 2 and sec = 125
			// % 60 = 5, shown as "02:05".
			MainActivity.User.LeftGetHeartTime -= dt;
			int min = (int) Math.floor(MainActivity.User.LeftGetHeartTime / 60f);
			int sec = MainActivity.User.LeftGetHeartTime.intValue() % 60;
			labelLeftTimeGetHeart.setString(String.format("%02d:%02d", min, sec));
		} else {
			// The timer has run out, so one heart is added locally without asking the server. If
			// hearts are still below five, the timer restarts at the full refresh period.
			if (MainActivity.User.NumberOfHeart < 5) {
				MainActivity.User.NumberOfHeart++;
			}
    		if (MainActivity.User.NumberOfHeart >= 5) {
    			MainActivity.User.LeftGetHeartTime -= dt;
    			labelLeftTimeGetHeart.setString(MainActivity.User.NumberOfHeart + "个");
    		} else {
    			MainActivity.User.LeftGetHeartTime = (float) Consts.SECONDS_REFRESH_HEART;
    		}
		}
    	
    	// Redraws all five heart slots on every tick. The old sprite with the same tag is removed
    	// first, so the number of sprites stays at five.
    	for(int i=0; i<5; i++) {
    		// Left Heart
    		removeChildByTag(Consts.TAG_LEFT_HEART + i, true);
    		CCSprite heart;
    		if(i < MainActivity.User.NumberOfHeart) heart =  CCSprite.sprite("item_heart1.png");
    		else heart =  CCSprite.sprite("item_heart2.png");
    		// Slots are 49 base units apart: x = 40, 89, 138, 187, 236 before scaling.
    		heart.setPosition((40+49*i)*scaleX, 705*scaleY);
    		heart.setScaleX(scaleX);
        	heart.setScaleY(scaleY);
        	heart.setTag(Consts.TAG_LEFT_HEART + i);
    		// The z-order drops from 100 to 96, so each slot is drawn behind the one to its left.
    		addChild(heart, 100-i);
    	}
    }
    
    /**
     * Builds a vertical list with one 89-unit row per friend in server order. It picks a style for
     * each row (self, invitable contact, or friend) and the matching gift control.
     */
    protected void showRanking() {
    	int numberOfFriends = MainActivity.User.Friends.size();
    	float oneHeight = 89;
    	// Rows are laid out from the top of the content: row i sits at height-…-i*89. With 3
    	// friends the height is 267, row 0's background is at y 181 and row 2's is at y 3.
    	float scrollViewHeight = numberOfFriends * oneHeight;
    	
    	if(scrollView != null) {
    		removeChild(scrollView, true);
    		scrollView = null;
    	}
    	
    	// A transparent layer the size of the content, placed inside the scroll view.
    	CCColorLayer layer = CCColorLayer.node(ccColor4B.ccc4(255, 255, 255, 0));
    	scrollView = CCScrollView.view(CGSize.zero());
    	// The content height is scaled by scaleY to match the scaled row positions below. The
    	// width does not depend on the number of friends.
    	scrollView.setContentSize(CGSize.make(480 * scaleX, scrollViewHeight * scaleY));
    	scrollView.bounces = false;
    	layer.setContentSize(scrollView.getContentSize());
    	scrollView.addChild(layer);
    	
    	menuSendGift = CCMenu.menu();
    	menuSendGift.setPosition(CGPoint.zero());
    	// Buttons go into this menu so their taps reach the selectors. Plain sprites for
    	// already-sent or disabled states are added to the scroll view directly and are not
    	// clickable.
    	menuSendGift.setTag(100);
    	scrollView.addChild(menuSendGift, 102);

    	for (int i = 0; i < numberOfFriends; i++) {
        	// Background
    		boolean isSelf = false;
    		boolean isAddFriend = false;
        	String background_image = "background_ranking_others.png";
        	// A row is "self" when the server marks its type that way. Otherwise it counts as an
        	// invitable contact when the contact has never scored and its last OS is the literal
        	// text "null".
        	if (MainActivity.User.Friends.get(i).type.equals("self")) {
	    		isSelf = true;
        	} else if (MainActivity.User.Friends.get(i).cummMaxScore == 0 && MainActivity.User.Friends.get(i).lastOS.equals("null")) {
            	isAddFriend = true;
            }
        	if (isSelf) background_image = "background_ranking_self.png"; 
        	else if (isAddFriend) background_image = "background_ranking_add_friend.png";
        	
        	CCSprite spritePaimingBackground = CCSprite.sprite(background_image);
        	spritePaimingBackground.setAnchorPoint(0.0f, 0.0f);
        	// Backgrounds are anchored at their bottom-left corner, 86 units below the top of the
        	// row. The rank, score and buttons are centred at fixed offsets (45, 30, 80) inside
        	// the row.
        	spritePaimingBackground.setPosition(-2*scaleX,(scrollViewHeight-86-i*oneHeight)*scaleY);
        	spritePaimingBackground.setScaleX(scaleX);
        	spritePaimingBackground.setScaleY(scaleY);
        	scrollView.addChild(spritePaimingBackground, 2);
        	
        	if (isAddFriend) {
	        	CCSprite spritePaiming = CCSprite.sprite("item_add_friend.png");
	        	// Invitable contacts get an icon instead of a rank number, and they still take up
	        	// a place in the i+1 numbering of the rows after them.
	        	spritePaiming.setPosition(35*scaleX,(scrollViewHeight-45-i*oneHeight)*scaleY);
	        	spritePaiming.setScaleX(scaleX);
	        	spritePaiming.setScaleY(scaleY);
	        	scrollView.addChild(spritePaiming, 100);
        	} else {
	        	// The rank comes from the position in the list (i+1), not from a server field.
	        	CCLabel labelPaiming =  CCLabel.makeLabel(Integer.toString(i+1), "BerlinSansFBDemi.ttf", 64 * scaleX);
	        	labelPaiming.setColor(ccColor3B.ccc3(230,230,230));
	        	labelPaiming.setPosition(35*scaleX, (scrollViewHeight-45-i*oneHeight)*scaleY);
	        	scrollView.addChild(labelPaiming, 100);
        	}
        	
        	// Level
        	if (!isAddFriend) {
        		CCSprite spriteLevelBackground = CCSprite.sprite("item_blue_star.png");
        		spriteLevelBackground.setPosition(90*scaleX, (scrollViewHeight-30-i*oneHeight)*scaleY);
        		spriteLevelBackground.setScaleX(scaleX);
        		spriteLevelBackground.setScaleY(scaleY);
        		scrollView.addChild(spriteLevelBackground, 99);
            	
        		CCLabel labelFriendLevel = CCLabel.makeLabel(MainActivity.User.Friends.get(i).level.toString(), "Arial", 14 * scaleX);
        		labelFriendLevel.setColor(ccColor3B.ccc3(35,59,77));
        		labelFriendLevel.setPosition(90*scaleX, (scrollViewHeight-33-i*oneHeight)*scaleY);
        		scrollView.addChild(labelFriendLevel, 100);
        	}
        	
        	// Name
        	CCLabel labelFriendName = CCLabel.makeLabel(MainActivity.User.Friends.get(i).name, "Arial", 18 * scaleX);
        	labelFriendName.setAnchorPoint(0,0);
        	labelFriendName.setColor(ccColor3B.ccc3(1,70,78));
        	labelFriendName.setPosition(115*scaleX, (scrollViewHeight-41-i*oneHeight)*scaleY);
        	scrollView.addChild(labelFriendName, 100);
        	
        	// Max Scores or add Friend tips
        	if (isAddFriend) {
	        	CCLabel labelFriendMaxScores = CCLabel.makeLabel("邀请你的朋友加入吧", "Arial", 21 * scaleX);
	        	labelFriendMaxScores.setAnchorPoint(1.0f, 0.0f);
	        	labelFriendMaxScores.setColor(ccColor3B.ccc3(255,255,255));
	        	labelFriendMaxScores.setPosition((300)*scaleX, (scrollViewHeight-80-i*oneHeight)*scaleY);
	        	scrollView.addChild(labelFriendMaxScores, 100);
        	} else {
	        	// The score is formatted with the default locale's digit grouping. The right
	        	// anchor keeps every score's right edge at base x 300.
	        	CCLabel labelFriendMaxScores = CCLabel.makeLabel(NumberFormat.getInstance().format(MainActivity.User.Friends.get(i).maxScore), "ArialRoundedMTBold.ttf", 32 * scaleX);
	        	labelFriendMaxScores.setAnchorPoint(1.0f, 0.0f);
	        	labelFriendMaxScores.setColor(ccColor3B.ccc3(230,230,230));
	        	labelFriendMaxScores.setPosition((300)*scaleX, (scrollViewHeight-80-i*oneHeight)*scaleY);
	        	scrollView.addChild(labelFriendMaxScores, 100);
        	}
        	
        	// Send Gift Button
        	if (isSelf) {
        		// Accept Gift Button
        		String filename1 = "button_receive_heart21.png";
        		String filename2 = "button_receive_heart22.png";
        		// The user's own row toggles heart acceptance. Which pair of images is used
        		// depends on the user's current setting.
        		if(MainActivity.User.Friends.get(i).isAccept) {
    	    		filename1 = "button_receive_heart11.png";
    	    		filename2 = "button_receive_heart12.png";
    	    	}
	        	CCSprite spriteSendGift1 = CCSprite.sprite(filename1);
	        	CCSprite spriteSendGift2 = CCSprite.sprite(filename2);
		        // Every clickable gift item stores the friend's userId as its tag. sendGift reads
		        // the tag back to know whom to send to.
		        CCMenuItem menuItemSendGift = CCMenuItemImage.item(spriteSendGift1, spriteSendGift2, this, "toggleReceiveGift");
		        menuItemSendGift.setPosition(375*scaleX, (scrollViewHeight-45-i*oneHeight)*scaleY);
		        menuItemSendGift.setScaleX(scaleX);
		        menuItemSendGift.setScaleY(scaleY);
	        	menuItemSendGift.setTag(MainActivity.User.Friends.get(i).userId);
		        menuSendGift.addChild(menuItemSendGift, 103);
        	} else if (isAddFriend) {
	        	// Add Friend
        		if (MainActivity.User.Friends.get(i).countSended > 0) {
        			// Show Already Sended Button
        			CCSprite spriteAlredaySendedHeart = CCSprite.sprite("button_alreday_sended_heart.png");
        			// Once a heart has been sent (count_sended > 0), a plain sprite takes the
        			// button's place, so the row cannot send again until the server count changes.
        			spriteAlredaySendedHeart.setPosition(375*scaleX, (scrollViewHeight-45-i*oneHeight)*scaleY);
        			spriteAlredaySendedHeart.setScaleX(scaleX);
        			spriteAlredaySendedHeart.setScaleY(scaleY);
        			spriteAlredaySendedHeart.setTag(MainActivity.User.Friends.get(i).userId);
        			scrollView.addChild(spriteAlredaySendedHeart, 103);
        		} else {
		        	String filename1 = "button_add_heart1.png";
		        	String filename2 = "button_add_heart2.png";
		        	CCSprite spriteSendGift1 = CCSprite.sprite(filename1);
		        	CCSprite spriteSendGift2 = CCSprite.sprite(filename2);
			        CCMenuItem menuItemSendGift = CCMenuItemImage.item(spriteSendGift1, spriteSendGift2, this, "sendGift");
			        menuItemSendGift.setPosition(375*scaleX, (scrollViewHeight-45-i*oneHeight)*scaleY);
			        menuItemSendGift.setScaleX(scaleX);
			        menuItemSendGift.setScaleY(scaleY);
		        	menuItemSendGift.setTag(MainActivity.User.Friends.get(i).userId);
			        menuSendGift.addChild(menuItemSendGift, 103);
        		}
	        } else {
	        	// Friends who have turned hearts off get a disabled sprite instead of a button.
	        	if(MainActivity.User.Friends.get(i).isAccept) {
	        		// Send Heart Button
	        		if (MainActivity.User.Friends.get(i).countSended > 0) {
	        			// Show Already Sended Button
	        			CCSprite spriteAlredaySendedHeart = CCSprite.sprite("button_alreday_sended_heart.png");
	        			spriteAlredaySendedHeart.setPosition(375*scaleX, (scrollViewHeight-45-i*oneHeight)*scaleY);
	        			spriteAlredaySendedHeart.setScaleX(scaleX);
	        			spriteAlredaySendedHeart.setScaleY(scaleY);
	        			spriteAlredaySendedHeart.setTag(MainActivity.User.Friends.get(i).userId);
	        			scrollView.addChild(spriteAlredaySendedHeart, 103);
	        		} else {
	        			// Show Send Heart Button
			        	String filename1 = "button_send_heart1.png";
			        	String filename2 = "button_send_heart2.png";
			        	CCSprite spriteSendGift1 = CCSprite.sprite(filename1);
			        	CCSprite spriteSendGift2 = CCSprite.sprite(filename2);
				        CCMenuItem menuItemSendGift = CCMenuItemImage.item(spriteSendGift1, spriteSendGift2, this, "sendGift");
				        menuItemSendGift.setPosition(375*scaleX, (scrollViewHeight-45-i*oneHeight)*scaleY);
				        menuItemSendGift.setScaleX(scaleX);
				        menuItemSendGift.setScaleY(scaleY);
			        	menuItemSendGift.setTag(MainActivity.User.Friends.get(i).userId);
				        menuSendGift.addChild(menuItemSendGift, 103);
	        		}
	        	} else {
		        	// Disabled Send Gift Button
		        	CCSprite spriteDisabledSendHeart = CCSprite.sprite("button_disabled_send_heart.png");
		        	spriteDisabledSendHeart.setPosition(375*scaleX, (scrollViewHeight-45-i*oneHeight)*scaleY);
		        	spriteDisabledSendHeart.setScaleX(scaleX);
		        	spriteDisabledSendHeart.setScaleY(scaleY);
	        		spriteDisabledSendHeart.setTag(MainActivity.User.Friends.get(i).userId);
		        	scrollView.addChild(spriteDisabledSendHeart, 103);
	        	}
	        }
    	}
    	
    	// The view window is fixed in base units, and its position puts it on the ranking board.
    	scrollView.setViewSize(CGSize.make(500 * scaleX, 340 * scaleY));
    	scrollView.setPosition(CGPoint.ccp(11 * scaleX, 270 * scaleY));
    	// Sets the content offset to the negative full content height, using scaled values like
    	// the rows.
    	scrollView.setContentOffset(CGPoint.ccp(0 * scaleX, -1 * scrollViewHeight * scaleY), false);
    	addChild(scrollView, 10);
    }
    
    /**
     * Rebuilds the bottom menu and the gift badge. The old ones are removed by tag first, so
     * repeated refreshes replace them instead of adding duplicates.
     */
    protected void showMenus() {
    	removeChildByTag(Consts.TAG_MAIN_MENU, true);
    	removeChildByTag(Consts.TAG_NUMBER_OF_GIFT, true);
    	removeChildByTag(Consts.TAG_NUMBER_OF_GIFT_LABEL, true);
    	CCMenu menuMain = CCMenu.menu();
    	menuMain.setPosition(CGPoint.zero());
        // The tag lets the next refresh find this menu and remove it.
        menuMain.setTag(Consts.TAG_MAIN_MENU);
        addChild(menuMain, 100);
        
        CCSprite spriteSetting1 = CCSprite.sprite("button_setup1.png");
        CCSprite spriteSetting2 = CCSprite.sprite("button_setup2.png");
        CCMenuItem menuItemSetting = CCMenuItemImage.item(spriteSetting1, spriteSetting2, this, "changeGameSetting");
        menuItemSetting.setPosition(427*scaleX, 66*scaleY);
        menuItemSetting.setScaleX(scaleX);
        menuItemSetting.setScaleY(scaleY);
        menuMain.addChild(menuItemSetting);
        
        CCSprite spriteGiftBox1 = CCSprite.sprite("button_giftbox1.png");
        CCSprite spriteGiftBox2 = CCSprite.sprite("button_giftbox2.png");
        CCMenuItem menuItemGiftBox = CCMenuItemImage.item(spriteGiftBox1, spriteGiftBox2, this, "changeGameGiftBox");
        menuItemGiftBox.setPosition(350*scaleX, 66*scaleY);
        menuItemGiftBox.setScaleX(scaleX);
        menuItemGiftBox.setScaleY(scaleY);
        menuMain.addChild(menuItemGiftBox);
        
        // Number Of Gift
        if (MainActivity.User.NumberOfGift > 0) {
        	// The badge is drawn only when there are unread gifts. Counts of 10 or more use the
        	// second circle image, which holds two digits.
        	String filename = "item_red_circle1.png";
        	if (MainActivity.User.NumberOfGift >= 10) filename = "item_red_circle2.png";
        	CCSprite spriteNumberOfGift = CCSprite.sprite(filename);
        	spriteNumberOfGift.setPosition(373*scaleX, 103*scaleY);
        	spriteNumberOfGift.setScaleX(scaleX);
        	spriteNumberOfGift.setScaleY(scaleY);
        	spriteNumberOfGift.setTag(Consts.TAG_NUMBER_OF_GIFT);
        	addChild(spriteNumberOfGift, 101);

        	CCLabel labelNumberOfGift = CCLabel.makeLabel(MainActivity.User.NumberOfGift.toString(), "ArialRoundedMTBold.ttf", 18 * scaleX);
        	labelNumberOfGift.setColor(ccColor3B.ccc3(255,255,255));
        	labelNumberOfGift.setPosition(374*scaleX, 105*scaleY);
        	labelNumberOfGift.setTag(Consts.TAG_NUMBER_OF_GIFT_LABEL);
        	addChild(labelNumberOfGift, 102);
        }
        
        CCSprite spriteStore1 = CCSprite.sprite("button_shop1.png");
        CCSprite spriteStore2 = CCSprite.sprite("button_shop2.png");
        CCMenuItem menuItemStore = CCMenuItemImage.item(spriteStore1, spriteStore2, this, "changeGameShopCoin");
        menuItemStore.setPosition(273*scaleX, 66*scaleY);
        menuItemStore.setScaleX(scaleX);
        menuItemStore.setScaleY(scaleY);
        menuMain.addChild(menuItemStore);
        
        CCSprite spriteHelp1 = CCSprite.sprite("button_help1.png");
        CCSprite spriteHelp2 = CCSprite.sprite("button_help2.png");
        CCMenuItem menuItemHelp = CCMenuItemImage.item(spriteHelp1, spriteHelp2, this, "changeGameHelp");
        menuItemHelp.setPosition(196*scaleX, 66*scaleY);
        menuItemHelp.setScaleX(scaleX);
        menuItemHelp.setScaleY(scaleY);
        menuMain.addChild(menuItemHelp);
        
        CCSprite spritePlay1 = CCSprite.sprite("button_play1.png");
        CCSprite spritePlay2 = CCSprite.sprite("button_play2.png");
        // Play goes through checkGamePlay, which checks the heart count before switching scenes.
        CCMenuItem menuItemPlay = CCMenuItemImage.item(spritePlay1, spritePlay2, this, "checkGamePlay");
        menuItemPlay.setPosition(240*scaleX, 180*scaleY);
        menuItemPlay.setScaleX(scaleX);
        menuItemPlay.setScaleY(scaleY);
        menuMain.addChild(menuItemPlay);
        
        CCSprite spriteShopHeart1 = CCSprite.sprite("button_shop_heart1.png");
        CCSprite spriteShopHeart2 = CCSprite.sprite("button_shop_heart2.png");
        CCMenuItem menuItemShopHeart = CCMenuItemImage.item(spriteShopHeart1, spriteShopHeart2, this, "changeGameShopHeart");
        menuItemShopHeart.setPosition(393*scaleX, 706*scaleY);
        menuItemShopHeart.setScaleX(scaleX);
        menuItemShopHeart.setScaleY(scaleY);
        menuMain.addChild(menuItemShopHeart);
        
        CCSprite spriteShopCoin1 = CCSprite.sprite("button_shop_coin1.png");
        CCSprite spriteShopCoin2 = CCSprite.sprite("button_shop_coin2.png");
        // This and the shop button above both open the coin shop.
        CCMenuItem menuItemShopCoin = CCMenuItemImage.item(spriteShopCoin1, spriteShopCoin2, this, "changeGameShopCoin");
        menuItemShopCoin.setPosition(170*scaleX, 768*scaleY);
        menuItemShopCoin.setScaleX(scaleX);
        menuItemShopCoin.setScaleY(scaleY);
        menuMain.addChild(menuItemShopCoin);
    }
    
    /**
     * Sends a heart or an invitation to the friend whose userId is the tag of the pressed item.
     * The result arrives through StatusTreatGift and waitTreatGift.
     */
    public void sendGift(Object sender) {
		mb = new ModalBox(this);
		mb.addIndicator();
    	StatusTreatGift = Consts.STATUS_DOING;
    	// Polling starts before the request is sent, so the callback's status change is always
    	// picked up.
    	this.schedule("waitTreatGift", Consts.SECONDS_REFRESH_SCEHDULE);

    	final AsyncHttpClient client = new AsyncHttpClient();
    	JSONObject params = null;
    	try {
	    	params = MainActivity.Params;
	    	params.put("command", "sendGift");
	    	// The sender must be a CCMenuItemSprite carrying a userId tag. Any other sender throws
	    	// here and is caught below, which marks the request as failed.
	    	CCMenuItemSprite sp = (CCMenuItemSprite)sender;
	    	params.put("to_user", Integer.toString(sp.getTag()));

	    	// Finds the friend's list position only to label the analytics event. If no friend
	    	// matches, index stays -1 and no event is sent.
	    	Integer index = -1;
			for (int i = 0; i < MainActivity.User.Friends.size(); i++) {
				if (sp.getTag() == MainActivity.User.Friends.get(i).userId) {
					index = i;
					break;
				}
			}
			String eventName = "SendHeart";
			if (index >= 0) {
				if (MainActivity.User.Friends.get(index).cummMaxScore == 0 && MainActivity.User.Friends.get(index).lastOS.equals("null")) {
					eventName = "AddFriend";
				}
		    	GoogleAnalytics mGaInstance = GoogleAnalytics.getInstance(context);
		    	Tracker mGaTracker = mGaInstance.getDefaultTracker();
		    	// The event value is the row index. The label depends on whether the row was an
		    	// invitable contact or a friend.
		    	mGaTracker.sendEvent("Event", "ButtonPress", eventName, (long)index);
			}
    	} catch (org.json.JSONException e) {
    		StatusTreatGift = Consts.STATUS_ERROR;
    		Tracker myTracker = EasyTracker.getTracker();
    		myTracker.sendException(e.getMessage(), false);
		} catch (Exception e) {
    		StatusTreatGift = Consts.STATUS_ERROR;
    		Tracker myTracker = EasyTracker.getTracker();
    		myTracker.sendException(e.getMessage(), false);
		}

    	// Sent with whatever params exist after the steps above, even if one of them failed.
    	RequestParams serverData = Security.TechractEncrypt(params);
    	client.post(Consts.URL_GATEWAY, serverData, new AsyncHttpResponseHandler() {
    	    @Override
    	    public void onSuccess(String serverString) {
    	    	boolean success = false;
    	    	try {
    	    		JSONObject result = Security.TechractDecrypt(serverString);
	    	    	success = result.getBoolean("success");
	    	    }catch (org.json.JSONException e) {
	    	    	success = false;
	    	    	Tracker myTracker = EasyTracker.getTracker();
	        		myTracker.sendException(e.getMessage(), false);
				} catch (Exception e) {
					success = false;
					Tracker myTracker = EasyTracker.getTracker();
	        		myTracker.sendException(e.getMessage(), false);
				}
    	    	// Only the status flag is set here. waitTreatGift reloads the data on success.
    	    	if (success) StatusTreatGift = Consts.STATUS_ENDED;
    	    	else StatusTreatGift = Consts.STATUS_ERROR;
    	    }

    	    @Override
    	    public void onFailure(Throwable e) {
    	    	StatusTreatGift = Consts.STATUS_ERROR;
	    		Tracker myTracker = EasyTracker.getTracker();
	    		myTracker.sendException(e.getMessage(), false);
    	    }
    	});
    }
    
    /**
     * Switches the user's heart-acceptance setting on the server. It carries only the command and
     * needs no target, because it acts on the user's own row.
     */
    public void toggleReceiveGift(Object sender) {
		mb = new ModalBox(this);
		mb.addIndicator();
    	StatusTreatGift = Consts.STATUS_DOING;
    	this.schedule("waitTreatGift", Consts.SECONDS_REFRESH_SCEHDULE);

    	JSONObject params = null;
    	try {
	    	params = MainActivity.Params;
	    	params.put("command", "toggleAcceptHeart");
	    	GoogleAnalytics mGaInstance = GoogleAnalytics.getInstance(context);
	    	Tracker mGaTracker = mGaInstance.getDefaultTracker();
	    	mGaTracker.sendEvent("Event", "ButtonPress", "ToggleAcceptHeart", 0L);
    	} catch (org.json.JSONException e) {
    		StatusTreatGift = Consts.STATUS_ERROR;
    		Tracker myTracker = EasyTracker.getTracker();
    		myTracker.sendException(e.getMessage(), false);
		} catch (Exception e) {
    		StatusTreatGift = Consts.STATUS_ERROR;
    		Tracker myTracker = EasyTracker.getTracker();
    		myTracker.sendException(e.getMessage(), false);
		}
		// The same encrypt-and-post steps as sendGift, with the same success rule.
		RequestParams serverData = Security.TechractEncrypt(params);
    	final AsyncHttpClient client = new AsyncHttpClient();
    	client.post(Consts.URL_GATEWAY, serverData, new AsyncHttpResponseHandler() {
    	    @Override
    	    public void onSuccess(String serverString) {
    	    	boolean success = false;
    	    	try {
    	    		JSONObject result = Security.TechractDecrypt(serverString);
	    	    	success = result.getBoolean("success");
    	    	}catch (org.json.JSONException e) {
    	    		success = false;
    	    		Tracker myTracker = EasyTracker.getTracker();
    	    		myTracker.sendException(e.getMessage(), false);
    			} catch (Exception e) {
    				success = false;
    	    		Tracker myTracker = EasyTracker.getTracker();
    	    		myTracker.sendException(e.getMessage(), false);
    			}
    	    	if (success) StatusTreatGift = Consts.STATUS_ENDED;
    	    	else StatusTreatGift = Consts.STATUS_ERROR;
    	    }

    	    @Override
    	    public void onFailure(Throwable e) {
    	    	StatusTreatGift = Consts.STATUS_ERROR;
	    		Tracker myTracker = EasyTracker.getTracker();
	    		myTracker.sendException(e.getMessage(), false);
    	    }
    	});
    }

    /**
     * Shared poll for both gift commands. It waits until the ranking menu exists, so a result that
     * arrives before the first load is handled on a later tick.
     */
    public void waitTreatGift(float dt) {
		if (menuSendGift != null) {
			if(StatusTreatGift == Consts.STATUS_ENDED) {
				this.unschedule("waitTreatGift");
				// The flag is reset to READY so the next gift request starts from a known state.
				StatusTreatGift = Consts.STATUS_READY;
				// A full reload brings in the new sent counts and acceptance state. It redraws the
				// list through waitGetServerData, which also closes the open indicator.
				getServerData();
			}else if(StatusTreatGift == Consts.STATUS_ERROR) {
				this.unschedule("waitTreatGift");
				StatusTreatGift = Consts.STATUS_READY;
				// The gift indicator is closed and replaced by an error box that the user
				// dismisses.
				mb.close();
				mb = new ModalBox(this);
				mb.addErrorMessageBox("服务器连接失败。");
			}
		}
    }
    
    /**
     * Needs at least one heart to start a game. The heart count is not reduced here. The "-1"
     * animation is only a visual cue before the scene changes.
     */
    public void checkGamePlay(Object sender) {
    	if (MainActivity.User.NumberOfHeart > 0) {
    		SoundEngine.sharedEngine().pauseSound();
        	CCSprite heart = CCSprite.sprite("item_heart1.png");
        	heart.setPosition(330*scaleX, 182*scaleY);
    		heart.setScaleX(scaleX);
    		heart.setScaleY(scaleY);
    		addChild(heart, 100);
    		
    		CCLabel minus = CCLabel.makeLabel("-1", "BerlinSansFBDemi.ttf", 30 * scaleX);
    		minus.setColor(ccColor3B.ccc3(247,101,94));
    		minus.setPosition(330*scaleX, 186*scaleY);
    		addChild(minus, 101);
    		
    		// The move finishes in 0.3 s while the fade takes 1 s, so the spawn lasts 1 s in
    		// total.
    		CCAction actionUp1 = CCSpawn.actions(CCMoveBy.action(0.3f, CGPoint.ccp(0,40*scaleY)), CCFadeOut.action(1.0f));
    		// Each node gets its own copy, because a running action holds state for its one
    		// target.
    		CCAction actionUp2 = actionUp1.copy();
    		heart.runAction(actionUp1);
    		minus.runAction(actionUp2);
    		// The scene change starts right away, during the fade transition, without waiting for
    		// the animation to finish.
    		changeGamePlay(sender);
    	} else {
    		// A local pop-up that the mb field does not track, so none of the wait* polls will
    		// close it.
    		ModalBox mb = new ModalBox(this);
			mb.addMessageBox("红心不足，一会再玩");
    	}
    }
    
    // Events
    public void changeGamePlay(Object sender) {
        // Each change* method is a menu selector that replaces the whole scene with a fade of
        // SECONDS_TRANSITION. This layer and its schedules go away with the old scene.
        CCDirector.sharedDirector().replaceScene(CCFadeTransition.transition(Consts.SECONDS_TRANSITION, GamePlay.scene()));
    }
    
    public void changeGameGiftBox(Object sender) {
        CCDirector.sharedDirector().replaceScene(CCFadeTransition.transition(Consts.SECONDS_TRANSITION, GameGiftBox.scene()));
    }
    
    public void changeGameShopHeart(Object sender) {
    	CCDirector.sharedDirector().replaceScene(CCFadeTransition.transition(Consts.SECONDS_TRANSITION, GameShopHeart.scene()));
    }
    
    public void changeGameShopCoin(Object sender) {
    	CCDirector.sharedDirector().replaceScene(CCFadeTransition.transition(Consts.SECONDS_TRANSITION, GameShopCoin.scene()));
    }
    
    public void changeGameSetting(Object sender) {
    	CCDirector.sharedDirector().replaceScene(CCFadeTransition.transition(Consts.SECONDS_TRANSITION, GameSetting.scene()));
    }
    
    public void changeGameHelp(Object sender) {
    	CCDirector.sharedDirector().replaceScene(CCFadeTransition.transition(Consts.SECONDS_TRANSITION, GameHelp.scene()));
    }
    
	public void restartGameLogo() {
    	// Replaces the scene without a transition. The error-box flow uses this to start again
    	// from the logo screen.
    	CCDirector.sharedDirector().replaceScene(GameLogo.scene());
	}
}
