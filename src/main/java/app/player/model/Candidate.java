/*
 * Pairs a text with an integer score and a matched flag that starts false.
 */
package app.player.model;

public class Candidate {
    public String text;
    public int score;
    public boolean matched = false;

    public Candidate(int score, String text) {
        this.text = text;
        this.score = score;
    }
}
