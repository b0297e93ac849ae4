// Stand-in for Google Play games services' com.google.android.gms.games.Games: its Achievements and Leaderboards,
// both kept per id here; their screens are activities of this stand-in's own actions.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Games {

    public static class Achievements {

        private static final Set<String> unlocked = new HashSet<String>();
        private static final Map<String, Integer> steps = new HashMap<String, Integer>();

        /**
         * The achievements screen.
         */
        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
        }

        /**
         * Unlocks the achievement.
         */
        public static void unlock(GoogleApiClient client, String id) {
            boolean added = unlocked.add(id);
            System.out.println("[GooglePlayGames] unlock " + id + (added ? "" : " (already unlocked)"));
        }

        /**
         * Steps the incremental achievement by numSteps.
         */
        public static void increment(GoogleApiClient client, String id, int numSteps) {
            Integer before = steps.get(id);
            int now = (before == null ? 0 : before) + numSteps;
            steps.put(id, now);
            System.out.println("[GooglePlayGames] increment " + id + " by " + numSteps + " (now " + now + ")");
        }
    }

    public static class Leaderboards {

        private static final Map<String, Long> bestScores = new HashMap<String, Long>();

        /**
         * The leaderboard's screen.
         */
        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
        }

        /**
         * Submits a score; the leaderboard keeps the player's best.
         */
        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Long best = bestScores.get(leaderboardId);
            if (best == null || score > best) {
                best = score;
                bestScores.put(leaderboardId, best);
            }
            System.out.println("[GooglePlayGames] submit " + score + " to " + leaderboardId + " (best " + best + ")");
        }
    }
}
