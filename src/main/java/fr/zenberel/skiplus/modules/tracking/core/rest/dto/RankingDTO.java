package fr.zenberel.skiplus.modules.tracking.core.rest.dto;

import java.util.List;

/**
 * The zone's ranking by points, and the user's place in it (0: not ranked).
 */
public class RankingDTO {

    /**
     * The user's own place in the zone; 0 when not ranked.
     */
    private int rank;
    private List<Entry> ranking;

    public int getRank() {
        return rank;
    }

    public List<Entry> getRanking() {
        return ranking;
    }

    /**
     * One line of the ranking. RankingFragment shows rank, then name, then points.
     */
    public static class Entry {
        private int rank;
        private String name;
        private int points;

        public int getRank() {
            return rank;
        }

        public String getName() {
            return name;
        }

        public int getPoints() {
            return points;
        }
    }
}
