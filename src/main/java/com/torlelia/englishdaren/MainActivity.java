/*
 * Creates the engine's GL view, hands it to the shared director and starts on the logo scene. The
 * static fields hold the player, server parameters, Weibo session, animations and sound switches
 * that scenes read and write across scene changes.
 */
package com.torlelia.englishdaren;

import android.app.Activity;
import android.os.Bundle;

import com.torlelia.englishdaren.Model.ModelAnimation;
import com.torlelia.englishdaren.Model.ModelUser;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;

import java.util.HashMap;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.json.JSONObject;

/*
 * Launcher: shows the engine's view and runs the first scene. The scenes share their state here.
 */
public class MainActivity extends Activity {
	/**
	 * Starts null. The test base sets it back to null before each test, because statics outlive an
	 * activity.
	 */
	public static ModelUser User = null;
	public static JSONObject Params = null;
	public static Oauth2AccessToken accessToken = null;
	public static Weibo mWeibo = null;
	public static HashMap<String, ModelAnimation> Animations = null;
	public static Boolean IsPlayMusic = true;
	public static Boolean IsPlaySound = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CCGLSurfaceView surfaceView = new CCGLSurfaceView(this);
		setContentView(surfaceView);
		CCDirector.sharedDirector().attachInView(surfaceView);
		CCDirector.sharedDirector().runWithScene(GameLogo.scene());
	}
}
