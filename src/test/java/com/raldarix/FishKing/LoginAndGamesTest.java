package com.raldarix.FishKing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Google and Facebook sign-in, and the Google Play games screens, achievements and leaderboard. */
@RunWith(RobolectricTestRunner.class)
public class LoginAndGamesTest {

	@Test
	public void signInSendsTheProviderTaggedIdOrFail() throws Exception {
		NativeSide game = new NativeSide();
		game.messages();
		game.call("loginGoogle", "{}", new JSONObject("{\"id\":\"fisher42\"}"));
		game.call("loginGoogle", "{}");
		game.call("loginFacebook", "{}", new JSONObject("{\"id\":\"1007\"}"));
		game.call("loginFacebook", "{}");
		// The id is prefixed by provider: G for Google (fisher42 becomes Gfisher42) and F for
		// Facebook (1007 becomes F1007).
		assertEquals(Arrays.asList("setLoginUserId {\"userid\":\"Gfisher42\"}", "setLoginUserId {\"userid\":\"FAIL\"}",
				"setLoginUserId {\"userid\":\"F1007\"}", "setLoginUserId {\"userid\":\"FAIL\"}"), game.messages());
	}

	@Test
	public void gamesScreensAndScoresGoThroughTheSignedInClient() throws Exception {
		NativeSide game = new NativeSide();
		// Signs in first, so the games calls below go through a signed-in activity.
		game.call("loginCheck", "{}");
		assertTrue(game.activity.isSignedIn());
		// Discards earlier output so the next printed() holds only what the two screens print.
		game.printed();

		game.call("showAchievements", "{}");
		game.call("showLeaderBoards", "{}");
		String printed = game.printed();
		assertTrue(printed.contains("SHOW_ACHIEVEMENTS } for result 10"));
		// Device prints each screen with its request code: 10 for achievements and 11 for the
		// leaderboard.
		assertTrue(printed.contains("SHOW_LEADERBOARD (has extras) } for result 11"));

		game.call("unlockAchievement", "{\"achievement\":\"wing_5\"}");
		game.call("incrementAchievement", "{\"achievement\":\"ad_100\"}");
		game.call("incrementAchievement", "{\"achievement\":\"ad_100\"}");
		game.call("submitLeaderBoard", "{\"score\":1200}");
		printed = game.printed();
		assertTrue(printed.contains("[GooglePlayGames] unlock achievement_wing_5"));
		assertTrue(printed.contains("[GooglePlayGames] increment achievement_ad_100 by 1 (now 2)"));
		assertTrue(printed.contains("[GooglePlayGames] submit 1200 to leaderboard_bestfishscore"));

		// An unknown achievement name and a submit without a score must produce no games line at
		// all.
		game.call("unlockAchievement", "{\"achievement\":\"wing_500\"}");
		game.call("incrementAchievement", "{\"achievement\":\"wing_500\"}");
		game.call("submitLeaderBoard", "{}");
		assertFalse(game.printed().contains("[GooglePlayGames]"));
	}
}
