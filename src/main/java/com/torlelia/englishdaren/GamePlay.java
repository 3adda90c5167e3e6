/*
 * Runs one timed two-choice quiz round as a cocos2d layer, from fetching questions through to
 * sending the result. The constructor spends a heart, builds the screen, starts an encrypted
 * playStart request, and polls a static status flag with waitGetQuestion until the async callback
 * sets it. Once questions arrive, updateLeftTime counts down each tick, while electedA and
 * electedB score the shown question and advance to the next one. When time runs out or the fifth
 * wrong answer arrives, putPlayResult posts the final score and waitPutPlayResult moves to the
 * level-up or game-over scene. Both requests share one ModalBox field and fall back to an error
 * box that returns to GameMain.
 */
package com.torlelia.englishdaren;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torlelia.englishdaren.Common.Consts;
import com.torlelia.englishdaren.Common.ModalBox;
import com.torlelia.englishdaren.Common.Security;
import com.torlelia.englishdaren.Model.ModelAnimation;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;

import org.cocos2d.actions.CCProgressTimer;
import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.actions.interval.CCTintBy;
import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layer's methods are reached by name strings passed to schedule and CCMenuItemImage.item, so
 * renaming any of them means updating those strings too.
 */
public class GamePlay extends CCColorLayer {
	
	// Number of answered questions, used for game analytics
	public static Integer LastQuestionNumber = 0;
	
    /**
     * Ratio of the real layer size to the base design size; every hard-coded position and font
     * size below is multiplied by these.
     */
    public  float scaleX = 1f;
    public  float scaleY = 1f;
    /**
     * The one modal box in use, either the loading indicator or the error box; null whenever none
     * is shown, and each wait method closes and clears it before opening another.
     */
    private ModalBox mb = null;
    public Context context = null;
	
	// Game state values
	public Integer numberOfQuestion = 0;
	public Integer whichIsCorrectAnswer = 0; // 0 --> Left /  1 --> Right
	/**
	 * Count of consecutive correct answers; it resets to zero on a wrong answer, and SCORES is
	 * indexed with numberOfCombo-1.
	 */
	public Integer numberOfCombo = 0;
	public Integer score = 0;
	public Integer numberOfCorrectAnswer = 0;
	public Integer numberOfIncorrectAnswer = 0;
	/**
	 * Replaced in the constructor by Consts.SECONDS_GAME_PLAY; the timer bar percentage is
	 * measured against that constant.
	 */
	public Float leftSeconds = 60f;
	/**
	 * Set once the five-second red flash has started, so the repeating tint action is added only
	 * once.
	 */
	public Boolean isStartedLastTime = false;
	/**
	 * Multiplier on every combo score, lowered stepwise by each wrong answer in showOneResult and
	 * never raised again within a round.
	 */
	public Float incorrectModifier = 1f;
    /**
     * Static, so the playStart HTTP callback can set it from outside the layer's update loop;
     * waitGetQuestion polls it each scheduled tick.
     */
    public static Integer StatusQuizRecived = Consts.STATUS_READY;
    public static Integer StatusPutPlayResult = Consts.STATUS_READY;
	/**
	 * Filled by the playStart callback and shared statically; showQuestion and showOneResult index
	 * into it modulo its size.
	 */
	public static ArrayList<Question> QUESTIONS = null;
    /**
     * Points for a correct answer keyed by combo length: the entry at index combo-1 is used.
     */
    public static ArrayList<Integer> SCORES = null;
	
	
    // Sprites and labels
    public CCSprite spriteBackground;
    public CCLabel labelScore;
    public CCProgressTimer progressLeftTime;
    public CCLabel labelLeftSeconds;
    public CCLabel labelQuestionNo; // like Q. 1
    public CCLabel labelQuestion;
    public CCSprite spriteOneResult; 
    public CCLabel labelAnswerA;
    public CCLabel labelAnswerB;
    
    // Question class
    public class Question {
    	public String question;
    	public String answer1;
    	public String answer2;
    	/**
    	 * Stays null until the question is answered; showOneResult stores whether the answer given
    	 * was right.
    	 */
    	public Boolean result;
    	
		public Question(String q, String a1, String a2) {
			this.question = q;
			this.answer1 = a1;
			this.answer2 = a2;
		}
		
		public void setResult(Boolean result) {
			this.result = result;
		}
    }
  
    /**
     * Builds the whole screen, then starts the question request; the countdown is only scheduled
     * later, by waitGetQuestion, after the questions arrive.
     */
    protected GamePlay(ccColor4B color) {
        super(color);
        this.setIsTouchEnabled(true);
        // Example: a layer twice the base width gives scaleX 2, so the score label sits at 480 and
        // uses a 112-point font.
        scaleX = this.getWidth() / Consts.BASE_WIDTH;
        scaleY = this.getHeight() / Consts.BASE_HEIGHT;
        context = CCDirector.sharedDirector().getActivity().getApplicationContext();
        
        // Get tracker.
        GoogleAnalytics mGaInstance = GoogleAnalytics.getInstance(context);
        // Reports the class's simple name as a screen view to the default Analytics tracker.
        Tracker mGaTracker = mGaInstance.getDefaultTracker();
        mGaTracker.sendView(this.getClass().getSimpleName());
		
		// Background music
		if(MainActivity.IsPlayMusic)
			SoundEngine.sharedEngine().playSound(context, R.raw.gameplay, true);

        // Decrease heart count by 1 and start the refill timer if needed
        MainActivity.User.NumberOfHeart--;
        // A heart is spent on entering the round; the 300-second refill timer is started only when
        // hearts are below 5 and no refill is already counting down.
        if(MainActivity.User.NumberOfHeart < 5
        && MainActivity.User.LeftGetHeartTime <= 0)
        	MainActivity.User.LeftGetHeartTime = 300f; 
        
        // Set the time limit
        leftSeconds = Consts.SECONDS_GAME_PLAY;
    	
		// Set up scores for each combo
		SCORES = new ArrayList<Integer>();
	    // Index 0 is the first correct answer in a streak: 100, then 200 for the second, rising to
	    // 1500 around the 29th to 31st, falling back to 600 at the 40th. The 1000 entries of 500
	    // added after this cover streaks from 41 to 1040.
	    SCORES.add(100);
	    SCORES.add(200);
	    SCORES.add(300);
	    SCORES.add(300);    
	    SCORES.add(300);
	    SCORES.add(400);
	    SCORES.add(500);    
	    SCORES.add(500);
	    SCORES.add(600);
	    SCORES.add(700);    
	    SCORES.add(800);
	    SCORES.add(900);  
	    SCORES.add(900);  
	    SCORES.add(1000);
	    SCORES.add(1000);
	    SCORES.add(1100);
	    SCORES.add(1100);
	    SCORES.add(1100);
	    SCORES.add(1200);
	    SCORES.add(1200);
	    SCORES.add(1200);
	    SCORES.add(1200);
	    SCORES.add(1200);
	    SCORES.add(1300);
	    SCORES.add(1300);
	    SCORES.add(1300);
	    SCORES.add(1400);
	    SCORES.add(1400);
	    SCORES.add(1500);
	    SCORES.add(1500);
	    SCORES.add(1500);
	    SCORES.add(1400);
	    SCORES.add(1300);
	    SCORES.add(1200);
	    SCORES.add(1100);
	    SCORES.add(1000);
	    SCORES.add(900);
	    SCORES.add(800);
	    SCORES.add(700);
	    SCORES.add(600);
	    
	    // Every longer combo scores 500
	    for(int i = 0; i<1000; i++)
	    	SCORES.add(500);
	    

        // Background
        spriteBackground = CCSprite.sprite("background_play.png");
        // A bottom-left anchor at the origin, scaled by both ratios, makes the image fill the
        // layer exactly; the second background sits one z-level above it.
        spriteBackground.setAnchorPoint(0f, 0f);
        spriteBackground.setPosition(0f, 0f);
        spriteBackground.setScaleX(scaleX);
        spriteBackground.setScaleY(scaleY);
        this.addChild(spriteBackground, 0);
        CCSprite spriteBackground2 = CCSprite.sprite("background_play2.png");
        spriteBackground2.setAnchorPoint(0f, 0f);
        spriteBackground2.setPosition(0f, 0f);
        spriteBackground2.setScaleX(scaleX);
        spriteBackground2.setScaleY(scaleY);
        this.addChild(spriteBackground2, 1);
        
        // Score : x=240, y=725, color=(255, 233, 82)
        labelScore = CCLabel.makeLabel("0", "BerlinSansFBDemi.ttf", 56f*scaleX);
        labelScore.setColor(ccColor3B.ccc3(255, 233, 82));
        labelScore.setPosition(240f*scaleX, 725f*scaleY);
        this.addChild(labelScore, 100);

        // Timer bar
        progressLeftTime = CCProgressTimer.progress("item_play_timer_bar.png");
        progressLeftTime.setType(2); // horizontal bar
        progressLeftTime.setAnchorPoint(0f, 0.5f);
        progressLeftTime.setPosition(5f*scaleX, 122f*scaleY);
        progressLeftTime.setScaleX(scaleX);
        progressLeftTime.setScaleY(scaleY);
        // Starts full; updateLeftTime shrinks it in proportion to the remaining seconds.
        progressLeftTime.setPercentage(100f);
        this.addChild(progressLeftTime, 100);

        // Seconds at the bar : x=240, y=122, color=(230, 230, 230)
        labelLeftSeconds = CCLabel.makeLabel(leftSeconds.toString(), "Arial", 16f*scaleX);
        labelLeftSeconds.setColor(ccColor3B.ccc3(230, 230, 230));
        labelLeftSeconds.setPosition(240f*scaleX, 122f*scaleY);
        this.addChild(labelLeftSeconds, 101);
        
        // Question Number : x=240, y=570, color=(250, 250, 250), ArialRoundedMTBold, 40
        labelQuestionNo = CCLabel.makeLabel(" ", "ArialRoundedMTBold.ttf", 40f*scaleX);
        labelQuestionNo.setColor(ccColor3B.ccc3(250, 250, 250));
        labelQuestionNo.setPosition(240f*scaleX, 570f*scaleY);
        this.addChild(labelQuestionNo, 100);
        
        // Question text : x=240, y=510, color=(250, 250, 250), Arial, 30
        labelQuestion = CCLabel.makeLabel(" ", "Arial", 30f*scaleX);
        labelQuestion.setColor(ccColor3B.ccc3(250, 250, 250));
        labelQuestion.setPosition(240f*scaleX, 510f*scaleY);
        this.addChild(labelQuestion, 100);
        
        // Answer buttons (left, right)
		CCSprite l1 = CCSprite.sprite("button_answer1.png");
		CCSprite l2 = CCSprite.sprite("button_answer2.png");
    	// The last argument names the method called on tap; the left button calls electedA and the
    	// right one calls electedB, and whichIsCorrectAnswer decides which one is right.
    	CCMenuItem menuItemLeft = CCMenuItemImage.item(l1, l2, this, "electedA");
    	menuItemLeft.setPosition(120f*scaleX, 300f*scaleY);
    	menuItemLeft.setScaleX(scaleX);
    	menuItemLeft.setScaleY(scaleY);
		CCSprite r1 = CCSprite.sprite("button_answer1.png");
		CCSprite r2 = CCSprite.sprite("button_answer2.png");
    	CCMenuItem menuItemRight = CCMenuItemImage.item(r1, r2, this, "electedB");
    	menuItemRight.setPosition(360f*scaleX, 300f*scaleY);
    	menuItemRight.setScaleX(scaleX);
    	menuItemRight.setScaleY(scaleY);
    	CCMenu menuAnswer = CCMenu.menu(menuItemLeft, menuItemRight);
		menuAnswer.setPosition(CGPoint.zero());
		menuAnswer.setTag(Consts.TAG_MAIN_MENU); // for touching
		this.addChild(menuAnswer, 100);
		
		// Answer text : x=120, y=300, color = (230,230,230), font size = 25
		labelAnswerA = CCLabel.makeLabel(" ", "Arial", 25f*scaleX);
		labelAnswerA.setColor(ccColor3B.ccc3(230, 230, 230));
		labelAnswerA.setPosition(120f*scaleX, 300f*scaleY);
        this.addChild(labelAnswerA, 101);

		labelAnswerB = CCLabel.makeLabel(" ", "Arial", 25f*scaleX);
		labelAnswerB.setColor(ccColor3B.ccc3(230, 230, 230));
		labelAnswerB.setPosition(360f*scaleX, 300f*scaleY);
        this.addChild(labelAnswerB, 101);
        
    	// Get question list from the server
		getQuestion();
        
        // Wait the result
        this.schedule("waitGetQuestion", Consts.SECONDS_REFRESH_SCEHDULE);
		 
    }
    
    // Initializer
    public static CCScene scene() {
        // Wraps a new layer in a scene; constructing the layer already spends a heart and sends
        // the request.
        CCScene scene = CCScene.node();
        CCColorLayer layer = new GamePlay(ccColor4B.ccc4(255, 255, 255, 255));
        scene.addChild(layer);
        
        return scene;
    }
    
    /**
     * Get question list from the server
     */
    protected void getQuestion() {
    	
		// Block layer and progress indicator
		if(mb == null) {
			// Reuses an existing box if one is open, so repeated calls do not stack indicators.
			mb = new ModalBox(this);
			mb.addIndicator();
		} 
   	
		
		// Marked as in progress before sending; only the callbacks or a parameter error move it to
		// ENDED or ERROR.
		StatusQuizRecived = Consts.STATUS_DOING;
		
		// AsyncHttpClient
		AsyncHttpClient client = new AsyncHttpClient();
		
		// Parameters to send
		JSONObject params = null;
		try {
		    // This is the shared MainActivity.Params object itself, so the command written here
		    // stays on it, and later puts change it for every other user of that object.
		    params = MainActivity.Params;
			params.put("command" , "playStart");
			
	    } catch (JSONException e) {
	    	StatusQuizRecived = Consts.STATUS_ERROR;
	    	// Google analytics
		    Tracker myTracker = EasyTracker.getTracker();
	    	myTracker.sendException(e.getMessage(), false);
	    	
		} catch(Exception e) {
	    	StatusQuizRecived = Consts.STATUS_ERROR;
	    	// Google analytics
		    Tracker myTracker = EasyTracker.getTracker();
	    	myTracker.sendException(e.getMessage(), false);
		}
	         
		// Encrypt the data before send it
		RequestParams serverData = Security.TechractEncrypt(params);
         
		// Send data to the server
		client.post(Consts.URL_GATEWAY, serverData, new AsyncHttpResponseHandler() {
			
		    // Fields of the anonymous handler, holding the decrypted reply between parsing steps.
		    JSONObject result = null;
		    boolean success = false;
		    JSONArray question = null;
			
			@Override
		    public void onSuccess(String serverString) {

	            // Each question needs question, answer1 and answer2 strings; a missing key throws,
	            // which marks the whole request as failed, even if earlier entries were already
	            // added.
	            try {
	                
	        		// decode result
	        		result = Security.TechractDecrypt(serverString);
	        		
	        		// get value from result
	        		success = result.getBoolean("success");

	        		// When success is false, QUESTIONS is left as it was, and the status falls
	        		// through to ERROR below.
	        		if(success){
	        		    
	        			// Decode result
	        			question = result.getJSONArray("question");
	        			// A fresh list replaces any earlier round's questions; it is then shuffled
	        			// so each round starts in a different order.
	        			QUESTIONS = new ArrayList<Question>();
	        			for(int i =0; i<question.length(); i++) {
	        				JSONObject q = question.getJSONObject(i);
	        				QUESTIONS.add(new Question(q.getString("question"), q.getString("answer1"), q.getString("answer2")));
	        			}
	        			
	        			// Randomize the list of question
	        			Collections.shuffle(QUESTIONS);
	        			
	        		}
	                
	            } catch (JSONException e) {
	        		success = false;
	        		// Google analytics
				    Tracker myTracker = EasyTracker.getTracker();
			    	myTracker.sendException(e.getMessage(), false);
				} catch(Exception e) {
	        		success = false;
	        		// Google analytics
				    Tracker myTracker = EasyTracker.getTracker();
			    	myTracker.sendException(e.getMessage(), false);
				}      
	                
                // The status is set last, after QUESTIONS is fully built and shuffled, so the
                // polling side never sees ENDED with a half-filled list.
                if(success)
                	StatusQuizRecived = Consts.STATUS_ENDED;
                else
                	StatusQuizRecived = Consts.STATUS_ERROR;
			}

			
			@Override
		    public void onFailure(Throwable e) {
	        	// Network-level failure; only the status and an Analytics report are produced, and
	        	// the error box is left to waitGetQuestion.
	        	StatusQuizRecived = Consts.STATUS_ERROR;
	        	// Google analytics
			    Tracker myTracker = EasyTracker.getTracker();
		    	myTracker.sendException(e.getMessage(), false);
			}

	   });
    }
    
    // Wait to receive the data
    public void waitGetQuestion(float dt) {
    	
        // Polled every refresh interval; on ENDED it stops polling, removes the indicator, shows
        // the first question and starts the countdown, while on ERROR it swaps in an error box.
        if( StatusQuizRecived == Consts.STATUS_ENDED ) {
        	unschedule("waitGetQuestion");
        	
        	// Hide block layer and progress indicator
			if(mb != null){
				mb.close();
				mb = null;
			}
        	
        	// Show the start question
            showQuestion();
            
            // The countdown starts only now, so waiting for the server does not use up play time.
            this.schedule("updateLeftTime", Consts.SECONDS_FAST_REFRESH_SCEHDULE);

        } else if ( StatusQuizRecived == Consts.STATUS_ERROR ) {
	        	unschedule("waitGetQuestion");
	        	
	        	// Hide block layer and progress indicator
				if(mb != null){
					mb.close();
					mb = null;
				}
				
				// A new box replaces the indicator; waitErrorBoxClick then waits for its OK
				// button.
				mb = new ModalBox(this);
	    		mb.addErrorMessageBox("\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25\u3002");
	            this.schedule("waitErrorBoxClick", Consts.SECONDS_REFRESH_SCEHDULE);
        }    
    }

    // Wait each box click
    public void waitErrorBoxClick(float dt) {
    	
    	// Shared by both request flows; only an OK click on the current box ends the wait and
    	// returns to the main scene.
    	if(mb != null){
	    	// Stop waiting and go back to the main scene
	    	if(mb.isOkClicked){
	    		unschedule("waitErrorBoxClick");
    	        restartGameMain();
    	    }	
    	}

    }
    
    // Update the left time
    public void updateLeftTime(float dt) {

    	// Five wrong answers end the round at once, whatever time is left; otherwise the elapsed
    	// frame time is subtracted.
    	if(numberOfIncorrectAnswer >= 5)
        	leftSeconds = 0f;
    	else 
    		leftSeconds -= dt;
        // Shown as whole seconds, for example 4.6 displays as 5.
        labelLeftSeconds.setString(Integer.toString(Math.round(leftSeconds)));
        // Example: with 15 seconds left of a 60-second limit, the bar shows 25 percent.
        float leftSecondsPercentage = (leftSeconds / Consts.SECONDS_GAME_PLAY) * 100f;
        progressLeftTime.setPercentage(leftSecondsPercentage);
        
        // Game over
        if(leftSeconds <= 0){
        	// Stopped first so the result is sent only once, even though leftSeconds stays at or
        	// below zero.
        	this.unschedule("updateLeftTime");
			
        	// Level bonus
        	MainActivity.User.LevelBonusScore = Math.round((float) score*MainActivity.User.Level/100f);
        	// The bonus is the level as a percentage of the score, rounded: score 12345 at level 7
        	// gives round(864.15) = 864, so LastScore is 13209.
        	MainActivity.User.LastScore   = score + MainActivity.User.LevelBonusScore;
        	MainActivity.User.LastCorrectAnswer   = numberOfCorrectAnswer;
        	MainActivity.User.LastIncorrectAnswer = numberOfIncorrectAnswer;
        	
        	// The experience sent is correct minus incorrect answers, never below zero: 12 right
        	// and 3 wrong gives 9, and 2 right and 4 wrong gives 0.
        	putPlayResult(MainActivity.User.LastScore, Math.max(numberOfCorrectAnswer-numberOfIncorrectAnswer, 0));
            
        // If left time is less than 5 second, flash the background red color.
        } else if(leftSeconds <= 5 && !isStartedLastTime) {
        	
        	// With five seconds or less left, the background flashes red, but this branch runs
        	// only once per round.
        	isStartedLastTime = true;
        	
        	// tint to red and back
        	CCTintBy actionTint1 = CCTintBy.action(0.25f, ccColor3B.ccc3(-63, -127, -127));
        	// The reverse applies the opposite deltas, so the sequence ends at the original colour
        	// and can loop without drifting.
        	CCTintBy actionTint2 = actionTint1.reverse();
        	CCAction actionBling = CCSequence.actions( actionTint1, 
        			                                   actionTint2 );
        	// Repeats the 0.5-second tint-and-back cycle until the scene is replaced.
        	spriteBackground.runAction(CCRepeatForever.action((CCIntervalAction) actionBling) );
        	
        }    	
        
    }
    
    /**
     * Sends current play result to the server.
     * @param total_score final score including the level bonus
     * @param exp experience earned in this play
     */
    protected void putPlayResult(int total_score, int exp) {
    	
    	// Scheduled with no interval, so waitPutPlayResult is polled every frame until the status
    	// settles.
    	this.schedule("waitPutPlayResult");
    	
    	// If a box is still open, it is kept, and the game-over indicator is added only when none
    	// exists.
    	if(mb==null){
    		mb = new ModalBox(this);
    		mb.addIndicator(new ModelAnimation("animation_gameover.png", 2));
		}
    	
		// Number of play
		MainActivity.User.NumberOfPlay++;
		
		// The play counter was already raised above, before the request, so it counts the play
		// even if the request fails.
		StatusPutPlayResult = Consts.STATUS_DOING;
	
		// AsyncHttpClient
		AsyncHttpClient client = new AsyncHttpClient();
		
		// Parameters to send
		JSONObject params = null;
		try {
		    // The same shared params object as in getQuestion; the command is overwritten and
		    // score, exp and score_version are added, as strings.
		    params = MainActivity.Params;
			params.put("command" , "playEnd");
			params.put("score"   , Integer.toString(total_score) );
			params.put("exp"     , Integer.toString(exp) );
	        params.put("score_version" , "1.5.0");

	    } catch (JSONException e) {
	    	StatusPutPlayResult = Consts.STATUS_ERROR;
	    	// Google analytics
		    Tracker myTracker = EasyTracker.getTracker();
	    	myTracker.sendException(e.getMessage(), false);
		} catch(Exception e) {
	    	StatusPutPlayResult = Consts.STATUS_ERROR;
	    	// Google analytics
		    Tracker myTracker = EasyTracker.getTracker();
	    	myTracker.sendException(e.getMessage(), false);
		}
	         
		// Encrypt the data before send it
		RequestParams serverData = Security.TechractEncrypt(params);
         
		// Send data to the server
		client.post(Consts.URL_GATEWAY, serverData, new AsyncHttpResponseHandler() {
			
		    // Per-request state of the anonymous handler for the decrypted reply.
		    JSONObject result = null;
		    boolean success = false;
			
			@Override
		    public void onSuccess(String serverString) {
		        
	            try {
	                
	        		// decode result
	        		result = Security.TechractDecrypt(serverString);
	        		
	        		// get value from result
	        		success = result.getBoolean("success");

	        		// The new level and the progress percent are stored only when the server
	        		// reports success; a missing key marks the request as failed.
	        		if(success){
	        			// Parse result
	        			MainActivity.User.LastLevel = result.getInt("level");
	        			// Read as a long and cast to float, so any fractional part in the reply is
	        			// dropped.
	        			MainActivity.User.NextLevelPercent = (float) result.getLong("percent");
	        		}
	                
	            } catch (JSONException e) {
	        		success = false;
	        		// Google analytics
				    Tracker myTracker = EasyTracker.getTracker();
			    	myTracker.sendException(e.getMessage(), false);
				} catch(Exception e) {
	        		success = false;
	        		// Google analytics
				    Tracker myTracker = EasyTracker.getTracker();
			    	myTracker.sendException(e.getMessage(), false);
				}      
	                
                // The status is set after the user fields are updated, so waitPutPlayResult reads
                // the new LastLevel.
                if(success)
                	StatusPutPlayResult = Consts.STATUS_ENDED;
                else
                	StatusPutPlayResult = Consts.STATUS_ERROR;
			}

			
			@Override
		    public void onFailure(Throwable e) {
	        	StatusPutPlayResult = Consts.STATUS_ERROR;
	        	// Google analytics
			    Tracker myTracker = EasyTracker.getTracker();
		    	myTracker.sendException(e.getMessage(), false);
			}

	   });
    }
    
    // Wait to receive the data
    public void waitPutPlayResult(float dt) {
    	
        // On success, the level from the reply is compared with the level before the round: a rise
        // leads to the level-up scene, anything else to the game-over scene.
        if( StatusPutPlayResult == Consts.STATUS_ENDED ) {
        	unschedule("waitPutPlayResult");
        	
        	// Hide block layer and progress indicator
			if(mb != null){
				mb.close();
				mb = null;	
			}
        	
			// Replace the scene to the level up page if the user get level up
        	if(MainActivity.User.LastLevel > MainActivity.User.Level)
            	CCDirector.sharedDirector().replaceScene(CCFadeTransition.transition(Consts.SECONDS_TRANSITION, GameLevelUp.scene()));
        	else // Game over page
            	CCDirector.sharedDirector().replaceScene(CCFadeTransition.transition(Consts.SECONDS_TRANSITION, GameOver.scene()));

        } else if ( StatusPutPlayResult == Consts.STATUS_ERROR ) {
        	// An error uses the same box-and-wait path as a failed question fetch, ending back at
        	// GameMain.
        	unschedule("waitPutPlayResult");
	        	
        	// Hide block layer and progress indicator
			if(mb != null){
				mb.close();
				mb = null;	
			}
	        	
            // Show error message box
			mb = new ModalBox(this);
    		mb.addErrorMessageBox("\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25\u3002");
            this.schedule("waitErrorBoxClick", Consts.SECONDS_REFRESH_SCEHDULE);
            
        }    
    }
    
        
    /**
     * Puts the next question on screen unless time is up. It places the correct answer on a random
     * side and advances numberOfQuestion, which showOneResult relies on to find the question just
     * answered.
     */
    protected void showQuestion() {
    	
    	// check left time
    	if(!(leftSeconds <= 0)) {
    		
        	// get question
    		Integer tempIndex = numberOfQuestion % QUESTIONS.size();
    		// The modulo wraps the list: with 20 questions, the 21st shown reuses index 0.
    		Question tempQuestion = QUESTIONS.get( tempIndex );
        	
    		// left right random
	        Integer randomNumber =(int)(Math.random()* 10000 % 2);
	        // Math.random()*10000 lies in [0, 10000), so taking it modulo 2 and truncating gives 0
	        // or 1.
	        whichIsCorrectAnswer = randomNumber; // 0 --> Left is correct   /  1 --> Right is correct

    		// fix view
        	labelQuestionNo.setString("Q. "+Integer.toString(numberOfCorrectAnswer + numberOfIncorrectAnswer + 1));
        	labelQuestion.setString(tempQuestion.question);
    		// answer1 is always the correct answer, so on 1 the two texts are swapped to put it on
    		// the right.
    		if(randomNumber == 0) {
    			labelAnswerA.setString(tempQuestion.answer1);
    			labelAnswerB.setString(tempQuestion.answer2);
    		} else {
    			labelAnswerA.setString(tempQuestion.answer2);
    			labelAnswerB.setString(tempQuestion.answer1);
    		}
        	
        	// increase question number
        	numberOfQuestion++;
    	}
    }
    
    /**
     * The result must be scored before showQuestion runs, because showQuestion overwrites
     * whichIsCorrectAnswer and increments numberOfQuestion.
     */
    public void electedA(Object sender) {
    	showOneResult( whichIsCorrectAnswer == 0 ); // true or false
    	showQuestion();
    }
    
    /**
     * Mirror of electedA: the right button is correct when whichIsCorrectAnswer is 1.
     */
    public void electedB(Object sender) {
    	showOneResult( whichIsCorrectAnswer != 0 ); // true or false
      	showQuestion();
    }
    
    
    // display result for a moment. then remove it
    protected void showOneResult(Boolean is_right) {
    	
    	// Initialize variables
        Integer i_x = 0;
        Integer i_y = 0;
        String filename = "";
    	// A right answer extends the combo and adds points; a wrong one resets the combo, lowers
    	// the multiplier and adds a mark for the wrong answer.
    	if(is_right) {
    		
    		// result image
    		filename = "item_result_o.png";
    		
    		// increase combo
        	numberOfCombo++;
        	
        	// correct answer 
        	numberOfCorrectAnswer = numberOfCorrectAnswer + 1;
        	
        	// plus score 
        	Integer comboScore = (int) ( SCORES.get(numberOfCombo-1) * incorrectModifier ); // combo start from 1!
        	// Example: a third straight correct answer after two wrong ones gives SCORES[2] = 300
        	// times 0.87, truncated to 261.
        	score = score + comboScore;
        	// Uses the default locale's number format, so 12345 shows with grouping such as
        	// 12,345.
        	labelScore.setString( NumberFormat.getInstance().format(score) ); // comma

        	// display combo
        	removeChildByTag(Consts.TAG_COMBO, true);
            // Any previous combo label is removed by tag first, so only one floats at a time.
            CCLabel labelCombo = CCLabel.makeLabel(numberOfCombo.toString()+" Combo", "BerlinSansFBDemi.ttf", 40f*scaleX);
            labelCombo.setColor(ccColor3B.ccc3(246, 150, 150));
            labelCombo.setPosition(240f*scaleX, 630f*scaleY);
            labelCombo.setTag(Consts.TAG_COMBO);
            // The 0.3-second rise and the 1-second fade run together, so the label stays invisible
            // in place for its last 0.7 seconds.
            CCAction actionUp = CCSpawn.actions(CCMoveBy.action(0.3f, CGPoint.ccp(0, 60*scaleY)),
					CCFadeOut.action(1f));
            labelCombo.runAction(actionUp);
			this.addChild(labelCombo, 100);
            
    		
    	} else {
    		
    		// result image
    		filename = "item_result_x.png";

        	// A wrong answer clears the streak, so the next correct one scores from SCORES[0]
        	// again.
        	numberOfCombo = 0;
        	
        	// incorrect answer 
        	numberOfIncorrectAnswer = numberOfIncorrectAnswer + 1;
        	
			// Since the count was just incremented, it is at least 1 here; each wrong answer
			// lowers the multiplier, down to 0.78.
			if(numberOfIncorrectAnswer == 0){
				incorrectModifier = 1f; // do nothing
			} else if(numberOfIncorrectAnswer == 1){
				incorrectModifier = 0.9f;
			} else if(numberOfIncorrectAnswer == 2){
				incorrectModifier = 0.87f;
			} else if(numberOfIncorrectAnswer == 3){
				incorrectModifier = 0.84f;
			} else if(numberOfIncorrectAnswer == 4){
				incorrectModifier = 0.81f;
			} else {
				// The fifth wrong answer also zeroes the time, so showQuestion skips and the next
				// updateLeftTime ends the round.
				incorrectModifier = 0.78f;
				leftSeconds = 0f;
			}
        	
        	// x position of icon_incorrect_answer.png
        	i_x = 73 + 81*(numberOfIncorrectAnswer-1);
        	// Marks are spaced 81 design units apart from x 73: the 1st wrong answer sits at 73,
        	// the 5th at 397.
        	i_y = 170;
            CCSprite spriteNumberIncorrect = CCSprite.sprite("icon_incorrect_answer.png");
            spriteNumberIncorrect.setPosition(i_x*scaleX, i_y*scaleY);
            spriteNumberIncorrect.setScaleX(scaleX);
            spriteNumberIncorrect.setScaleY(scaleY);
            this.addChild(spriteNumberIncorrect, 100);
    		
    	}
    	
        // The previous O or X image is removed by tag before the new one is added above everything
        // at z 200.
        removeChildByTag(Consts.TAG_ONE_RESULT, true);
        spriteOneResult = CCSprite.sprite(filename);
        spriteOneResult.setPosition(240f*scaleX, 500f*scaleY);
        spriteOneResult.setScaleX(scaleX);
        spriteOneResult.setScaleY(scaleY);
        spriteOneResult.setTag(Consts.TAG_ONE_RESULT);
        this.addChild(spriteOneResult, 200);
    	
    	
    	// Game Analytics: mark the question that was just answered
    	LastQuestionNumber = numberOfCorrectAnswer + numberOfIncorrectAnswer;
    	// numberOfQuestion was already incremented when this question was shown, so minus one with
    	// the same modulo finds it.
    	QUESTIONS.get((numberOfQuestion - 1) % QUESTIONS.size()).setResult(is_right);
    	
		// Play sound
		if(is_right) {
			if(MainActivity.IsPlaySound)
				SoundEngine.sharedEngine().playEffect(context, R.raw.answer_yes);
		} else {
			if(MainActivity.IsPlaySound)
				SoundEngine.sharedEngine().playEffect(context, R.raw.answer_no);
		}
    			
    	
    	
    	// run action
        spriteOneResult.runAction(CCFadeOut.action(0.5f));
    }
    
    /**
     * Replaces the scene directly, with no transition, unlike the game-over and level-up paths.
     */
    public void restartGameMain(){
	    CCDirector.sharedDirector().replaceScene(GameMain.scene());
    }
    
    
}
