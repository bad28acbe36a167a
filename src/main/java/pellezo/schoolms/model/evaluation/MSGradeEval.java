/*
 * Maps integer scores to French grade labels, from PASSABLE at 1 to EXCELLENT at 5, with UNKNOWN
 * for score 0 and for any unmatched score.
 */
package pellezo.schoolms.model.evaluation;

import java.util.ArrayList;
import java.util.List;

public enum MSGradeEval {

    UNKNOWN ("", 0),
    PASSABLE("Passable", 1),
    ASSEZ_BIEN("Assez Bien", 2),
    BIEN("Bien", 3),
    TRES_BIEN("Très bien", 4),
    EXCELLENT("Excellent", 5);

    private int score;
    private String grade;
    private List<Integer> scores;

    MSGradeEval(String grade, int score){
        this.score= score;
        this.grade = grade;
    }

    public String getGrade() {
        return grade;
    }

    /**
     * Changes the label on the shared constant, so every use of that constant across the program
     * sees the new value.
     */
    public void setGrade(String grade) {
        this.grade = grade;
    }

    public int getScore() { return this.score; }

    /**
     * Also mutates the shared constant, which changes what getGrade(int) matches for every caller.
     */
    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Linear search by score; for example 3 gives BIEN and 9 gives UNKNOWN.
     */
    public static MSGradeEval getGrade(int score){
        for (MSGradeEval gradeEval : MSGradeEval.values()) {
            if (gradeEval.getScore() == score) {
                return gradeEval;
            }
        }
        return UNKNOWN;
    }

    /**
     * Collects the score of each constant with a non-empty label in declaration order, giving [1,
     * 2, 3, 4, 5] while the labels are unchanged; UNKNOWN is left out because its label is empty.
     */
    public static List<Integer> getScores(){
        List<Integer> list = new ArrayList<>();

        for(MSGradeEval eval: MSGradeEval.values()){
            if(!eval.getGrade().isEmpty()){
                list.add(eval.getScore());
            }
        }

        return list;
    }
}
