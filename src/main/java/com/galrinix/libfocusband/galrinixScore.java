/*
 * Turns per-sample mushin and quiet-eye states into three session scores and reports them on a
 * timer. calculateScores updates the scores on each call while scoresEnabled is true, and a
 * java.util.Timer started by startScoring pushes [mushinScore, quieteyeScore, totalScore] as
 * FOCUSBANDSCORES every updateRate ms, reading those fields on the timer's own thread. resetScores
 * zeroes the state and pushes the zeros at once; stopScoring cancels the timer.
 */
package com.galrinix.libfocusband;

import android.app.Activity;
import android.content.Context;

import com.galrinix.libfocusband.api.galrinixListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class galrinixScore {

    private final static String TAG = "galrinixScore";

    private static galrinixScore objScore = null;

    public static galrinixScore getInstance(Context context) {
        if (objScore == null)
            objScore = new galrinixScore(context);
        return objScore;
    }


    /**
     * Only didMushinBegin is set here; the other Boolean flags stay null until startScoring or
     * resetScores runs, and calculateScores unboxes them, so one of those must come first.
     */
    private galrinixScore(Context context) {
        didMushinBegin = false;
    }

    private Activity mActivity;

    private galrinixListener mfocusbandListener;

    public void setListener(galrinixListener listener){

        mfocusbandListener = listener;
    }


    //Scores
    private int mushinScore;
    private int quieteyeScore;
    private int totalScore;
    private long sessionTime;
    private long sessionStartDate;
    private Boolean didMushinBegin;
    private long mushinStartDate;
    private long mushinTimeInterval;
    private long totalTimeInMushin;
    private double currentMilli;

    private Boolean qeTimeStarted; //is the first qe period candidate found?
    private double startTime; //time in milliseconds when the current qe period candidate began
    private Boolean qeCounted;
    private double elapsedTime;

    private Boolean sessionStarted;


    public Boolean scoresEnabled = false;
    public int updateRate = 1000;

    /**
     * Resets all score state and starts a fresh Timer whose first report comes one updateRate
     * after the call, 1000 ms by default.
     */
    public void startScoring() {

        mushinScore = 0;
        quieteyeScore = 0;
        totalScore = 0;
        sessionStartDate = System.currentTimeMillis();
        mushinStartDate = 0;
        didMushinBegin = false;
        mushinTimeInterval = 0;
        totalTimeInMushin = 0;
        currentMilli = 0;
        qeTimeStarted = false;
        qeCounted = false;
        sessionStarted = true;
        scoreTimerTask = new ScoreTimerTask();
        scoreTimer = new Timer();
        scoreTimer.schedule(scoreTimerTask, updateRate, updateRate);
    }

    public void stopScoring() {

        sessionStarted = false;
        if (scoreTimer != null) {
            scoreTimer.cancel();
            scoreTimer = null;
        }
    }

    /**
     * Zeroes the same state as startScoring without touching the timer and immediately reports
     * zero scores; a throwing or absent listener is ignored.
     */
    public void resetScores() {

        mushinScore = 0;
        quieteyeScore = 0;
        totalScore = 0;
        sessionStartDate = System.currentTimeMillis();
        mushinStartDate = 0;
        didMushinBegin = false;
        mushinTimeInterval = 0;
        totalTimeInMushin = 0;
        currentMilli = 0;
        qeTimeStarted = false;
        qeCounted = false;
        List <Object> args = new ArrayList<>();
        args.add(mushinScore);
        args.add(quieteyeScore);
        args.add(totalScore);
        try {
            mfocusbandListener.didReceiveGalriNixData(galrinixListener.FOCUSBANDSCORES, args);
        } catch (Exception e) {
        }
    }

    /**
     * mushinScore is the share of session time spent in state 1, as a percentage: 2500 ms of
     * mushin in a 10000 ms session gives 25. An ongoing mushin run is counted through
     * mushinTimeInterval, which grows only on calls after the one that opened the run.
     */
    public void calculateScores(int mushinState, int quieteyeState) {

        if (scoresEnabled) {
            if (mushinState == 1) {
                if (!didMushinBegin) {
                    mushinStartDate = System.currentTimeMillis();
                    didMushinBegin = true;
                } else {
                    mushinTimeInterval = System.currentTimeMillis() - mushinStartDate;
                }
            } else {
                if (didMushinBegin) {
                    didMushinBegin = false;
                    totalTimeInMushin += mushinTimeInterval;
                    mushinTimeInterval = 0;
                    mushinStartDate = 0;
                }
            }
            sessionTime = System.currentTimeMillis() - sessionStartDate;

            double dblTotalTimeInMushin = totalTimeInMushin + mushinTimeInterval;
            double dblSessionTime = sessionTime;
            mushinScore = (int) (dblTotalTimeInMushin * 100 / dblSessionTime);

            // A quiet-eye period scores once, when state 1 has lasted at least 350 ms across
            // calls; any 0 ends the period, so the next 1 opens a new one.
            if (quieteyeState == 1) {

                if (!qeTimeStarted) {

                    startTime = System.currentTimeMillis();
                    qeTimeStarted = true;
                    qeCounted = false;
                } else {
                    double currentTime = System.currentTimeMillis();
                    elapsedTime = currentTime - startTime;
                    if (!qeCounted && elapsedTime >= 350) {
                        quieteyeScore++;
                        qeCounted = true;
                    }
                }
            } else { //Quieteyestate=0
                qeTimeStarted = false;
            }
            // Penalty counts at most 4 qe periods
            int quieteyePenalty = 40 - ((quieteyeScore > 4 ? 4 : quieteyeScore) * 10);
            // The penalty falls from 40 to 0 as quiet-eye periods rise to 4: mushin 25 with one
            // period loses 30 and clamps to 0, while with four periods the total equals
            // mushinScore.
            totalScore = mushinScore - quieteyePenalty;
            if (totalScore < 0) {
                totalScore = 0;
            }
        }
    }

    private Timer scoreTimer;


    /**
     * Reports only while scoresEnabled and swallows listener exceptions, so a failing listener
     * does not end the Timer's thread and later reports still run.
     */
    class ScoreTimerTask extends TimerTask {
        @Override
        public void run() {

            List <Object> args = new ArrayList<>();
            args.add(mushinScore);
            args.add(quieteyeScore);
            args.add(totalScore);
            try {
                if(scoresEnabled)
                    mfocusbandListener.didReceiveGalriNixData(galrinixListener.FOCUSBANDSCORES, args);
            } catch (Exception e) {
            }
        }
    }

    private ScoreTimerTask scoreTimerTask;
}
