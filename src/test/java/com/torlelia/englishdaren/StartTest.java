/*
 * Tests start-up: the logo layer, the loading layer's version check against GameServer, and Weibo
 * sign-in through a dialog. GameServer statics such as version and down are set before launch to
 * steer the check. Each test waits on layers, labels or the sign-in button before it goes on.
 */
package com.torlelia.englishdaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;

import com.torlelia.englishdaren.Common.Consts;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.keep.AccessTokenKeeper;

import gameserver.GameServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends GameTestBase {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Loading counts as finished once its weiboLogin item exists, so tests wait for that rather
     * than for a fixed time.
     */
    private void awaitSignInButton() {
        await(GameLoading.class);
        until("the Weibo sign-in button", () -> !items("weiboLogin").isEmpty());
    }

    /**
     * Taps sign-in, presses the given button of the newest dialog, then calls advance(0) before
     * the caller checks the outcome.
     */
    private void answerSignIn(int button) {
        tap("weiboLogin");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        advance(0);
    }

    @Test
    public void logoGivesWayToLoadingWhichChecksTheVersionAtTheSetAddress() {
        launch();
        assertTrue(layer() instanceof GameLogo);
        // The logo is still up at 0.9 s and gone by 1.1 s, so its hand-off lies between the two.
        advance(0.9);
        assertTrue(layer() instanceof GameLogo);
        advance(0.2);
        assertTrue(layer() instanceof GameLoading);
        // The version-check address must begin with the base address that GameServer.start()
        // returns.
        assertTrue(Consts.URL_VERSION_CHECK.startsWith(GameServer.start()));
        awaitSignInButton();
        assertTrue(GameLoading.IsLastestVersion);
        assertTrue(labels().contains("33%"));
    }

    @Test
    public void newerServerVersionAsksToUpgradeAndOkOpensTheDownloadPage() {
        // A server version of 1.10 differs from the app's 1.5.0, and the test expects the
        // not-latest message with no sign-in button.
        GameServer.version = "1.10";
        launch();
        awaitLabel(app.getString(R.string.is_not_lastest_version));
        assertTrue(items("weiboLogin").isEmpty());
        tap("close");
        // OK opens the download page as a started activity, which is awaited before the address is
        // checked.
        until("the download page", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertOpened("http://www.appserver.example/download/danciAndroid/");
    }

    @Test
    public void failedVersionCheckShowsItsErrorAndOkRestarts() {
        // down makes the version check fail; it is cleared before OK so the restart, which goes
        // back through the logo, can pass.
        GameServer.down = true;
        launch();
        awaitLabel(app.getString(R.string.version_check_failed));
        GameServer.down = false;
        tap("close");
        await(GameLogo.class);
        awaitSignInButton();
    }

    @Test
    public void weiboSignInKeepsTheTokenAndANewPlayerGoesToTheTutorial() {
        launch();
        awaitSignInButton();
        answerSignIn(AlertDialog.BUTTON_POSITIVE);
        Oauth2AccessToken kept = AccessTokenKeeper.readAccessToken(app);
        assertTrue(kept.isSessionValid());
        await(GameTutorial.class);
        // The server must count exactly one session for the kept token.
        assertEquals(1, GameServer.player(kept.getToken()).sessionCount);
    }

    @Test
    public void cancelledSignInSaysSoAndRegisterOpensTheSignUpPage() {
        launch();
        awaitSignInButton();
        // The register link opens the Weibo sign-up page before the dialog is declined.
        tap("linkToWeiboRegister");
        assertOpened("http://weibo.com/signup/signup.php");
        answerSignIn(AlertDialog.BUTTON_NEGATIVE);
        awaitLabel(app.getString(R.string.weibo_login_canceled));
        assertTrue(!AccessTokenKeeper.readAccessToken(app).isSessionValid());
    }

    @Test
    public void keptTokenSignsInWithoutTheDialogAndAPlayedTutorialLeadsToGameMain() {
        // openMain must reach the main screen without any sign-in dialog, with the server counting
        // one session.
        GameServer.Player p = player();
        openMain(p);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, p.sessionCount);
    }
}
