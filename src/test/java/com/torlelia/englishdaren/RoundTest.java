/*
 * Plays rounds through GamePlay and checks what follows: one heart used per round, the question
 * labels, the score for right and wrong answers, and the end after five wrong answers or sixty
 * seconds. It also covers the level-up and game-over screens, boasting, and the question review
 * paid with a coin. Answers are given by tapping the button that whichIsCorrectAnswer marks as
 * right, or the other one. Rounds are ended quickly with the local fail helper.
 */
package com.torlelia.englishdaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torlelia.englishdaren.Common.Consts;

import gameserver.GameServer;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RoundTest extends GameTestBase {
    private final Context app = RuntimeEnvironment.getApplication();

    private GamePlay startRound(GameServer.Player p) {
        openMain(p);
        tap("checkGamePlay");
        GamePlay play = await(GamePlay.class);
        // The question label is empty until the round fills it, so the first tap waits for text.
        until("the first question", () -> play.labelQuestion.getString().trim().length() > 0);
        return play;
    }

    private void answer(GamePlay play, boolean right) {
        // A whichIsCorrectAnswer of 0 means button A holds the right answer; a wrong answer
        // presses the other button.
        tap((play.whichIsCorrectAnswer == 0) == right ? "electedA" : "electedB");
    }

    /** Ends the round with five wrong answers. */
    private void fail(GamePlay play) {
        while (play.numberOfIncorrectAnswer < 5) answer(play, false);
    }

    @Test
    public void roundUsesAHeartShowsQuestionsScoresAndEndsAfterFiveWrongAnswers() {
        GameServer.Player p = player();
        GamePlay play = startRound(p);
        // Starting a round brings the heart count to 4, both on the server and in the local copy.
        assertEquals(4, p.hearts);
        assertEquals(4, (int) MainActivity.User.NumberOfHeart);
        GamePlay.Question first = GamePlay.QUESTIONS.get(0);
        assertEquals("Q. 1", play.labelQuestionNo.getString());
        assertEquals(first.question, play.labelQuestion.getString());
        assertEquals(first.answer1, play.whichIsCorrectAnswer == 0 ? play.labelAnswerA.getString() : play.labelAnswerB.getString());
        answer(play, true);
        answer(play, true);
        answer(play, false);
        answer(play, true);
        assertEquals("Q. 5", play.labelQuestionNo.getString());
        // Two right answers score 100 and 200, the wrong one adds nothing, and the next right
        // answer adds 90, for 390.
        assertEquals(100 + 200 + 90, (int) play.score);
        assertEquals("390", play.labelScore.getString());
        assertEquals(Arrays.asList(true, true, false, true), Arrays.asList(GamePlay.QUESTIONS.get(0).result,
                GamePlay.QUESTIONS.get(1).result, GamePlay.QUESTIONS.get(2).result, GamePlay.QUESTIONS.get(3).result));
        // One wrong answer has been given so far, so fail adds four more. The test expects 394 as
        // the weekly record and on the game-over labels.
        fail(play);
        await(GameOver.class);
        assertEquals(1, p.playCount);
        assertEquals(394, p.weekMaxScore);
        assertTrue(labels().containsAll(Arrays.asList("394", "3", "5", "4", "0%")));
    }

    @Test
    public void comboTableAndWrongAnswersSetTheScoreAndTheLevelGivesABonus() {
        GameServer.Player p = player();
        p.level = 3;
        p.experience = 40;
        GamePlay play = startRound(p);
        for (int i = 0; i < 6; i++) answer(play, true);
        // Six right answers in a row score 100, 200, 300, 300, 300 and 400, for a total of 1600.
        assertEquals(100 + 200 + 300 + 300 + 300 + 400, (int) play.score);
        for (int i = 0; i < 4; i++) answer(play, false);
        answer(play, true);
        // After four wrong answers, the next right one is expected to add 81.
        assertEquals(1600 + 81, (int) play.score);
        answer(play, false);
        await(GameOver.class);
        // Level 3 adds a bonus of 50 to the round's 1681, giving 1731.
        assertEquals(1681 + 50, (int) MainActivity.User.LastScore);
        assertEquals(50, (int) MainActivity.User.LevelBonusScore);
    }

    @Test
    public void sixtySecondsEndTheRound() {
        GameServer.Player p = player();
        GamePlay play = startRound(p);
        answer(play, true);
        // After 58 s the round is still running; 3 more seconds pass the sixty-second limit. The
        // record is expected at 101.
        advance(58);
        assertTrue(layer() instanceof GamePlay);
        advance(3);
        await(GameOver.class);
        assertEquals(101, p.weekMaxScore);
    }

    @Test
    public void withoutAHeartTheGameSaysSoInsteadOfPlaying() {
        GameServer.Player p = player();
        p.hearts = 0;
        openMain(p);
        tap("checkGamePlay");
        assertTrue(labels().contains("红心不足，一会再玩"));
        advance(1);
        assertTrue(layer() instanceof GameMain);
    }

    @Test
    public void levelUpShowsTheNewLevelAndBoastingLeadsToGameOver() {
        GameServer.Player p = player();
        // The player is one experience point short of a level, so the single right answer should
        // reach level 2, which the test expects to grant one coin.
        p.experience = GameServer.EXP_PER_LEVEL - 1;
        GamePlay play = startRound(p);
        answer(play, true);
        advance(61);
        await(GameLevelUp.class);
        assertTrue(labels().contains("2"));
        assertEquals(1, p.coins);
        tap("boastSelf");
        awaitLabel(app.getString(R.string.boasting_was_succeed));
        tap("close");
        await(GameOver.class);
    }

    @Test
    public void gameOverOkGoesBackToGameMainAndBoastOnlyOnANewWeeklyRecord() {
        GameServer.Player p = player();
        // A record far above any round's score means no new weekly best and no boast button. After
        // it is reset to 0, the next round sets a new best.
        p.weekMaxScore = 100000;
        fail(startRound(p));
        await(GameOver.class);
        assertTrue(items("boastSelf").isEmpty());
        tap("changeGameMain");
        awaitMain();
        p.weekMaxScore = 0;
        GamePlay play = startRound(p);
        answer(play, true);
        fail(play);
        await(GameOver.class);
        tap("boastSelf");
        awaitLabel(app.getString(R.string.boasting_was_succeed));
        tap("close");
        // The player has no coins, so the review tap shows the not-enough box.
        tap("checkUserCoin");
        assertTrue(labels().contains(app.getString(R.string.app_coin_not_enough)));
    }

    @Test
    public void reviewForACoinListsEachAnsweredQuestionOnceAndDoneGoesBack() {
        GameServer.Player p = player();
        p.coins = 1;
        GamePlay play = startRound(p);
        answer(play, true);
        answer(play, false);
        answer(play, true);
        // Right, wrong, right, then four more wrong answers to reach five gives seven answered
        // questions. So Q.1 to Q.7 are listed and nothing past them.
        fail(play);
        await(GameOver.class);
        tap("checkUserCoin");
        await(GameReview.class);
        assertEquals(0, p.coins);
        List<String> labels = labels();
        for (int i = 1; i <= 7; i++) {
            assertTrue(labels.contains("Q." + i));
            assertTrue(labels.contains(GamePlay.QUESTIONS.get(i - 1).question));
        }
        assertFalse(labels.contains("Q.0"));
        assertFalse(labels.contains("Q.8"));
        // Each answered question shows three labels and nothing else is shown: 7 × 3 = 21.
        assertEquals(7 * 3, labels.size());
        tap("changeGameMain");
        awaitMain();
    }

    @Test
    public void reviewWithoutACoinOffersTheCoinShop() {
        GameServer.Player p = player();
        fail(startRound(p));
        await(GameOver.class);
        tap("checkUserCoin");
        assertTrue(labels().contains(app.getString(R.string.app_coin_not_enough)));
        // OK on the not-enough box leads to the coin shop.
        tap("close", Consts.TAG_MODAL_BUTTON_OK);
        await(GameShopCoin.class);
    }
}
