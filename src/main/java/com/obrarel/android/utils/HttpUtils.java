/*
 * Wraps each call the app makes to its game server in a static method that builds a fresh Apache
 * HttpClient, sends one GET or POST, and reads the reply body through convertStreamToString. The
 * POST helpers return the HTTP status code, or -1 when anything throws. getList fetches JSON and
 * picks a parser by a FLAG_ constant; each parser stores its rows through DBAdapter or
 * SharedPreferences and returns 1 or -1. getLeaderBoard, getWinners and getCurrentMatchInfo turn
 * their JSON straight into a list or the shared CurrentMatch instance. Every call except
 * getCurrentMatchInfo and login attaches credentials from getCredentials, which reads the saved
 * login from the same "cmprefs" preferences file that parseUserScore writes to.
 */
package com.obrarel.android.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.obrarel.android.R;
import com.obrarel.android.appwidget.CurrentMatch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
    
    private final static String TAG = "ObraRel";
    
    /**
     * Passed in milliseconds as both the connect timeout and the socket read timeout of every
     * client built in this class.
     */
    private static final int TIMEOUT = 10000;//10 secs
    
    /**
     * Ends in "?", so the caller's data string is appended as a ready-made query string.
     */
    public static final String URI_LOGIN = "http://game-server.example/loginByAPI?";
    public static final String URI_REGISTER = "http://game-server.example/addNewUserByAPI?";
    public static final String URI_MATCH_LIST = "http://game-server.example/getMatchesForSport?sport=cricket";
    public static final String URI_TEAM_LIST = "http://game-server.example/teams.json";
    /**
     * These prefixes end in "=", so callers append a team code or match id to form the full URL
     * they pass to getList.
     */
    public static final String URI_TEAM_DETAILS = "http://game-server.example/getTeamByTeamCode?team=";
    public static final String URI_PLAYER_LIST = "http://game-server.example/getPlayersForTeam?team=";
    public static final String URI_Q_LIST = "http://game-server.example/getQuestionsByMatch?match=";
    public static final String URI_POST_ANSWERS = "http://game-server.example/postAnswers";
    
    /**
     * The match id is appended as given, with no encoding.
     */
    public static final String URI_GET_ANSWERS_BY_MATCH = "http://game-server.example/getAnswersForUserForMatch?match_id=";//GET
    public static final String URI_GET_USER_SCORE = "http://game-server.example/getScoreForUser?match_id=";//GET
    public static final String URI_GET_WINNERS = "http://game-server.example/getWinnersForMatch?match_id=";//GET
    
    public static final String URI_SEND_FEEDBACK = "http://game-server.example/addFeedback?title=";//POST
    public static final String URI_SEND_FRIENDS = "http://game-server.example/addFriends";//POST
    public static final String URI_GET_LEADERBOARD = "http://game-server.example/getLeaderBoard";
    public static final String URI_SEND_FB_ME = "http://game-server.example/addFbID?fb_user_id=";
    public static final String URI_INVITE_FRIENDS = "http://game-server.example/inviteFriends?friend_ids=";
    
    /**
     * Chooses the parser in getList's switch. FLAG_TEAM_LIST and FLAG_GET_WINNERS have no case
     * there, so passing either makes getList fetch the URL and still return -1.
     */
    public static final int FLAG_MATCH_LIST = 1;
    public static final int FLAG_TEAM_LIST = 2;
    public static final int FLAG_PLAYER_LIST = 3;
    public static final int FLAG_Q_LIST = 4; 
    public static final int FLAG_GET_ANSWERS = 5;
    public static final int FLAG_GET_USER_SCORE = 6;//also for leaderboard
    public static final int FLAG_GET_LEADERBOARD = 7;
    public static final int FLAG_GET_WINNERS = 8;
    
    /**
     * The feedback text travels URL-encoded in the title query parameter; the POST has no body.
     * The result is the server's status code as-is, or -1 if building, sending or reading fails,
     * including when the response has no entity.
     */
    public static int sendFeedback(Activity ctx, String feedback) {
        
        int respCode = -1;
        
        try {
        
            HttpParams my_httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(my_httpParams, TIMEOUT);
            HttpConnectionParams.setSoTimeout(my_httpParams, TIMEOUT);
            
            DefaultHttpClient httpClient = new DefaultHttpClient(my_httpParams);
            httpClient.setCredentialsProvider(getCredentials(ctx));
            
            HttpPost method = new HttpPost(URI_SEND_FEEDBACK+Uri.encode(feedback));
            method.setParams(my_httpParams);
            
            HttpResponse response = httpClient.execute(method);
            HttpEntity entity = response.getEntity();
            // The reply body is not needed, so its stream is closed unread.
            entity.getContent().close();
            
            // Any status, 200 or not, is handed back unchanged, so the caller decides what counts
            // as success.
            respCode = response.getStatusLine().getStatusCode();
            
        } catch (Exception e) {
            e.printStackTrace();
        }

        return respCode;
    }
    
    /**
     * The query joins its parameters with "&&". The token and name are URL-encoded, while fbId is
     * appended as a plain decimal number.
     */
    public static int sendFbMe(Context ctx, long fbId, String name, String fbToken) {
        
        int respCode = -1;
        
        try {
        
            HttpParams my_httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(my_httpParams, TIMEOUT);
            HttpConnectionParams.setSoTimeout(my_httpParams, TIMEOUT);
            
            DefaultHttpClient httpClient = new DefaultHttpClient(my_httpParams);
            httpClient.setCredentialsProvider(getCredentials(ctx));
            
            HttpPost method = new HttpPost(URI_SEND_FB_ME + fbId +"&&fb_access_token=" + Uri.encode(fbToken)+"&&name="+Uri.encode(name));
            method.setParams(my_httpParams);
            
            HttpResponse response = httpClient.execute(method);
            HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();
            
            // The body is read in full and thrown away; only the status code matters to callers.
            convertStreamToString(is);
            is.close();
            
            respCode = response.getStatusLine().getStatusCode();
            
        } catch (Exception e) {
            e.printStackTrace();
        }

        return respCode;
    }
    
    /**
     * The caller's XML is sent as the POST body with an application/xml content type. Returns the
     * status code, or -1 on any exception.
     */
    public static int sendFriends(Context ctx, String xml) {
        
        int respCode = -1;
        
        try {
            
            // The entity is built before the client, so a failure here skips the network call and
            // yields -1.
            StringEntity reqEntity = new StringEntity(xml);
            
            HttpParams my_httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(my_httpParams, TIMEOUT);
            HttpConnectionParams.setSoTimeout(my_httpParams, TIMEOUT);
            
            DefaultHttpClient httpClient = new DefaultHttpClient(my_httpParams);
            httpClient.setCredentialsProvider(getCredentials(ctx));
            
            HttpPost method = new HttpPost(URI_SEND_FRIENDS);
            method.addHeader("Content-Type", "application/xml");
            method.setParams(my_httpParams);
            method.setEntity(reqEntity);
            
            HttpResponse response = httpClient.execute(method);
            HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();
            
            convertStreamToString(is);
            is.close();
            
            respCode = response.getStatusLine().getStatusCode();
            
        } catch (Exception e) {
            e.printStackTrace();
        }

        return respCode;
    }
    
    /**
     * ids are appended to the query without encoding, so the caller must pass a string that is
     * already safe to put in a URL.
     */
    public static int sendInvitation(Context ctx, String ids) {
        
        int respCode = -1;
        
        try {
        
            HttpParams my_httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(my_httpParams, TIMEOUT);
            HttpConnectionParams.setSoTimeout(my_httpParams, TIMEOUT);
            
            DefaultHttpClient httpClient = new DefaultHttpClient(my_httpParams);
            httpClient.setCredentialsProvider(getCredentials(ctx));
            
            HttpPost method = new HttpPost(URI_INVITE_FRIENDS+ids);
            method.setParams(my_httpParams);
            
            HttpResponse response = httpClient.execute(method);
            HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();
            
            convertStreamToString(is);
            is.close();
            
            respCode = response.getStatusLine().getStatusCode();
            
        } catch (Exception e) {
            e.printStackTrace();
        }

        return respCode;
    }
    
    /**
     * Same flow as sendFriends, aimed at the answers endpoint: XML body, body read and discarded,
     * status code returned, -1 on any exception.
     */
    public static int sendAnswers(Context ctx, String xml) {
        
        int respCode = -1;
        
        try {
            
            StringEntity reqEntity = new StringEntity(xml);
            
            HttpParams my_httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(my_httpParams, TIMEOUT);
            HttpConnectionParams.setSoTimeout(my_httpParams, TIMEOUT);
            
            DefaultHttpClient httpClient = new DefaultHttpClient(my_httpParams);
            httpClient.setCredentialsProvider(getCredentials(ctx));
            
            HttpPost method = new HttpPost(URI_POST_ANSWERS);
            method.addHeader("Content-Type", "application/xml");
            method.setParams(my_httpParams);
            method.setEntity(reqEntity);
            
            HttpResponse response = httpClient.execute(method);
            HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();
            
            convertStreamToString(is);
            is.close();

            respCode = response.getStatusLine().getStatusCode();
            
        } catch (Exception e) {
            e.printStackTrace();
        }

        return respCode;
    }

    /**
     * url must be complete, for example URI_Q_LIST followed by a match id. Returns the chosen
     * parser's 1 or -1; returns -1 for a non-200 status, an unknown flag, or any exception.
     */
    public static int getList(Context ctx, int which, String url) {

        int respCode = -1;
        
        try {
            
            HttpParams my_httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(my_httpParams, TIMEOUT);
            HttpConnectionParams.setSoTimeout(my_httpParams, TIMEOUT);
            
            DefaultHttpClient httpClient = new DefaultHttpClient(my_httpParams);
            httpClient.setCredentialsProvider(getCredentials(ctx));
    
            HttpGet method = new HttpGet(url);
            
            HttpResponse response = httpClient.execute(method);
            HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();

            int respCd = response.getStatusLine().getStatusCode();
            // Stops before parsing, so an error page never reaches the parsers and nothing is
            // written to storage.
            if (respCd != 200) { is.close(); return -1; }
            
            // The body is read fully into memory before the stream is closed and parsing starts.
            String jsonResponse = convertStreamToString(is);
            
            is.close();
            
            switch(which) {
                
                case FLAG_MATCH_LIST:
                    respCode = parseMatchList(ctx, jsonResponse);
                break;
                
                case FLAG_PLAYER_LIST:
                    respCode = parsePlayerList(ctx, jsonResponse);
                break;
               
                case FLAG_Q_LIST:
                    respCode = parseQList(ctx, jsonResponse);
                break;
                
                case FLAG_GET_ANSWERS:
                    respCode = parseAnswerList(ctx, jsonResponse);
                break;
                
                case FLAG_GET_USER_SCORE:
                // Both flags share one parser, so a leaderboard fetch through getList also
                // overwrites the saved total and match_total.
                case FLAG_GET_LEADERBOARD:
                    respCode = parseUserScore(ctx, jsonResponse);
                break;
                
                default:
            }
            
        }catch (Exception e) {
            e.printStackTrace();
        }
        
       return respCode;
    }
    
    /**
     * Fills the shared CurrentMatch instance in place rather than a new object. Returns null on a
     * non-200 status or any exception. Fields set before a failure stay on the shared instance,
     * though the caller gets null.
     */
    public static CurrentMatch getCurrentMatchInfo(Context ctx) {
        
        CurrentMatch cm = CurrentMatch.getInstance();
        
        try {
            
            HttpParams my_httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(my_httpParams, TIMEOUT);
            HttpConnectionParams.setSoTimeout(my_httpParams, TIMEOUT);
            
            // Unlike most calls here, this client has no credentials provider, so it sends no
            // login.
            DefaultHttpClient httpClient = new DefaultHttpClient(my_httpParams);
    
            HttpGet method = new HttpGet("http://game-server.example/getCurrentMatchInfo");
            
            HttpResponse response = httpClient.execute(method);
            HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();
            
            int respCode = response.getStatusLine().getStatusCode();
            if (respCode != 200) { is.close(); return null; }
            
            String jsonResponse = convertStreamToString(is);
            
            is.close();
            
            // Expects a top-level object with a "match" object inside it. Any missing key below
            // makes getString or getLong throw, which lands in the catch and returns null.
            JSONObject jo = new JSONObject(jsonResponse).getJSONObject("match");
            
            cm.setEnded(jo.getString("ended"));
            cm.setEnded_at(jo.getString("ended_at"));
            cm.setId(jo.getLong("id"));
            cm.setMatch_result(jo.getString("match_result"));
            cm.setSport_id(jo.getString("sport_id"));
            cm.setStarts_at(jo.getString("starts_at"));
            
            cm.setTeam1code(jo.getString("team1code"));
            // Each flag image is downloaded inside this call, so this one request can make up to
            // three network fetches.
            cm.setTeam1flag(getBitmap(ctx, jo.getString("team1flag")));
            cm.setTeam1name(jo.getString("team1name"));
            cm.setTeam1overs(jo.getString("team1overs"));
            cm.setTeam1runs(jo.getString("team1runs"));
            cm.setTeam1wickets(jo.getString("team1wickets"));
            
            cm.setTeam2code(jo.getString("team2code"));
            cm.setTeam2flag(getBitmap(ctx, jo.getString("team2flag")));
            cm.setTeam2name(jo.getString("team2name"));
            cm.setTeam2overs(jo.getString("team2overs"));
            cm.setTeam2runs(jo.getString("team2runs"));
            cm.setTeam2wickets(jo.getString("team2wickets"));

            cm.setUpdated_at(jo.getString("updated_at"));
            cm.setCreated_at(jo.getString("created_at"));
        }catch (Exception e) {
           e.printStackTrace();
           cm = null;
        }
        
       return cm;
    }
    
    /**
     * A blank url gives the app's icon resource instead of a download. Otherwise the image is
     * fetched over a plain URL stream, outside the timeout params and credentials used elsewhere.
     * Returns null when the download fails or the bytes do not decode to an image.
     */
    private static Bitmap getBitmap(Context ctx, String url) {
        
        Bitmap b = null;
        
        if(Utils.isBlank(url)) {
            
            b = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon);
        } else {
            
            try {
               InputStream is = new URL(url).openStream();
               b = BitmapFactory.decodeStream(is);
               is.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        
        return b;
    }
    
    /**
     * Each entry is formatted as "name - (total)"; for example, name "player1" with total 42
     * becomes "player1 - (42)". Returns an empty list on a non-200 status.
     */
    public static List<String> getLeaderBoard(Context ctx) {
        
        List<String> result = new ArrayList<String>();
        
        try {
            
            HttpParams my_httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(my_httpParams, TIMEOUT);
            HttpConnectionParams.setSoTimeout(my_httpParams, TIMEOUT);
            
            DefaultHttpClient httpClient = new DefaultHttpClient(my_httpParams);
            httpClient.setCredentialsProvider(getCredentials(ctx));
            
            HttpGet method = new HttpGet(URI_GET_LEADERBOARD);
            
            HttpResponse response = httpClient.execute(method);
            HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();
            
            // Gives back the list still empty rather than null, so callers can iterate without a
            // null check.
            if (response.getStatusLine().getStatusCode() != 200) { is.close(); return result; }
            
            String jsonResponse = convertStreamToString(is);
            is.close();
            
            JSONArray root = new JSONArray(jsonResponse);
            
            JSONObject leader = null;
            // Entries are added one at a time, so a JSON error partway through returns the ones
            // already added.
            for(int i = 0; i < root.length(); i++) {
                
                leader = root.getJSONObject(i);
                result.add(leader.getString("name")+" - ("+leader.getInt("total")+")");
            }
                 
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return result;
    }
    
    /**
     * Returns winners in server order, or an empty list on a non-200 status, an IO error, or a
     * JSON error before the first entry.
     */
    public static List<Winner> getWinners(Context ctx, String matchId) {
        
        List<Winner> result = new ArrayList<Winner>();
        
        try {
            
            HttpParams my_httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(my_httpParams, TIMEOUT);
            HttpConnectionParams.setSoTimeout(my_httpParams, TIMEOUT);
            
            DefaultHttpClient httpClient = new DefaultHttpClient(my_httpParams);
            httpClient.setCredentialsProvider(getCredentials(ctx));
            
            HttpGet method = new HttpGet(URI_GET_WINNERS + matchId);
            
            HttpResponse response = httpClient.execute(method);
            HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();
            
            int respCode = response.getStatusLine().getStatusCode();
            if (respCode != 200) { is.close(); return result; }
            
            String jsonResponse = convertStreamToString(is);
            is.close();
            
            JSONArray root = new JSONArray(jsonResponse);
            
            JSONObject winner = null;
            for(int i = 0; i < root.length(); i++) {
                
                winner = root.getJSONObject(i);
                
                String name = winner.getString("name");
                // the rest of the list is not final yet
                if(name != null && name.equalsIgnoreCase("inprogress")) break;
                
                result.add(new Winner(winner.getString("medal"), name, winner.getInt("points")));
            }
                 
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return result;
    }
    
    /**
     * Expects an object with integer "total" and "match_total". Both are saved under the same keys
     * in "cmprefs", the file getCredentials reads. Returns 1 once they are stored, or -1 if either
     * key is missing or not a number.
     */
    private static int parseUserScore(Context ctx, String httpRespJson) {
        
        int result = -1;
        
        try {
            
            JSONObject root = new JSONObject(httpRespJson);
            
            int total = root.getInt("total");
            int matchTotal = root.getInt("match_total"); 
            
            SharedPreferences prefs = ctx.getSharedPreferences("cmprefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = prefs.edit();
            ed.putInt("total", total);
            ed.putInt("match_total", matchTotal);
            // commit writes synchronously, so the values are saved before this method returns 1.
            ed.commit();
            
            result = 1;
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return result;
    }
    
    /**
     * Expects an array of {"player": {...}} wrappers. Every element is parsed before anything is
     * stored, so one bad element leaves the table untouched and returns -1.
     */
    private static int parsePlayerList(Context ctx, String httpRespJson) {
        
        List<Player> result = new ArrayList<Player>();
        
        try {
            
            JSONArray root = new JSONArray(httpRespJson);
            
            JSONObject playerOb = null;
            for(int i = 0; i < root.length(); i++) {
                
                playerOb = root.getJSONObject(i).getJSONObject("player");
                
                result.add(new Player(playerOb.getString("name"), playerOb.getString("created_at"),
                        playerOb.getString("player_code"), playerOb.getString("updated_at"),
                        playerOb.getInt("team_id"), playerOb.getInt("id")));
            }
            
            // The database is opened only after parsing has succeeded, and it is closed straight
            // after the batch insert.
            DBAdapter dba = new DBAdapter(ctx);
            dba.insertPlayers(result);
            dba.closeDB();
            
            return 1;
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return -1;
    }
    
    /**
     * Expects an array of {"match": {...}} wrappers. starts_at and ended_at become milliseconds
     * through Utils.getMillis, while the id stays a string.
     */
    private static int parseMatchList(Context ctx, String httpRespJson) {
        
        List<Match> result = new ArrayList<Match>();
        
        try {
            
            JSONArray root = new JSONArray(httpRespJson);
            
            JSONObject matchOb = null;
            JSONObject match = null;
            for(int i = 0; i < root.length(); i++) {
                
                matchOb = root.getJSONObject(i);
                match = matchOb.getJSONObject("match");
               
                String name1 = match.getString("team1name");
                String name2 = match.getString("team2name");
                
                // The argument order follows Match's constructor, not the JSON key order. Changing
                // either one means checking the other position by position.
                result.add(new Match(match.getString("team2runs"),  match.getString("created_at"), 
                        match.getString("team2code"), match.getString("team1wickets"),
                        Utils.getMillis(match.getString("ended_at")),  match.getString("updated_at"),
                        match.getString("team2wickets"), Utils.getMillis(match.getString("starts_at")),
                        match.getString("team1runs"), match.getString("match_result"),
                        match.getString("sport_id"),  match.getString("team1code"), 
                        match.getString("id"), name1, name2));
            }
            
            // As with players, the matches are stored in one batch and only when the whole array
            // parsed.
            DBAdapter dba = new DBAdapter(ctx);
            dba.insertMatches(result);
            dba.closeDB();
            
            return 1;
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return -1;
    }
    
    /**
     * Expects an array of {"question": {...}} wrappers. Every field, numeric ones included, is
     * read with getString and passed to Question as text.
     */
    private static int parseQList(Context ctx, String httpRespJson) {
        
        List<Question> result = new ArrayList<Question>();
        
        try {
            
            JSONArray root = new JSONArray(httpRespJson);
            
            JSONObject qOb = null;
            JSONObject q = null;
            for(int i = 0; i < root.length(); i++) {
                
                qOb = root.getJSONObject(i);
                q = qOb.getJSONObject("question");
                result.add(new Question(q.getString("a_range_low"),q.getString("created_at"),
                        q.getString("title"), q.getString("template_id"), q.getString("code"),
                        q.getString("updated_at"), q.getString("res_player_code"), q.getString("match_id"),
                        q.getString("answer_by"), q.getString("a_range_high"), q.getString("res_team_code"), 
                        q.getString("res_int"), q.getString("id"), q.getString("a_type"), q.getString("res_tf"),
                        q.getString("res_float"), q.getString("q_type")));
            }
            
            // The questions are inserted in one batch after a full successful parse.
            DBAdapter dba = new DBAdapter(ctx);
            dba.insertQuestions(result);
            dba.closeDB();
            
            return 1;
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return -1;
    }
    
    /**
     * Unlike the other parsers, this one inserts each answer as soon as it is parsed. A JSON error
     * partway through therefore leaves the earlier answers stored, yet still returns -1.
     */
    private static int parseAnswerList(Context ctx, String httpRespJson) {
        
        // Opened before the loop because inserts happen inside it; both the error path and the
        // success path close it.
        DBAdapter dba = new DBAdapter(ctx);

        try {
            
            JSONArray root = new JSONArray(httpRespJson);
            
            JSONObject aOb = null;
            JSONObject a = null;
            for(int i = 0; i < root.length(); i++) {
                
                aOb = root.getJSONObject(i);
                a = aOb.getJSONObject("answer");
                
                // The keys written here are the column names handed to insertAnswers. id, user_id
                // and question_id are stored as integers; the other fields are stored as strings.
                ContentValues obj = new ContentValues();
                obj.put("id", a.getInt("id"));
                obj.put("user_id", a.getInt("user_id"));
                obj.put("question_id", a.getInt("question_id"));
                obj.put("a_team_code", a.getString("a_team_code"));
                obj.put("a_player_code", a.getString("a_player_code"));
                obj.put("a_int", a.getString("a_int"));
                obj.put("a_float", a.getString("a_float"));
                obj.put("a_tf", a.getString("a_tf"));
                obj.put("created_at", a.getString("created_at"));
                obj.put("updated_at", a.getString("updated_at"));
                obj.put("match_id", a.getString("match_id"));
                
                dba.insertAnswers(obj);
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
            dba.closeDB();
            return -1;
        }
        
        dba.closeDB();
        
        return 1;
    }
    
    /**
     * data is appended raw after "?". Returns the raw reply body whatever the status code, so the
     * caller must read success or failure from the text. Returns null on any exception.
     */
    public static String register(Context ctx, String data) {
        
        String result = null;
        
        try {
            
            HttpParams my_httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(my_httpParams, TIMEOUT);
            HttpConnectionParams.setSoTimeout(my_httpParams, TIMEOUT);
            
            DefaultHttpClient httpClient = new DefaultHttpClient(my_httpParams);
            // Before any login has been saved, getCredentials supplies its fallback account, so
            // registration goes out with those credentials.
            httpClient.setCredentialsProvider(getCredentials(ctx));
    
            HttpPost method = new HttpPost(URI_REGISTER + data);
            method.setParams(my_httpParams);
            
            HttpResponse response = httpClient.execute(method);
            HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();
            
            result = convertStreamToString(is);
            is.close();
         
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        
       return result;
    }
    
    /**
     * Sends no credentials provider at all. Like register, it returns the raw body, or null on any
     * exception.
     */
    public static String login(Context ctx, String data) {
        
        String result = null;
        
        try {
            
            HttpParams my_httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(my_httpParams, TIMEOUT);
            HttpConnectionParams.setSoTimeout(my_httpParams, TIMEOUT);
            
            DefaultHttpClient httpClient = new DefaultHttpClient(my_httpParams);
    
            HttpPost method = new HttpPost(URI_LOGIN + data);
            method.setParams(my_httpParams);
            
            HttpResponse response = httpClient.execute(method);
            HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();
            
            result = convertStreamToString(is);
            is.close();
            
            response.getStatusLine().getStatusCode();
            
         
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        
       return result;
    }
    
    /**
     * Builds a provider holding one username and password pair, registered for each listed host on
     * any port. The password stored in prefs is kept encrypted, and Codec.decrypt recovers it
     * using the username as its first argument.
     */
    public static CredentialsProvider getCredentials(Context ctx) {
        String user = null;
        String password = null;
        
        SharedPreferences myprefs = ctx.getSharedPreferences("cmprefs", Context.MODE_PRIVATE);
        
        String username = myprefs.getString("username", null);
        String password_enc = myprefs.getString("password", null);
        
        // The fallback account is used only when neither key is saved. If just one is present,
        // this branch still runs, with the other value null.
        if(username != null || password_enc != null) {
            
            user = username;
            try {
                password = Codec.decrypt(username, password_enc);
            } catch (Exception e) {
                // A failed decryption is logged, and password stays null in the credentials built
                // below.
                e.printStackTrace();
            }
        }else {
            
            // default account used before the user has logged in
            user = "admin";
            password = "PASSWORD_PLACEHOLDER";
        }
        
        Credentials loginCredentials = new UsernamePasswordCredentials(user, password);
        CredentialsProvider credsProvider = new BasicCredentialsProvider();
        
        // Offered to the game's own servers alone, not to any other host that asks, such as a
        // redirect target.
        for (String host : new String[] { "game-server.example", "quizserver.example", "cricket-scores.example" }) {
            AuthScope authScope = new AuthScope(host, AuthScope.ANY_PORT);
            credsProvider.setCredentials(authScope, loginCredentials);
        }

        return credsProvider;
    }
    
    /**
     * Reads the stream as UTF-8, one line at a time, and ends every line with "\n". For example,
     * the body "a\r\nb" becomes "a\nb\n". It does not close the stream; every caller closes it
     * after this returns.
     */
    private static String convertStreamToString(InputStream is) throws IOException {
       
        StringBuilder sb = new StringBuilder();

        try {
            
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            
            String line = null;
            
            while ((line = reader.readLine()) != null) {
                
                sb.append(line + "\n");
            }
            
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }catch (IOException e) {
            // a body cut off mid-way is a failure, not a shorter answer
            e.printStackTrace();
            throw e;
        }
        
        return sb.toString();
    }
}
