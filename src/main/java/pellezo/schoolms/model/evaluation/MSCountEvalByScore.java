/*
 * Pairs a score with a count for that score, and maps the score to a grade.
 */
package pellezo.schoolms.model.evaluation;

import pellezo.schoolms.model.MSObject;

public class MSCountEvalByScore extends MSObject {

    String date;

    int score;
    int count;

    public int getScore(){
        return this.score;
    }

    /**
     * Scores 1 to 5 give named grades; 0 or any other value gives UNKNOWN.
     */
    public MSGradeEval getGrade(){ return MSGradeEval.getGrade(this.score); }

    public int getCount(){
        return this.count;
    }

}
