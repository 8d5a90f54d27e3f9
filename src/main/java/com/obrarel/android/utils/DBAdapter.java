/*
 * Keeps a local SQLite store of matches, players, questions, answers and friends, and converts
 * rows to and from the app's model objects. The constructor opens or creates the database and runs
 * createTables, so every instance can be used at once; all methods share the one db handle until
 * closeDB closes it. Most writes insert a row and, if insert reports failure, update the row with
 * the same id instead. Questions are instead cleared and rewritten on each save. Reads build model
 * objects by column position, so they depend on the column order declared in createTables.
 */
package com.obrarel.android.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.obrarel.android.AdFrListItem;
import com.obrarel.android.R;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public class DBAdapter {
	
	private static final String DATABASE_NAME = "cm.db";
	/**
	 * Single connection shared by every method; after closeDB it is closed and the other methods
	 * can no longer use it.
	 */
	SQLiteDatabase db;
	
	public static final String ID = "id";
	public static final String TABLE_FRIENDS = "friends";
	public static final String TABLE_PLAYERS = "players";
	public static final String TABLE_ANSWERS = "answers";
	public static final String TABLE_MATCHES = "matches";
	public static final String TABLE_QUESTIONS = "questions";
	
	public DBAdapter(Context context){
		db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		createTables();
	}
	
	/**
	 * Each statement uses "if not exists", so calling this on every construction is harmless, but
	 * a table that already exists keeps its old columns even if a statement here changes.
	 */
	public void createTables(){
		String cr_table_matches = "create table if not exists matches(id integer primary key, team2runs text,"
				+ "created_at text, team2code text,team1wickets text, ended_at integer, updated_at text,"
				+ " team2wickets text,starts_at integer, team1runs text,match_result text, sport_id text,"
				+ "team1code text, team1name text, team2name text);";
		String cr_table_players = "create table if not exists players(id integer primary key, name text unique,"
				+ "created_at text, player_code text,team_id text,updated_at text);";
		String cr_table_fb_friends = "create table if not exists friends(id integer primary key, name text, type text, email text, pic blob);";
		String cr_table_answers = "create table if not exists answers(id integer primary key, user_id integer," +
				"question_id text, a_team_code text,a_player_code text, a_int text,a_tf text,a_float, created_at,updated_at,match_id);";
		String cr_table_q = "create table if not exists questions(id integer primary key, a_range_low text,created_at text, "
				+ "title text,template_id text, code text, updated_at text, res_player_code text,match_id text, answer_by text,"
				+ "a_range_high text, res_team_code text,res_int text, a_type text,res_tf text, res_float text,q_type text);";
		db.execSQL(cr_table_fb_friends);
		db.execSQL(cr_table_answers);
		db.execSQL(cr_table_players);
		db.execSQL(cr_table_matches);
		db.execSQL(cr_table_q);
	}
	
	/**
	 * Insert returns -1 on failure such as an existing primary key; the fallback then updates the
	 * row whose id equals the id carried in values, so values must hold the id key.
	 */
	public void insertFriends(ContentValues values ){
		long res = db.insert(TABLE_FRIENDS, null, values);
		if(res == -1){
			db.update(TABLE_FRIENDS, values, ID+"="+values.getAsLong(ID), null);
		}
	}
	
	/*
	 * insert all the players
	 */
	public void insertPlayers(List<Player> players){
		// Each player is upserted by id: insert first, update the row with the same id when insert
		// returns -1.
		for (Player player : players) {
			ContentValues cv = new ContentValues();
			cv.put("id", player.getId());
			cv.put("name", player.getName());
			cv.put("created_at", player.getCreated_at());
			cv.put("player_code", player.getPlayer_code());
			cv.put("team_id", player.getTeam_id());
			cv.put("updated_at", player.getUpdated_at());
			long res = db.insert(TABLE_PLAYERS, null, cv);
			if(res==-1){
				db.update(TABLE_PLAYERS, cv, ID+"="+player.getId(), null);
			}
		}
	}
	
	/*
	 * Insert all the answers
	 */
	public void insertAnswers(ContentValues values){
		// Same insert-or-update by id as insertFriends; values must include the id key for the
		// update to find its row.
		long res = db.insert(TABLE_ANSWERS, null, values);
		if(res == -1){
			db.update(TABLE_ANSWERS, values, ID+"="+values.getAsLong(ID), null);
		}
	}
	
	
	/*
	 * Insert all the matches
	 */
	public void insertMatches(List<Match> matches){
		for (Match m : matches) {
			ContentValues cv = new ContentValues();
			cv.put("id", m.getId());
			cv.put("team2runs", m.getTeam2runs());
			cv.put("created_at", m.getCreated_at());
			cv.put("team2code", m.getTeam2code());
			cv.put("team1wickets", m.getTeam1wickets());
			cv.put("ended_at",m.getEnded_at());
			cv.put("updated_at", m.getUpdated_at());
			cv.put("team2wickets", m.getTeam2wickets());
			cv.put("starts_at", m.getStarts_at());
			cv.put("team1runs", m.getTeam1runs());
			cv.put("match_result", m.getMatch_result());
			cv.put("sport_id", m.getSport_id());
			cv.put("team1code", m.getTeam1code());
			cv.put("team1name", m.getTeam1Name());
			cv.put("team2name", m.getTeam2Name());
			// An exception from one match is caught so the loop goes on with the remaining
			// matches.
			try{
				long res = db.insert(TABLE_MATCHES, null, cv);
				if(res == -1){
					db.update(TABLE_MATCHES, cv, "id="+m.getId(), null);
				}
			}catch (Exception e) {
			}
		}
	}
	
	
	/*
	 * Insert all the questions
	 */
	public void insertQuestions(List<Question> questions){
		// The table is emptied first, so afterwards it holds only the given questions; the update
		// branch below then only fires for a repeated id within the list, where the later entry
		// overwrites the earlier.
		db.delete(TABLE_QUESTIONS, null, null);
		for (Question q : questions) {
			ContentValues cv = new ContentValues();
			cv.put("id", q.getId());
			cv.put("a_range_low", q.getA_range_low());
			cv.put("created_at",q.getCreated_at());
			cv.put("title", q.getTitle());
			cv.put("template_id", q.getTemplate_id());
			cv.put("code", q.getCode());
			cv.put("updated_at", q.getUpdated_at());
			cv.put("res_player_code", q.getRes_player_code());
			cv.put("match_id", q.getMatch_id());
			cv.put("answer_by", q.getAnswer_by());
			cv.put("a_range_high", q.getA_range_high());
			cv.put("res_team_code", q.getRes_team_code());
			cv.put("res_int", q.getRes_int());
			cv.put("a_type", q.getA_type());
			cv.put("res_tf", q.getRes_tf());
			cv.put("res_float", q.getRes_float());
			cv.put("q_type", q.getQ_type());
			long res = db.insert(TABLE_QUESTIONS, null, cv);
			if(res == -1){
				db.update(TABLE_QUESTIONS, cv, "id="+q.getId(), null);
			}
		}
	}
	
	/*
	 * returns the match whose start time is closest to the given time, chosen among
	 * sortFlag = 0 : matches starting and ending after the given time
	 * sortFlag = 1 : matches starting after the given time with no end time set
	 * sortFlag = 2 : matches that started before the given time
	 */
	public Match getLatestMatch(long now, int sortFlag){
		// Stays null when no row passes the filter, which leads to a null return.
		long[] match_start_times = null;
		String sort = "starts_at DESC";
		String selection = null;
		// Any flag other than 0, 1 or 2 leaves selection null, so every match is a candidate.
		switch (sortFlag) {
		case 0:
			selection = "starts_at>"+now+ " AND ended_at>" + now;
			break;
		case 1:
			selection = "starts_at>"+now + " AND ended_at<=0";
			break;
		case 2:
			selection = "starts_at<"+now;
			sort = "starts_at ASC";
		default:
			break;
		}
		// Only starts_at is read here; the full row is fetched afterwards by the chosen start
		// time.
		Cursor c = db.query(TABLE_MATCHES, new String[]{"starts_at"}, selection, null, null, null, sort);
		if(c.moveToFirst()){
			match_start_times = new long[c.getCount()];
			do {
				// Cursor position indexes the array directly, so the array follows the query's
				// sort order.
				match_start_times[c.getPosition()] = c.getLong(0);
			} while (c.moveToNext());
		}
		c.close();
		
		Match latest = null;
		
		if(match_start_times!=null && (match_start_times.length != 0)){
			long closest = closest(now, match_start_times);
			// If several matches share the chosen start time, the first row the cursor yields is
			// used.
			Cursor c1 = db.query(TABLE_MATCHES, null, "starts_at="+closest, null, null, null, null);
			if(c1.moveToFirst()){
				// Columns 1 to 12 are passed first, then id (column 0), then the two team names
				// (13, 14), following the column order in createTables.
				latest = new Match(c1.getString(1), c1.getString(2), c1.getString(3), c1.getString(4), c1.getLong(5), c1.getString(6), c1.getString(7), c1.getLong(8)
						, c1.getString(9), c1.getString(10), c1.getString(11), c1.getString(12), c1.getString(0),c1.getString(13), c1.getString(14));
			}
			c1.close();
		}
		return latest;
	}
	
	/**
	 * Returns the element nearest startTime; the strict comparison keeps the first of equally near
	 * values. With no filter and now=100, DESC order gives 110 before 90, so 110 wins the tie. An
	 * empty array returns startTime itself.
	 */
	private long closest(long startTime, long[] longs) {
		long res = Long.MAX_VALUE;
		long res_ts = startTime; 
		for (long ts : longs){
			long diff = Math.abs(ts-startTime);
			if (diff<res){
				res = diff;
				res_ts = ts;
			}
		}
		return res_ts;
	}

	/**
	 * Position 0 is the match with the latest start; a position past the last row returns null.
	 */
	public Match getNextMatch(int position){
		Cursor c = db.query(TABLE_MATCHES, null, null, null, null, null, "starts_at DESC");
		Match res =null;
		if(c.moveToPosition(position)){
			res = new Match(c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getLong(5), c.getString(6), c.getString(7), c.getLong(8)
					, c.getString(9), c.getString(10), c.getString(11), c.getString(12), c.getString(0),c.getString(13), c.getString(14));
		}
		c.close();
		return res;
	}
	
	/**
	 * Only the first matching answer row is returned, or null if none.
	 */
	public Answer getAnswersForMatch(String match_id, String q_id){
		Cursor c = db.query(TABLE_ANSWERS, null, "match_id=? AND question_id=?",
				new String[]{String.valueOf(match_id), String.valueOf(q_id)}, null, null, null);
		Answer answer = null;
		if(c.moveToFirst()){
			// Constructor order differs from column order: user_id, question_id, columns 3 to 7,
			// match_id (10), created_at (8), updated_at (9), then id (0).
			answer = new Answer(c.getInt(1), c.getInt(2),c.getString(3), c.getString(4), c.getString(5), 
					c.getString(6), c.getString(7), c.getInt(10), c.getString(8), c.getString(9) ,c.getInt(0));
		}
		c.close();
		return answer;
	}
	
	/*
	 * returns all the matches in the database ASC
	 */
	public List<Match> getAllMatches(){
		// Returns an empty list, never null, when the table has no rows.
		ArrayList<Match> arr_matches = new ArrayList<Match>();
		Cursor c =  db.query(TABLE_MATCHES, null, null, null, null, null, "starts_at ASC");
		if(c.moveToFirst()){
			do {
				Match match = new Match(c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getLong(5), c.getString(6), c.getString(7), c.getLong(8)
						, c.getString(9), c.getString(10), c.getString(11), c.getString(12), c.getString(0), c.getString(13), c.getString(14));
				arr_matches.add(match);
			} while (c.moveToNext());
		}
		c.close();
		return arr_matches;
	}
	
	
	/*
	 * returns all or only FB or only gmail friends
	 * flag = 0 : all friends, flag = 1: fb friends, flag =2: gmail friends
	 */
	public List<AdFrListItem> getFriends(Activity activity,int flag){
		List<AdFrListItem> friends = new ArrayList<AdFrListItem>();
		String selection = null;
		// Flag 0 or any value other than 1 or 2 leaves selection null and returns all friends.
		switch (flag) {
		case 1:
			selection = "type='fb'";
			break;
		case 2:
			selection = "type='gmail'";
		default:
			break;
		}
		Cursor c =  db.query(TABLE_FRIENDS, null, selection, null, null, null, "name ASC");
		if(c.moveToFirst()){
			do {
				byte[] b = c.getBlob(4);
				// Default contact picture, replaced below when the row has picture bytes.
				Drawable dr = activity.getResources().getDrawable(R.drawable.contact_picture);
				if(b != null){
					ByteArrayInputStream is = new ByteArrayInputStream(b);
					// The blob in column 4 is decoded as an image and wrapped as the list item's
					// drawable.
					dr = new BitmapDrawable(BitmapFactory.decodeStream(is));
				}
				AdFrListItem friend = new AdFrListItem(c.getLong(0), c.getString(1)
						,c.getString(2), c.getString(3),dr);
				friends.add(friend);
			} while (c.moveToNext());
		}
		c.close();
		return friends;
	}
	
	/*
	 * returns a list of ids of FB friends 
	 */
	public List<Long> getAllFbFriends(){
		List<Long> res = new ArrayList<Long>();
		// Result order follows the friends' names, not their ids.
		Cursor c = db.query(TABLE_FRIENDS, new String[]{"id"}, "type='fb'", null, null, null, "name ASC");
		if(c.moveToFirst()){
			do {
				res.add(c.getLong(0));
			} while (c.moveToNext());
		}
		c.close();
		return res;
	}
	
	/*
	 * returns a string of ids separated by commas of all FB friends 
	 */
	public String getAllFbIds(){
		StringBuilder res = new StringBuilder();
		Cursor c = db.query(TABLE_FRIENDS, new String[]{"id"}, "type='fb'", null, null, null, "name ASC");
		// Builds the ids with commas only between them, for example ids 5, 7, 9 give "5,7,9"; no
		// FB friends gives an empty string.
		if(c.moveToFirst()){
			do {
				if(c.isLast())
					res.append(c.getLong(0));
				else
					res.append(c.getLong(0)+",");
			} while (c.moveToNext());
		}
		c.close();
		return res.toString();
	}
	
	
	/*
	 * returns a list of emails of Gmail friends 
	 */
	public List<String> getAllGmailFriends(){
		List<String> res = new ArrayList<String>();
		Cursor c = db.query(TABLE_FRIENDS, new String[]{"email"}, "type='gmail'", null, null, null, "name ASC");
		if(c.moveToFirst()){
			do {
				res.add(c.getString(0));
			} while (c.moveToNext());
		}
		c.close();
		return res;
	}
	
	
	/*
	 * returns true if the friend name starts with a given letter
	 * returns false otherwise
	 */
	public boolean friendNameStartsWith(String character){
		boolean res = false;
		// Both cases are bound so the check ignores letter case; for example "a" matches names
		// starting with "A" or "a". Since substr yields one character, an argument longer than one
		// character never matches.
		String upper = character.toUpperCase();
		String lower = character.toLowerCase();
		Cursor c = db.query(TABLE_FRIENDS, new String[]{"id"}, "substr(name, 1, 1)=? OR substr(name, 1, 1)=?",
				new String[]{upper, lower}, null, null, null);
		// Any returned row is enough; the count is not needed.
		if(c.moveToFirst()){
			res = true;
		}
		c.close();
		return res;
		
	}
	
	
	/*
	 * returns all the friends whose name starts with a given letter
	 */
	public List<AdFrListItem> getItemsForLetter(Activity activity,String character){
		List<AdFrListItem> res = new ArrayList<AdFrListItem>();
		String upper = character.toUpperCase();
		String lower = character.toLowerCase();
		// Same case-insensitive first-letter filter as friendNameStartsWith, with no ORDER BY, so
		// the order of the result is whatever the query returns.
		Cursor c = db.query(TABLE_FRIENDS, null, "(substr(name, 1, 1)=? OR substr(name, 1, 1)=?)",
				new String[]{upper, lower}, null, null, null);
		if(c.moveToFirst()){
			do {
				byte[] b = c.getBlob(4);
				Drawable dr = activity.getResources().getDrawable(R.drawable.contact_picture);
				if(b != null){
					ByteArrayInputStream is = new ByteArrayInputStream(b);
					dr = new BitmapDrawable(BitmapFactory.decodeStream(is));
				}
				AdFrListItem friend = new AdFrListItem(c.getLong(0), c.getString(1)
						,c.getString(2), c.getString(3),dr);
				res.add(friend);
			} while (c.moveToNext());
		}
		c.close();
		return res;
	}
	
	
	/*
	 * get all the questions for a particular match
	 */
	public List<Question> getQuestionsForMatch(String match_id){
		List<Question> questions = new ArrayList<Question>();
		Cursor c = db.query(TABLE_QUESTIONS, null, "match_id=?", new String[]{String.valueOf(match_id)}, null, null, null);
		if(c.moveToFirst()){
			do {
				// Columns 1 to 12, then id (0), then 13 to 16, following the questions table
				// column order.
				Question q = new Question(c.getString(1), c.getString(2), c.getString(3), c.getString(4)
						, c.getString(5), c.getString(6), c.getString(7), c.getString(8),c.getString(9)
						, c.getString(10), c.getString(11), c.getString(12), c.getString(0), c.getString(13),
						c.getString(14), c.getString(15), c.getString(16));
				questions.add(q);			
			} while (c.moveToNext());
		}
		c.close();
		return questions;
	}
	
	
	public List<Player> getAllPlayersForMatch(){
		List<Player> players = new ArrayList<Player>();
		// Placeholder entry at index 0 with ids of -1; getIndexOfPlayerByCode adds one to its
		// result to skip past this entry.
		players.add(new Player("<< Select a player >>", null, null, null, -1,-1));
		Cursor c = db.query(TABLE_PLAYERS, null, null, null, null, null, null);
		if(c.moveToFirst()){
			do {
				// Constructor takes name, created_at, player_code, updated_at, then team_id and id
				// as ints.
				Player player = new Player(c.getString(1), c.getString(2), c.getString(3)
						, c.getString(5), c.getInt(4),c.getInt(0));
				players.add(player);
			} while (c.moveToNext());
		}
		c.close();
		return players;
	}
	
	
	/*
	 * get the index of the player that matches a given player code,
	 * shifted by one for the placeholder entry at the start of the player list
	 */
	public int getIndexOfPlayerByCode(String code){
		int index = -1;
		// Runs the same unsorted query over the players table as getAllPlayersForMatch, so cursor
		// position i corresponds to position i+1 in that list.
		Cursor c = db.query(TABLE_PLAYERS, null, null, null, null, null, null,null);
		if(c.moveToFirst()){
			for(int i = 0; i<c.getCount(); i++){
				c.moveToPosition(i);
				String iCode = c.getString(c.getColumnIndex("player_code"));
				// The code must not be null, since equals is called on it.
				if(code.equals(iCode)){
					index = i;
					break;
				}
			}
		}
		c.close();
		// A found player at cursor position 2 gives 3; no match leaves -1 and returns 0, the
		// placeholder's position.
		return index+1;
	}
	
	
	/*
	 * delete all the records from given table
	 */
	public void emptyTable(String table){
		// The table name is used directly as the table to delete from.
		db.delete(table, null, null);
	}
	
	public void closeDB(){
		// Skips the close when the connection is already closed, so calling this twice does
		// nothing more.
		if(db.isOpen()){
			db.close();
		}
	}
	
}
