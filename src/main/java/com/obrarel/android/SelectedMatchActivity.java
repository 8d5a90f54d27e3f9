/*
 * Shows one match passed in through the "match" parcelable extra. Based on the current time, its
 * start time and its end time, it either builds an answer form of questions or lists the match's
 * winners. setupScreen picks the mode and starts GetQuestionsTask or GetWinnersTask.
 * GetQuestionsTask clears and refills the local DBAdapter tables through HttpUtils, then inflates
 * one row per question and tags it with its type, Question and saved Answer. The submit click
 * reads those tags back into an answers string, which PostAnswersTask sends directly when logged
 * in, or after a login screen returns request code 25. Next and previous move currentMatch through
 * the database by start time and rerun setupScreen, while all three tasks share the one progress
 * dialog field pd.
 */
package com.obrarel.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.obrarel.android.utils.Answer;
import com.obrarel.android.utils.CustomTypeface;
import com.obrarel.android.utils.DBAdapter;
import com.obrarel.android.utils.HttpUtils;
import com.obrarel.android.utils.Match;
import com.obrarel.android.utils.Player;
import com.obrarel.android.utils.Question;
import com.obrarel.android.utils.Utils;
import com.obrarel.android.utils.Winner;
import com.flurry.android.FlurryAgent;

import java.util.List;

/**
 * Acts as the ViewFactory for the header TextSwitcher and as the single click listener for the
 * submit, next and previous buttons.
 */
public class SelectedMatchActivity extends ListActivity implements ViewSwitcher.ViewFactory, View.OnClickListener {
    
    /**
     * Dialog ids handled in onCreateDialog are 0 for feedback, this one for a failed question
     * download, and 10 for the end of the match list.
     */
    private static final int         DIALOG_CONN_FAILED 	= 2;
    private static final String      TAG                = "ObraRel";
    /**
     * The three question types are compared with Question.getQ_type() and stored as the row tag
     * under R.id.seek, and onClick branches on that tag; a question with any other type gets no
     * row.
     */
    private static final String      TYPE_DROPDOWN      = "dropdown";
    private static final String      TYPE_RADIO         = "radio";
    private static final String      TYPE_SLIDER        = "slider";

    private LayoutInflater           inflater;
    private TextView                 title;
    private TextView                 title2;
    private ScrollView               scrollView;
    private ListView                 listView;
    private RelativeLayout           bottombar;
    private RelativeLayout           winner_bar;
    /**
     * It is set on the background thread in GetQuestionsTask.doInBackground and read in
     * onPostExecute; a null value there shows the connection-failed dialog.
     */
    private List<Question>           questionList;
    private TextView                 empty;

    /**
     * This is shared by GetQuestionsTask, PostAnswersTask and GetWinnersTask; each onPreExecute
     * replaces it, so the field always refers to the most recently shown progress dialog.
     */
    ProgressDialog                   pd;
    private LinearLayout             scrollBox;
    Typeface                         tp;

    private Button                   submit;
    private Button                   next;
    private Button                   previous;
    private TextSwitcher             mSwitcher;
    /**
     * The cancel listeners, onDestroy and onKeyDown reach the running tasks through these fields,
     * so each new task must be stored here before it is executed.
     */
    GetQuestionsTask                 task;
    GetWinnersTask                   winnerTask;
    DBAdapter                        dba;

    SharedPreferences                prefs;
    SharedPreferences.Editor         editor;

    /**
     * Every task and the submit handler read this field when they run, and next/previous replace
     * it before calling setupScreen.
     */
    Match                            currentMatch;
    PostAnswersTask                  postTask;

    /**
     * The first pair animates the header for the next button, and the second pair animates it for
     * previous.
     */
    Animation                        inAnim1, outAnim1;
    Animation                        inAnim2, outAnim2;
    private int                      mCounter           = 0;

    /**
     * This preferences file holds the "isLoggedin" and "isRegistered" flags, which decide whether
     * feedback and submit first route through a login screen.
     */
    private final String             PREFS              = "cmprefs";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.matches);

        tp = CustomTypeface.getInstance(this).getTypeface();

        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        listView = getListView();
        bottombar = (RelativeLayout) findViewById(R.id.bottom_bar);
        empty = (TextView) findViewById(android.R.id.empty);

        title2 = (TextView) findViewById(R.id.title2);
        title2.setTypeface(tp);

        winner_bar = (RelativeLayout) findViewById(R.id.winner_bar);

        prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        editor = prefs.edit();
        dba = new DBAdapter(this);
        inflater = LayoutInflater.from(this);

        title = (TextView) findViewById(R.id.title);
        title.setTypeface(tp);
        scrollBox = (LinearLayout) this.findViewById(R.id.scroll_box);
        // Keeps the screen awake while the question form is on screen.
        scrollBox.setKeepScreenOn(true);

        mSwitcher = (TextSwitcher) findViewById(R.id.text_switcher);
        // The factory must be set before setupScreen calls setText, because the switcher builds
        // its two TextViews through makeView.
        mSwitcher.setFactory(this);

        inAnim1 = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
        outAnim1 = AnimationUtils.loadAnimation(this, R.anim.push_left_out);

        inAnim2 = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
        outAnim2 = AnimationUtils.loadAnimation(this, R.anim.push_right_out);

        Bundle extras = getIntent().getExtras();
        // If extras are present but hold no "match" parcel, setupScreen is skipped and the
        // activity stays open with an unfilled screen.
        if (extras != null) {
            currentMatch = (Match) extras.getParcelable("match");
            if (currentMatch != null) {
                setupScreen();
            }
        } else {
            // If no match passed, return to view that called this activity.
            finish();
        }
        
        submit = (Button) findViewById(R.id.btn_submit);
        submit.setOnClickListener(this);

        next = (Button) findViewById(R.id.btn_next);
        next.setOnClickListener(this);

        previous = (Button) findViewById(R.id.btn_previous);
        previous.setOnClickListener(this);
        
        ImageView feedback = (ImageView) findViewById(R.id.feedback);
        // A user who is not logged in is sent to login, or to login options if not registered,
        // with request code 50; onActivityResult opens the feedback dialog on RESULT_OK.
        feedback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
				if(!prefs.getBoolean("isLoggedin", false)) {
					Intent intent = null;
					if(prefs.getBoolean("isRegistered", false))
						intent = new Intent(SelectedMatchActivity.this, LoginActivity.class);
					else
						intent = new Intent(SelectedMatchActivity.this, LoginOptionsActivity.class);

					startActivityForResult(intent, 50);
				} else {
					showDialog(0);
				}
			}
		});
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	// The analytics session is opened here and ended in onStop, so it spans the activity's
    	// visible lifetime.
    	FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    	FlurryAgent.onPageView();
    } 
    
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Chooses among three modes. Example: now=1000, starts_at=2000 shows the pre-match time;
     * starts_at=500 with ended_at=0 shows live scores; ended_at=900 lists winners. Only the first
     * two modes fall through to the question download.
     */
    private void setupScreen() {
        long currentTime = System.currentTimeMillis();

        final String team1 = currentMatch.getTeam1Name();
        final String team2 = currentMatch.getTeam2Name();

        title.setText(team1 + " vs " + team2);

        if (currentTime < currentMatch.getStarts_at()) {
            // Conditions for before the match starts
            mSwitcher.setText("Match starts " + Utils.getTimeFromMillis(currentMatch.getStarts_at()));
            listView.setVisibility(View.GONE);
            winner_bar.setVisibility(View.GONE);
            empty.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            bottombar.setVisibility(View.VISIBLE);
        } else if ((currentTime <= currentMatch.getStarts_at()) || currentMatch.getEnded_at() > 0) {
            // Conditions for after the match ends
            listView.setVisibility(View.VISIBLE);
            empty.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            bottombar.setVisibility(View.GONE);
            // String concatenation turns the match result into text whatever its type.
            mSwitcher.setText(""+currentMatch.getMatch_result());
            winner_bar.setVisibility(View.VISIBLE);
            // The return below skips the question download, so after a match only the winners list
            // is fetched.
            winnerTask = new GetWinnersTask();
            winnerTask.execute(new String[] { currentMatch.getId() });
            return;
        } else {
            // Conditions for during the match, scores should be displayed
            mSwitcher.setText(team1 + " " + currentMatch.getTeam1runs() + "/"
                    + currentMatch.getTeam1wickets() + "\n" + team2 + " "
                    + currentMatch.getTeam2runs() + "/" + currentMatch.getTeam2wickets());
            listView.setVisibility(View.GONE);
            winner_bar.setVisibility(View.GONE);
            empty.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            bottombar.setVisibility(View.VISIBLE);
        }

        // A fresh task is created on every call because an AsyncTask instance can be executed only
        // once.
        task = new GetQuestionsTask();
        task.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // onOptionsItemSelected switches on these group ids (1, 2, 3), not on the item ids.
        menu.add(1, 1, 0, R.string.matches).setIcon(android.R.drawable.ic_menu_agenda);
        menu.add(2, 2, 0, R.string.myscore).setIcon(android.R.drawable.ic_menu_day);
        menu.add(3, 3, 0, R.string.addfr).setIcon(android.R.drawable.ic_menu_share);
        
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        
        switch (item.getGroupId()) {
            case 1: {
                startActivity(new Intent(this, MatchListActivity.class));
                break;
            }
            case 2: {
                startActivity(new Intent(this, MyScoreActivity.class));
                break;
            }
            case 3: {
                startActivity(new Intent(this, AddFriendsActivity.class));
                break;
            }
            default: {
                ret = false;
                break;
            }
        }
        
        return ret;
    }

    /**
     * doInBackground runs the database and network work off the UI thread, and onPostExecute
     * builds the question rows on the UI thread.
     */
    class GetQuestionsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onCancelled() {
            super.onCancelled();
            dba.closeDB();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is cancelable; cancelling it dismisses it, cancels this task and finishes
            // the activity.
            pd = ProgressDialog.show(SelectedMatchActivity.this, "Please wait",
                    "Getting questions for this match...", true, true,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            pd.dismiss();
                            task.cancel(true);
                            finish();
                        }
                    });
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Clear the cached questions and answers before downloading them again
            dba.emptyTable(DBAdapter.TABLE_QUESTIONS);
            // The saved answers are later read back from dba, so this table must be cleared before
            // the answers request runs.
            dba.emptyTable(DBAdapter.TABLE_ANSWERS);
            
            // Get the user's answers for this match
            HttpUtils.getList(SelectedMatchActivity.this, HttpUtils.FLAG_GET_ANSWERS, "http://quizserver.example/getAnswersForUserForMatch?match_id=" + currentMatch.getId());
            
            // Only a return value of 1 from the question request leads to the player download and
            // to questionList being filled from dba; any other value leaves questionList
            // unchanged.
            if (HttpUtils.getList(SelectedMatchActivity.this, HttpUtils.FLAG_Q_LIST, "http://quizserver.example/getQuestionsByMatch?match=" + currentMatch.getId()) == 1) {
                // Download the squads of both teams into the local database
                dba.emptyTable(DBAdapter.TABLE_PLAYERS);
                HttpUtils.getList(SelectedMatchActivity.this, HttpUtils.FLAG_PLAYER_LIST, "http://quizserver.example/getPlayersForTeam?team=" + currentMatch.getTeam1code());
                HttpUtils.getList(SelectedMatchActivity.this, HttpUtils.FLAG_PLAYER_LIST, "http://quizserver.example/getPlayersForTeam?team=" + currentMatch.getTeam2code()); 
                questionList = dba.getQuestionsForMatch(currentMatch.getId());
            }
            
            // Refresh the cached match list
            Utils.MATCH_LIST.clear();
            Utils.MATCH_LIST = dba.getAllMatches();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (questionList != null) {
                final int length = questionList.size();
                // Removing old rows keeps rows from stacking when next or previous reloads
                // questions for another match.
                scrollBox.removeAllViews();

                for (int q_no = 0; q_no < length; q_no++) {
                    final Question question = questionList.get(q_no);
                    String type = question.getQ_type();

                    // This is the answer deadline in millis; a row whose deadline has passed is
                    // built disabled.
                    final long answerBy = Utils.getMillis(question.getAnswer_by());
                    
                    // A question from another match gets no row. Only when such a question is the
                    // last in the list does the screen toast and finish. Example: with three
                    // questions where only the third differs, two rows are built and then the
                    // activity finishes.
                    if (!question.getMatch_id().equals(currentMatch.getId())) {
                        if (q_no == length - 1) {
                            Toast.makeText(SelectedMatchActivity.this,
                                    "No questions for this match", Toast.LENGTH_SHORT).show();
                            finish();
                            break;
                        }
                    } else {
                        // Look up the user's saved answer for this question
                        final Answer answer = dba.getAnswersForMatch(question.getMatch_id(), question.getId());
                        
                        if (type.equals(TYPE_SLIDER)) {
                            final RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.q_slider, null);

                            if (System.currentTimeMillis() > answerBy) {
                                rl.setEnabled(false);
                            } else {
                                rl.setEnabled(true);
                            }

                            rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

                            // The tag keys R.id.seek (type), R.id.q (Question) and R.id.ok
                            // (Answer) are read back under the same ids in onClick.
                            rl.setTag(R.id.seek, TYPE_SLIDER);
                            rl.setTag(R.id.q, question);
                            rl.setTag(R.id.ok, answer);

                            final TextView q = (TextView) rl.findViewById(R.id.q);
                            q.setTypeface(tp);

                            final TextView progressText = (TextView) rl.findViewById(R.id.progress);
                            progressText.setText("0");

                            q.setText(question.getTitle());

                            final SeekBar sb = (SeekBar) rl.findViewById(R.id.seek);

                            // Float answers are scaled by ten so that each slider step is a tenth.
                            // Example: a high value of 5.5 gives intValue 5 and a max of 50 (0.0
                            // to 5.0); an integer high of 12 gives a max of 12.
                            if (question.getA_type().equalsIgnoreCase("float")) {
                                sb.setMax(new Double(question.getA_range_high()).intValue() * 10);
                            } else {
                                sb.setMax(new Double(question.getA_range_high()).intValue());
                            }

                            // The label turns white at or above 55% of max. Example: max 50 gives
                            // 27.5, so progress 28 is white and 27 is black.
                            final double CHANGE_OFFSET = sb.getMax() * 0.55;

                            if (answer != null) {
                                try {
                                    int progress = 0;
                                    if (question.getA_type().equals("float")) {
                                        // A stored "2.3" becomes 23 steps on the scaled slider.
                                        progress = Math.round(Float.parseFloat(answer.getA_float()) * 10);
                                        sb.setProgress(progress);
                                        progressText.setText("" + answer.getA_float());
                                    } else {
                                        progress = Integer.parseInt(answer.getA_int());
                                        sb.setProgress(progress);
                                        progressText.setText("" + answer.getA_int());
                                    }
                                    setProgressTextColor(progressText, progress >= CHANGE_OFFSET);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    sb.setProgress(0);
                                    progressText.setText("0");
                                }
                            } else {
                                sb.setProgress(0);
                            }

                            sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {
                                }

                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress,
                                        boolean fromUser) {
                                    String s;
                                    if (question.getA_type().equalsIgnoreCase("float")) {
                                        // Converts steps back to tenths, so 23 shows "2.3"; submit
                                        // sends this label text, not the slider position.
                                        s = Float.toString(progress / 10.0f);
                                    } else {
                                        s = Integer.toString(progress);
                                    }
                                    progressText.setText(s);
                                    setProgressTextColor(progressText, progress >= CHANGE_OFFSET);
                                }
                            });

                            // onClick finds the label through this tag key when it reads the
                            // slider value.
                            rl.setTag(R.id.bottombar, progressText);
                            scrollBox.addView(rl);
                        } else if (type.equals(TYPE_RADIO)) {
                            final RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.q_radio, null);

                            if (System.currentTimeMillis() > answerBy) {
                                rl.setEnabled(false);
                            } else {
                                rl.setEnabled(true);
                            }

                            rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

                            rl.setTag(R.id.seek, TYPE_RADIO);
                            rl.setTag(R.id.q, question);
                            rl.setTag(R.id.ok, answer);

                            final RadioButton rb1 = (RadioButton) rl.findViewById(R.id.option1);
                            rb1.setTypeface(tp);
                            rb1.setText(currentMatch.getTeam1Name());
                            
                            final RadioButton rb2 = (RadioButton) rl.findViewById(R.id.option2);
                            rb2.setText(currentMatch.getTeam2Name());
                            rb2.setTypeface(tp);

                            // The stored team code is matched against team1's code; any other code
                            // checks the second option.
                            if (answer != null) {
                                String selectedTeamCode = answer.getA_team_code();
                                if (selectedTeamCode.equals(currentMatch.getTeam1code())) {
                                    rb1.setChecked(true);
                                } else {
                                    rb2.setChecked(true);
                                }

                            }

                            final TextView q = (TextView) rl.findViewById(R.id.q);
                            q.setText(question.getTitle());
                            q.setTypeface(tp);

                            scrollBox.addView(rl);
                        } else if (type.equals(TYPE_DROPDOWN)) {
                            final RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.q_dropdown, null);

                            if (System.currentTimeMillis() > answerBy) {
                                rl.setEnabled(false);
                            } else {
                                rl.setEnabled(true);
                            }

                            rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                            rl.setTag(R.id.seek, TYPE_DROPDOWN);
                            rl.setTag(R.id.q, question);
                            rl.setTag(R.id.ok, answer);

                            final TextView q = (TextView) rl.findViewById(R.id.q);
                            q.setText(question.getTitle());
                            q.setTypeface(tp);

                            final Spinner s = (Spinner) rl.findViewById(R.id.question_spin);
                            // The spinner lists every player in the players table; submit rejects
                            // position 0, so that position counts as no choice.
                            final List<Player> players = dba.getAllPlayersForMatch();
                            CMSpinnerAdapter sa = new CMSpinnerAdapter(SelectedMatchActivity.this, android.R.layout.simple_spinner_item, android.R.id.text1, players);
                            sa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            s.setAdapter(sa);

                            if (answer != null) {
                                final String code = answer.getA_player_code();
                                // The index from dba is used directly as the spinner position.
                                final int index = dba.getIndexOfPlayerByCode(code);
                                s.setSelection(index);
                            }

                            // onPostExecute already runs on the UI thread, so runOnUiThread runs
                            // this at once and rows keep question order.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    scrollBox.addView(rl);
                                }
                            });
                        }
                    }
                }
                scrollBox.invalidate();
                // The progress dialog is dismissed only after every row has been added.
                pd.dismiss();

            } else {
                pd.dismiss();
                showDialog(DIALOG_CONN_FAILED);
            }
        }
    }

    /**
     * Passing true sets white text and false sets black text, so the label stays readable as the
     * slider fill passes it.
     */
    private void setProgressTextColor(TextView progressText, boolean doDark) {
        if (!doDark) {
            progressText.setTextColor(Color.BLACK);
        } else {
            progressText.setTextColor(Color.WHITE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A question download still running uses the database: it is cancelled, and its task
        // closes the database once done.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        } else {
            dba.closeDB();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (task != null) {
                    task.cancel(true);
                }
                finish();
                break;
            }
            default: {
                ret = false;
                break;
            }
        }
        
        return ret;
    }

    @Override
    public View makeView() {
        TextView t = new TextView(this);
        t.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        t.setTypeface(tp);
        t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        t.setTextColor(Color.rgb(235, 235, 235));
        
        return t;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // dba.getLatestMatch is called with 2 here and 1 in the next branch. A null result
            // disables previous and keeps the current match; mCounter is decremented either way.
            case R.id.btn_previous: {
                // An earlier next press at the end of the list hides next, so it is shown again
                // here.
                if (next.getVisibility() == View.GONE) {
                    next.setVisibility(View.VISIBLE);
                }
                mSwitcher.setInAnimation(inAnim2);
                mSwitcher.setOutAnimation(outAnim2);
                next.setEnabled(true);
                Match previousMatch = dba.getLatestMatch(currentMatch.getStarts_at(), 2);
                if (previousMatch == null) {
                    previous.setEnabled(false);
                } else {
                    currentMatch = previousMatch;
                    previous.setEnabled(true);
                    setupScreen();
                }
                mCounter--;
            }
                break;

            case R.id.btn_next: {
                mSwitcher.setInAnimation(inAnim1);
                mSwitcher.setOutAnimation(outAnim1);
                // With no further match, next is hidden and dialog 10 is shown; otherwise the
                // screen reloads for the found match.
                Match nextMatch = dba.getLatestMatch(currentMatch.getStarts_at(), 1);
                previous.setEnabled(true);
                if (nextMatch == null) {
                    next.setEnabled(false);
                    next.setVisibility(View.GONE);
                    showDialog(10);
                } else {
                    currentMatch = nextMatch;
                    next.setEnabled(true);
                    next.setVisibility(View.VISIBLE);
                    setupScreen();
                }
                ++mCounter;
            }
                break;

            case R.id.btn_submit: {
                // Builds one <answer> element per row, in row order. Example radio row:
                // <answer><id>7</id><question_id>3</question_id><a_team_code>T1</a_team_code><match_id>M</match_id></answer>.
                int count = scrollBox.getChildCount();

                StringBuilder sb = new StringBuilder();
                sb.append("<answers>");
                for (int i = 0; i < count; i++) {
                    sb.append("<answer>");
                    // Every child is expected to be a row built by GetQuestionsTask, which carries
                    // the three tags.
                    final RelativeLayout rl = (RelativeLayout) scrollBox.getChildAt(i);
                    final String tag = (String) rl.getTag(R.id.seek);
                    final Question q = (Question) rl.getTag(R.id.q);
                    final Answer answer = (Answer) rl.getTag(R.id.ok);

                    if (answer != null) {
                        sb.append("<id>" + answer.getId() + "</id>");
                    } else {
                        sb.append("<id></id>");
                    }
                    sb.append("<question_id>" + q.getId() + "</question_id>");

                    if (tag.equals(TYPE_RADIO)) {
                    	final RadioGroup radioGroup = (RadioGroup) rl.findViewById(R.id.rg);
                    	int radioButtonID = radioGroup.getCheckedRadioButtonId();
                    	// RadioGroup reports -1 when no button is checked; returning here discards
                    	// the partly built string and sends nothing.
                    	if(radioButtonID == -1) {
                    		// no radio button was selected, alert the user. They need to select a choice.
                    		Toast.makeText(this, "Please select an option for \"" + q.getTitle() + "\"", Toast.LENGTH_LONG).show();
                    		return;
                    	} else {                    	
                    		// option1 maps to team1's code, and any other checked id maps to
                    		// team2's code.
                    		final String selectedTeamCode = (radioButtonID == R.id.option1) ? currentMatch.getTeam1code() : currentMatch.getTeam2code();
                    		sb.append("<a_team_code>" + selectedTeamCode + "</a_team_code>");
                    	}
                    } else if (tag.equals(TYPE_DROPDOWN)) {
                        final Spinner spinner = (Spinner) rl.findViewById(R.id.question_spin);
                        // Validate selection of an item from dropdown
                        if(spinner.getSelectedItemPosition() == 0) {
                        	Toast.makeText(this, "Please select a player", Toast.LENGTH_LONG).show();
                        	return;
                        } else {                        
	                        final Player player = (Player) spinner.getSelectedItem();
	                        sb.append("<a_player_code>" + player.getPlayer_code() + "</a_player_code>");
                        }
                    } else if (tag.equals(TYPE_SLIDER)) {
                        final TextView progressText = (TextView) rl
                                .getTag(R.id.bottombar);                                       

                        // Only the type "integer" is sent as a_int; any other type reparses the
                        // label as a float, so "3" is sent as 3.0.
                        if (q.getA_type().equals("integer")) {
                            sb.append("<a_int>" + progressText.getText().toString() + "</a_int>");
                        } else {
                            sb.append("<a_float>" + Float.parseFloat(progressText.getText().toString()) + "</a_float>");
                        }
                    }
                    
                    sb.append("<match_id>" + currentMatch.getId() + "</match_id>");
                    sb.append("</answer>");
                }
                sb.append("</answers>");
                
                // A user who is not logged in gets the built string in the "ans" extra of the
                // login screen with request code 25, and onActivityResult posts it on RESULT_OK; a
                // logged-in user posts it now.
                if(!prefs.getBoolean("isLoggedin", false)) {
					Intent loginIntent = null;
					if(prefs.getBoolean("isRegistered", false))
						loginIntent = new Intent(SelectedMatchActivity.this, LoginActivity.class);
					else
						loginIntent = new Intent(SelectedMatchActivity.this, LoginOptionsActivity.class);
					
					loginIntent.putExtra("ans", sb.toString());
					startActivityForResult(loginIntent, 25);
				} else {
					postTask = new PostAnswersTask();
					postTask.execute(new String[] {sb.toString()});
				}
            }
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        if (id != 0) {
            removeDialog(id);
        } 
    }

	@Override
    protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
        
        switch (id) {
        
        	case 0: {
        		final AlertDialog.Builder feedbackBuilder = new AlertDialog.Builder(this);
                final RelativeLayout rl = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.feedback, null);
                
                final TextView tv = (TextView) rl.findViewById(R.id.title);
                tv.setTypeface(tp);
                
                final EditText edt = (EditText) rl.findViewById(R.id.edit_text);
                edt.setTypeface(tp);
                
                final Button send = (Button) rl.findViewById(R.id.btn_send);
                send.setTypeface(tp);
                send.setOnClickListener( new View.OnClickListener()   {

                    @Override
                    public void onClick(View v)   {
                        String title = edt.getText().toString();
                        // Blank feedback is rejected with a toast; otherwise the text is handed to
                        // a new SendFeedbackTask kept in sfTask.
                        if(Utils.isBlank(title)) {
                        	Toast.makeText(SelectedMatchActivity.this, "Please enter your feedback", Toast.LENGTH_SHORT).show();
                        	return;
                        }
                        sfTask = new SendFeedbackTask(SelectedMatchActivity.this, 0);
                        sfTask.execute(new String[] { title });
                    }

                });

                Button cancel = (Button) rl.findViewById(R.id.btn_cancel);
                cancel.setTypeface(tp);
                cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Removing the dialog discards it, so the next showDialog(0) builds a
                        // fresh one with an empty text field.
                        removeDialog(id);
                    }
                });
                
                feedbackBuilder.setView(rl);
                
                dialog = feedbackBuilder.create();
        		break;
        	}
        	
            case DIALOG_CONN_FAILED: {
                AlertDialog.Builder failedBuilder = new AlertDialog.Builder(this);
                failedBuilder.setIcon(android.R.drawable.ic_dialog_info);
                failedBuilder.setTitle("Connection failed");
                failedBuilder.setMessage("Could not connect to server.\n\n"
                        + "An active internet connection is required for getting questions. "
                        + "Please check your internet connection and try again.");
                failedBuilder.setNeutralButton("Close",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                // Closing this dialog also finishes the activity, because no
                                // questions could be loaded.
                                finish();
                            }
                        });

                dialog = failedBuilder.create();
                break;
            }

            case 10: {
                AlertDialog.Builder moreBuilder = new AlertDialog.Builder(this);
                moreBuilder.setTitle("More Matches");
                moreBuilder.setIcon(android.R.drawable.ic_dialog_info);
                moreBuilder.setMessage("Stay tuned. More matches coming soon!");
                moreBuilder.setNeutralButton("Close",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });

                dialog = moreBuilder.create();
                break;
            }
        }

        return dialog;
    }
	
	/**
	 * params[0] is the answers string built in onClick, and the result is the status number
	 * returned by HttpUtils.sendAnswers.
	 */
	class PostAnswersTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = ProgressDialog.show(SelectedMatchActivity.this,
                    "Please wait", "Sending your answers...", true, true,
                    new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // After cancel, AsyncTask calls onCancelled instead of onPostExecute,
                            // so the user sees no result toast.
                            pd.dismiss();
                            postTask.cancel(true);
                        }
                    });
        }

        @Override
        protected Integer doInBackground(String... params) {
            return HttpUtils.sendAnswers(SelectedMatchActivity.this, params[0]);
        }

        @Override
        protected void onPostExecute(Integer status) {
            super.onPostExecute(status);
            String toastMsg = null;
            // A status of 200 or 201 shows success, opens AddFriendsActivity and finishes; any
            // other status, such as 500, shows a retry toast and keeps the form open.
            if(status != 201 && status != 200) {
            	toastMsg = "Answers could not be submitted. Please try again.";
            	Toast.makeText(SelectedMatchActivity.this, toastMsg, Toast.LENGTH_SHORT).show();
            } else {
            	toastMsg = "Answers submitted successfully.";
            	Toast.makeText(SelectedMatchActivity.this, toastMsg, Toast.LENGTH_SHORT).show();
            	startActivity(new Intent(SelectedMatchActivity.this, AddFriendsActivity.class));
            	finish();
            }
            pd.dismiss();
        }

    }
	
    /**
     * Holds the feedback sender started from the feedback dialog's send button.
     */
    SendFeedbackTask sfTask = null;

	/**
	 * Request 50 comes from the feedback icon and opens the feedback dialog; request 25 comes from
	 * submit and posts the "ans" extra read from the returned intent. Other codes and results are
	 * ignored.
	 */
	protected void onActivityResult(int requestCode,
			int resultCode, 
			Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        	case 50:
        		if(resultCode == RESULT_OK)
        			showDialog(0);
        		break;
        	case 25:
        		if (resultCode == RESULT_OK) {
        			postTask = new PostAnswersTask();
        			postTask.execute(new String[] { data.getStringExtra("ans")});
        		}
        		break;
        }
	}
	
    /**
     * Takes a match id and fetches the list of winners; onPostExecute shows it in the list view.
     */
    private class GetWinnersTask extends AsyncTask<String, Void, List<Winner>> {

        @Override
        protected void onCancelled() {
            super.onCancelled();
            finish();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = ProgressDialog.show(SelectedMatchActivity.this, "Please wait",
                    "Getting winners for this match...", true, true,
                    new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            pd.dismiss();
                            winnerTask.cancel(true);
                        }
                    });
        }

        @Override
        protected List<Winner> doInBackground(String... values) {
            return HttpUtils.getWinners(SelectedMatchActivity.this, values[0]);
        }

        @Override
        protected void onPostExecute(List<Winner> result) {
            super.onPostExecute(result);
            pd.dismiss();

            // The result goes straight to the adapter, and the list's empty view handles the case
            // with no rows.
            WinnersListAdapter adapter = new WinnersListAdapter(SelectedMatchActivity.this, result);
            listView.setAdapter(adapter);
        }
    }
}
