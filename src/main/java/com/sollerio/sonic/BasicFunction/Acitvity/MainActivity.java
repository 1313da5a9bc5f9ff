/*
 * Runs start-up and the home screen: it asks the server whether the app may run, checks a stored
 * login token or asks for a login, syncs the unit and button list into the local database,
 * downloads changed images, and draws the current unit's buttons over its background. Network and
 * database work runs on plain threads that post a step code to MainActivityHandler, which closes
 * the loading dialog and passes the code to doStep on the main thread to start the next step.
 * currentStep holds the last step handled and onResume replays it. updateUnitList and
 * updateButtonList carry queued downloads from the check to the download.
 */
package com.sollerio.sonic.BasicFunction.Acitvity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.sollerio.sonic.BasicFunction.Fragment.LoginPage;
import com.sollerio.sonic.BasicFunction.Widget.Connecter;
import com.sollerio.sonic.CustomizeFunction.SonicPMActivity;
import com.sollerio.sonic.Database.DBManager;
import com.sollerio.sonic.Database.Table_Button;
import com.sollerio.sonic.Database.Table_ButtonDao;
import com.sollerio.sonic.Database.Table_Unit;
import com.sollerio.sonic.Database.Table_UnitDao;
import com.sollerio.sonic.GATools.GATools;
import com.sollerio.sonic.R;
import com.sollerio.sonic.StaticMethodPack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both listeners of the login dialog, so each place that opens LoginPage registers this
 * activity and then receives either the entered credentials in OnLoginSent or the cancel in
 * OnLoginCancel.
 */
public class MainActivity extends AppCompatActivity implements LoginPage.OnLoginSentListener, LoginPage.OnLoginCancelListener {

    /**
     * These codes are sent as Message.what by the background runnables and then passed to doStep
     * as the step to run; step 0, the starting value of currentStep, is the allow check and has no
     * constant of its own.
     */
    private static final int MAIN_MESSAGE_APP_ALLOW_OK = 1;
    private static final int MAIN_MESSAGE_APP_ALLOW_FAIL = 2;
    private static final int MAIN_MESSAGE_ACCOUNT_ALLOW_OK = 3;
    private static final int MAIN_MESSAGE_ACCOUNT_ALLOW_FAILED = 4;
    private static final int MAIN_MESSAGE_UPDATE_CHECKED = 5;
    private static final int MAIN_MESSAGE_UPDATE_CHECKED_FAILED = 6;
    private static final int MAIN_MESSAGE_UPDATED = 7;
    private static final int MAIN_MESSAGE_ACCOUNT_LOGIN_FAILED = 9;
    private static final int MAIN_MESSAGE_FORCE_UPDATE = 10;
    /**
     * Set in onCreate; the tel button and onDestroy send their hits through tracker.
     */
    public static  GoogleAnalytics analytics ;
    public static Tracker tracker;
    /**
     * Created during field initialisation, which happens on the main thread, so its messages are
     * handled there; the background runnables reach the UI only through it, except AppUpdate,
     * which uses runOnUiThread.
     */
    private MainActivityHandler handler = new MainActivityHandler(this);

    /**
     * Screen size in pixels, taken once in onCreate; the top icon size and the placement of every
     * unit button are fractions of these.
     */
    private int viewHeight,viewWidth;
    private ProgressDialog progressDialog;
    /**
     * Last step code the handler processed, or 7 when the offline path of step 0 set it directly;
     * onResume runs it again and OnLoginCancel checks it.
     */
    private int currentStep;
    private RelativeLayout mainLayout;
    private ImageView background;
    private RelativeLayout welcomeLayout;
    /**
     * Language code preferred when no unit was saved as current; showUnitView then falls back to
     * tw and finally to the first stored unit.
     */
    private String defaultLang = "en";
    /**
     * Comes from the server's public flag and is cached in preferences for offline starts; when
     * false the app cannot be used without a login.
     */
    private boolean isAppPublic;

    /**
     * Login token, null while signed out; it is read and cleared on background threads as well as
     * on the main thread, and added to the token check and unit list requests when set.
     */
    private String token;
    private String name;
    private String email;
    private SharedPreferences sharedPreferences;

    private ImageView accountBtn;
    private ImageView unitBtn;
    private ImageView updateBtn;

    private PopupMenu unitsMenu;
    /**
     * Units and buttons whose files must be fetched: filled by checkUnitUpdate, read by
     * updateViewItems, and emptied and nulled in step 7; while they are non-empty the update icon
     * shows its pending state.
     */
    private List<Table_Unit> updateUnitList;
    private List<Table_Button> updateButtonList;
    private Table_Unit currentUnit;
    /**
     * Counts timer ticks taken while startflag is set; volatile because the timer thread writes it
     * and onDestroy reads it on the main thread.
     */
    public volatile long usetime = 0;
    private volatile boolean startflag = false;
    private Timer timer;
    private Calendar calendar = Calendar.getInstance();
    private int hour = calendar.get(Calendar.HOUR_OF_DAY);
    private int minute = calendar.get(Calendar.MINUTE);
    /**
     * Prefix of the screen name sent when a tel button is used.
     */
    public String appname = "【範例公司測試版APP】-";
    /**
     * Target of the tick messages that task posts; its handling adds nothing beyond the base
     * Handler.
     */
    private Handler timerHandler = new Handler(){
        @Override
        public  void  handleMessage(Message msg)   {
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on the Timer's own thread, so it only touches the volatile fields and posts a message
     * with what 1 to timerHandler.
     */
    private TimerTask task = new TimerTask() {
        public void run() {
            if (startflag==true){
                usetime += 1;
                Message message = new Message();
                message.what = 1;
                timerHandler.sendMessage(message);
            }
        }
    };

    /**
     * Touch handler shared by every unit button created in showUnitView; the button's Table_Button
     * record comes from the view tag. It returns true for every event so it receives the whole
     * gesture, and it acts on ACTION_UP rather than through a click listener.
     */
    private View.OnTouchListener onButtonClick = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction())
            {
                // Multiplying with a half-transparent white darkens the image while pressed;
                // mutate() keeps the tint off other views that share the same drawable, and
                // ACTION_UP clears it again.
                case MotionEvent.ACTION_DOWN:
                    ((ImageView) v).getDrawable().mutate().setColorFilter(Color.parseColor("#80FFFFFF"), PorterDuff.Mode.MULTIPLY);
                    break;
                case MotionEvent.ACTION_UP:
                    ((ImageView) v).getDrawable().mutate().clearColorFilter();
                    Table_Button data = (Table_Button) v.getTag();
                    // A button that requires login opens the login dialog instead of its action
                    // when nobody is signed in; a successful login then reloads the unit list
                    // rather than running the button's action.
                    if (data.getIsLogin() && token == null) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        // A dialog already tagged "dialog" is removed in the same transaction so
                        // the previous login dialog does not stay under the new one; the new one
                        // is not cancelable and ends through the listeners registered here.
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            ft.remove(prev);
                        }
                        LoginPage dialogFragment = new LoginPage();
                        dialogFragment.setCancelable(false);
                        dialogFragment.setOnLoginSentListener(MainActivity.this);
                        dialogFragment.setOnLoginCancelListener(MainActivity.this);
                        dialogFragment.show(ft, "dialog");
                        return true;
                    }
                    Intent intent = new Intent();
                    if (data.getIsLogin()) {
                        // Login buttons get the token
                        intent.putExtra("token", token);
                    }
                    // The unit's trimmed language and the button name as title go to whichever
                    // screen is started below.
                    intent.putExtra("lang", currentUnit.getLanguage().trim());
                    intent.putExtra("title", data.getName());
                    // A function type other than the four listed does nothing beyond resetting the
                    // tint.
                    switch (data.getFunction_type()){
                        case "url":
                            // Store links open in the store app by package name. The name starts 4
                            // characters after the index of "?id", which skips "?id=", and runs to
                            // the end, so content ending in "?id=a.b" gives "a.b". When no
                            // activity handles the market URI, a toast is shown instead.
                            if(data.getFunction_content().contains("https://play.google.com")&& data.getFunction_content().contains("?id")  ){
                                String packageName = data.getFunction_content().substring( data.getFunction_content().indexOf("?id")+4,data.getFunction_content().length());
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(getApplicationContext(), R.string.Message_video_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                            else{
                                // Any other URL opens in WebActivity with the extras gathered
                                // above.
                                intent.putExtra("url", data.getFunction_content());
                                intent.setClass(MainActivity.this, WebActivity.class);
                                startActivity(intent);
                            }
                            break;
                        case "archive":
                            // Archive buttons pass their id; the token is added here for buttons
                            // that do not require login, so ArchiveActivity receives it whenever
                            // someone is signed in.
                            intent.putExtra("button_id", data.getButton_id());
                            if (!data.getIsLogin() && token != null) {
                                intent.putExtra("token", token);
                            }
                            intent.setClass(MainActivity.this, ArchiveActivity.class);
                            startActivity(intent);
                            break;
                        case "tel":
                            // A screen-view hit is sent before the dialer opens; ACTION_DIAL only
                            // fills in the number, and the user still places the call.
                            tracker.setScreenName(appname+"撥打電話專線");
                            tracker.send(new HitBuilders.ScreenViewBuilder().build());
                                intent.setAction(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + data.getFunction_content()));
                                startActivity(intent);
                            break;
                        case "sonic_product":
                            intent.setClass(MainActivity.this, SonicPMActivity.class);
                            startActivity(intent);
                            break;
                    }

                    break;
            }
            return true;
        }
    };

    /**
     * Manual update: setting isFirstInApp to true makes askForUpdate start any download without
     * asking; commit() writes the flag before the check thread starts under a loading dialog.
     */
    private View.OnTouchListener OnUpdateClick = new View.OnTouchListener() {
        @Override
        @SuppressLint("ApplySharedPref")
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    ((ImageView) v).getDrawable().mutate().setColorFilter(Color.parseColor("#80FFFFFF"), PorterDuff.Mode.MULTIPLY);
                    break;
                case MotionEvent.ACTION_UP:
                    ((ImageView) v).getDrawable().mutate().clearColorFilter();
                    showLoading(getString(R.string.Message_Updated_Checking));
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("isFirstInApp", true);
                    editor.commit();
                    new Thread(checkUnitUpdate).start();
                    break;
            }
            return true;
        }
    };

    /**
     * Account icon: signed out, it opens the login dialog; signed in, it shows the stored name and
     * email with a logout choice.
     */
    private View.OnTouchListener OnAccountClick = new View.OnTouchListener() {
        @Override
        @SuppressLint("ApplySharedPref")
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    ((ImageView) v).getDrawable().mutate().setColorFilter(Color.parseColor("#80FFFFFF"), PorterDuff.Mode.MULTIPLY);
                    break;
                case MotionEvent.ACTION_UP:
                    ((ImageView) v).getDrawable().mutate().clearColorFilter();
                    if (token == null) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            ft.remove(prev);
                        }
                        LoginPage dialogFragment = new LoginPage();
                        dialogFragment.setCancelable(false);
                        dialogFragment.setOnLoginSentListener(MainActivity.this);
                        dialogFragment.setOnLoginCancelListener(MainActivity.this);
                        dialogFragment.show(ft, "dialog");
                    } else {
                        String message = name + "\n" + email;
                        AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                                .setMessage(message)
                                .setNegativeButton(R.string.cancel, null)
                                .setPositiveButton(R.string.Text_Account_Logout, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Logout clears the token and the stored identity and sets
                                        // isFirstInApp, then reloads the guest unit list, whose
                                        // downloads start without asking.
                                        token = null;
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putBoolean("isFirstInApp", true);
                                        editor.remove("Token");
                                        editor.remove("Name");
                                        editor.remove("EMail");
                                        editor.commit();
                                        showLoading(getString(R.string.Message_Updated_Checking));
                                        new Thread(checkUnitUpdate).start();
                                    }
                                })
                                .show();
                        // The message view exists only after show(), so centring it has to follow
                        // the show call; the null check covers a layout without it.
                        TextView message_text = dialog.findViewById(android.R.id.message);
                        if (message_text != null) message_text.setGravity(Gravity.CENTER);
                    }
                    break;
            }
            return true;
        }
    };

    private View.OnTouchListener OnUnitClick = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    ((ImageView) v).getDrawable().mutate().setColorFilter(Color.parseColor("#80FFFFFF"), PorterDuff.Mode.MULTIPLY);
                    break;
                case MotionEvent.ACTION_UP:
                    ((ImageView) v).getDrawable().mutate().clearColorFilter();
                    // Shows the unit list that doStep or askForUpdate built from the stored units.
                    unitsMenu.show();
                    break;
            }
            return true;
        }
    };

    /**
     * Each menu item's id is the unit's id cast to int, so it is widened back to a long to load
     * that unit.
     */
    private PopupMenu.OnMenuItemClickListener OnUnitItemClick = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            showUnitView((long)item.getItemId());
            return false;
        }
    };

    /**
     * Step 0, on a background thread. It reports step 2 when the response is missing or unparsable
     * (a missing key also throws), when app_allowable is "false", or when unit_allowable is
     * "false" for a public app. An updated value of "2" shows the version update dialog and sends
     * no step; otherwise the public flag is cached for offline starts and step 1 follows.
     */
    private Runnable checkAllowAndUnitAndPublic = new Runnable() {
        @Override
        public void run() {
            Connecter conn = Connecter.getInstance();
            String result = conn.getJSONContent("company/info/?version=2.0&device=android");
            if (result == null) {
                handler.obtainMessage(MAIN_MESSAGE_APP_ALLOW_FAIL).sendToTarget();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    isAppPublic = jsonObject.getString("public").equals("true");
                    if(jsonObject.getString("app_allowable").equals("false") || (jsonObject.getString("unit_allowable").equals("false") && isAppPublic)) {
                        handler.obtainMessage(MAIN_MESSAGE_APP_ALLOW_FAIL).sendToTarget();
                    } else {
                        if(jsonObject.has("updated") && jsonObject.getString("updated").equals("2")){
                            AppUpdate();
                        }else{
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("isAppPublic", isAppPublic);
                            editor.apply();
                            handler.obtainMessage(MAIN_MESSAGE_APP_ALLOW_OK).sendToTarget();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.obtainMessage(MAIN_MESSAGE_APP_ALLOW_FAIL).sendToTarget();
                }
            }
        }
    };

    /**
     * Checks a stored token. Any outcome other than token_allow true, including no response or bad
     * JSON, forgets the token and the stored identity and sends step 4, which opens the login
     * dialog.
     */
    private Runnable checkAccountAllowable = new Runnable() {
        @Override
        public void run() {
            Connecter conn = Connecter.getInstance();
            String result = conn.getJSONContent("token/check?token=" + token);
            if (result == null) {
                token = null;
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.remove("Token");
                editor.remove("Name");
                editor.remove("EMail");
                editor.apply();
                handler.obtainMessage(MAIN_MESSAGE_ACCOUNT_ALLOW_FAILED).sendToTarget();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getBoolean("token_allow")){
                        handler.obtainMessage(MAIN_MESSAGE_ACCOUNT_ALLOW_OK).sendToTarget();
                    } else {
                        token = null;
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.remove("Token");
                        editor.remove("Name");
                        editor.remove("EMail");
                        editor.apply();
                        handler.obtainMessage(MAIN_MESSAGE_ACCOUNT_ALLOW_FAILED).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    token = null;
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.remove("Token");
                    editor.remove("Name");
                    editor.remove("EMail");
                    editor.apply();
                    handler.obtainMessage(MAIN_MESSAGE_ACCOUNT_ALLOW_FAILED).sendToTarget();
                }
            }
        }
    };

    /**
     * Update check on a background thread. It syncs the server's unit list into the database by
     * mark and sweep: every stored unit and button is marked dead, each one in the response is
     * inserted or marked alive, and the dead ones are deleted at the end. Units with any file to
     * fetch and buttons whose image or position changed are queued for updateViewItems, and step 5
     * or 6 reports the result.
     */
    private Runnable checkUnitUpdate = new Runnable() {
        @Override
        public void run() {
            String resultJSON;
            // Pads and phones use different endpoints, and the token is added as a query parameter
            // when signed in.
            if (StaticMethodPack.isNetworkConnecting(getApplicationContext())) {
                Connecter conn = Connecter.getInstance();
                if(token == null) {
                    if (StaticMethodPack.isPad(getApplicationContext())) {
                        resultJSON = conn.getJSONContent("group/pad_android/info");
                    } else {
                        resultJSON = conn.getJSONContent("group/phone/info");
                    }
                } else {
                    if (StaticMethodPack.isPad(getApplicationContext())) {
                        resultJSON = conn.getJSONContent("group/pad_android/info?token=" + token);
                    } else {
                        resultJSON = conn.getJSONContent("group/phone/info?token=" + token);
                    }
                }
            } else {
                // Offline, the last guest response saved below is parsed instead, whatever the
                // token; when none was saved, step 6 follows.
                resultJSON = sharedPreferences.getString("LastNoSignInContent", null);
            }
            if (resultJSON == null) {
                handler.obtainMessage(MAIN_MESSAGE_UPDATE_CHECKED_FAILED).sendToTarget();
            } else {
                // Fresh queues each run; step 7 empties and nulls them once the result has been
                // handled.
                updateUnitList = new ArrayList<>();
                updateButtonList = new ArrayList<>();
                try {
                    JSONArray resultArray = new JSONArray(resultJSON);
                    Table_UnitDao unitDao = DBManager.getInstance(getApplicationContext()).getUnitDao();
                    Table_ButtonDao buttonDao = DBManager.getInstance(getApplicationContext()).getButtonDao();
                    // Marking everything dead first means a unit or button missing from this
                    // response is still dead at the end and gets deleted.
                    List<Table_Unit> units = unitDao.loadAll();
                    for (Table_Unit tu : units){
                        tu.setIsAlive(false);
                    }
                    unitDao.updateInTx(units);
                    List<Table_Button> buttons = buttonDao.loadAll();
                    for (Table_Button tb : buttons) {
                        tb.setIsAlive(false);
                    }
                    buttonDao.updateInTx(buttons);
                    for (int i = 0; i < resultArray.length(); i++) {
                        JSONObject jsonObject= resultArray.getJSONObject(i);
                        JSONObject objectApp = jsonObject.getJSONObject("app");
                        Log.e("jsonObject", "" + jsonObject);

                        // A unit new to the database is inserted with only its id first, so the
                        // update() call below has a row to write the fields into; buttons follow
                        // the same pattern.
                        Long unit_id = (long)jsonObject.getInt("id");
                        Table_Unit unit = unitDao.load(unit_id);
                        if (unit == null){
                            unit = new Table_Unit();
                            unit.setId(unit_id);
                            unit.setIsAlive(true);
                            unitDao.insert(unit);
                        }else{
                            unit.setIsAlive(true);
                        }

                        if (jsonObject.has("name"))
                            unit.setName(jsonObject.getString("name"));

                        if (jsonObject.has("lang_name"))
                            unit.setLanguage(jsonObject.getString("lang_name"));

                        // The three localized names feed the menu titles in showUnitView; only
                        // keys present are copied, so stored values otherwise remain.
                        if (jsonObject.has("tw_name"))
                            unit.setTw_name(jsonObject.getString("tw_name"));
                        if (jsonObject.has("jp_name"))
                            unit.setJp_name(jsonObject.getString("jp_name"));
                        if (jsonObject.has("en_name"))
                            unit.setEn_name(jsonObject.getString("en_name"));

                        // app_updated_at and public are required: a missing key throws
                        // JSONException and the whole check ends with step 6.
                        unit.setUpdate_at(objectApp.getString("app_updated_at"));

                        unit.setIsPublic(jsonObject.getInt("public") == 1);

                        // Each file URL is compared with the stored one, and a new or changed URL
                        // is saved with its need-download flag set. Flags are cleared only after a
                        // successful download, so a file that failed earlier is queued again below
                        // even when its URL is unchanged.
                        if ((unit.getBackground_url() == null) || (unit.getBackground_url() != null && !unit.getBackground_url().equals(objectApp.getString("app_file_url")))) {
                            unit.setBackground_url(objectApp.getString("app_file_url"));
                            unit.setBackground_need_download(true);
                        }
                        if ((unit.getTool_update_file_url() == null) || (unit.getTool_update_file_url() != null && !unit.getTool_update_file_url().equals(objectApp.getString("tool_update_file_url")))) {
                            unit.setTool_update_file_url(objectApp.getString("tool_update_file_url"));
                            unit.setTool_update_file_need_download(true);
                        }
                        if ((unit.getTool_update_active_file_url() == null) || (unit.getTool_update_active_file_url() != null && !unit.getTool_update_active_file_url().equals(objectApp.getString("tool_update_active_file_url")))) {
                            unit.setTool_update_active_file_url(objectApp.getString("tool_update_active_file_url"));
                            unit.setTool_update_active_need_download(true);
                        }
                        if ((unit.getTool_member_file_url() == null) || (unit.getTool_member_file_url() != null && !unit.getTool_member_file_url().equals(objectApp.getString("tool_member_file_url")))) {
                            unit.setTool_member_file_url(objectApp.getString("tool_member_file_url"));
                            unit.setTool_member_file_need_download(true);
                        }
                        if ((unit.getTool_member_logout_file_url() == null) || (unit.getTool_member_logout_file_url() != null && !unit.getTool_member_logout_file_url().equals(objectApp.getString("tool_member_logout_file_url")))) {
                            unit.setTool_member_logout_file_url(objectApp.getString("tool_member_logout_file_url"));
                            unit.setTool_member_logout_file_need_download(true);
                        }
                        if ((unit.getTool_group_file_url() == null) || (unit.getTool_group_file_url() != null && !unit.getTool_group_file_url().equals(objectApp.getString("tool_group_file_url")))) {
                            unit.setTool_group_file_url(objectApp.getString("tool_group_file_url"));
                            unit.setTool_group_file_need_download(true);
                        }
                        // The unit is queued when any of its six flags is set.
                        if (unit.getBackground_need_download() || unit.getTool_update_file_need_download() || unit.getTool_update_active_need_download() || unit.getTool_member_file_need_download() || unit.getTool_member_logout_file_need_download() || unit.getTool_group_file_need_download()){
                            updateUnitList.add(unit);
                        }
                        unitDao.update(unit);

                        // Buttons are optional per unit; each is moved to this unit and revived
                        // the same way units are.
                        if(objectApp.has("button")) {
                            // get items
                            JSONArray buttonsArray = objectApp.getJSONArray("button");
                            for (int j = 0; j < buttonsArray.length(); j++) {
                                JSONObject buttonObject = buttonsArray.getJSONObject(j);
                                Long button_id = (long)buttonObject.getInt("button_id");
                                Table_Button button = buttonDao.load(button_id);

                                if (button == null){
                                    button = new Table_Button();
                                    button.setButton_id(button_id);
                                    button.setIsAlive(true);
                                    buttonDao.insert(button);
                                }else{
                                    button.setIsAlive(true);
                                }

                                button.setUnit_id(unit_id);

                                if (buttonObject.has("name"))
                                    button.setName(buttonObject.getString("name"));

                                // When both keys are present, tw_name overwrites name because it
                                // is read second.
                                if (buttonObject.has("tw_name"))
                                    button.setName(buttonObject.getString("tw_name"));

                                button.setUpdated_at(buttonObject.getString("button_updated_at"));
                                button.setFunction_type(buttonObject.getString("button_function_type"));
                                button.setFunction_content(buttonObject.getString("button_function_content"));
                                // Corners are fractions of the screen: left values below 0 become
                                // 0 and right values above 1 become 1, so left_x -0.05 becomes 0
                                // and right_y 1.2 becomes 1; no other bounds are applied.
                                button.setLeft_x(buttonObject.getDouble("position_left_x")<0? 0:buttonObject.getDouble("position_left_x"));
                                button.setLeft_y(buttonObject.getDouble("position_left_y")<0? 0:buttonObject.getDouble("position_left_y"));
                                button.setRight_x(buttonObject.getDouble("position_right_x")>1 ? 1: buttonObject.getDouble("position_right_x"));
                                button.setRight_y((buttonObject.getDouble("position_right_y")>1)? 1 : buttonObject.getDouble("position_right_y"));
                                // isLogin puts the button behind a sign-in in onButtonClick;
                                // isVisible filters the buttons that showUnitView draws.
                                button.setIsLogin(buttonObject.getInt("isLogin") == 1 );
                                button.setIsVisible(buttonObject.getInt("isVisible") == 1);
                                // A new or changed image URL marks the image for download.
                                if (button.getThumbnail_url() == null || !button.getThumbnail_url().equals(buttonObject.getString("button_file_url"))) {
                                    button.setThumbnail_url(buttonObject.getString("button_file_url"));
                                    button.setNeed_download(true);
                                }
                                buttonDao.update(button);
                                // A button is queued when its image must be fetched or, as
                                // checkPosition finds, any corner differs from the position last
                                // drawn; updateViewItems copies the new corners only after its
                                // image download succeeds.
                                if (button.getNeed_download() || checkPosition(button)) {
                                    updateButtonList.add(button);
                                }
                            }
                        }
                    }
                    List<Table_Unit> deadUnits = unitDao.queryBuilder().where(Table_UnitDao.Properties.IsAlive.eq(false)).list();
                    unitDao.deleteInTx(deadUnits);
                    List<Table_Button> deadButtons = buttonDao.queryBuilder().where(Table_ButtonDao.Properties.IsAlive.eq(false)).list();
                    buttonDao.deleteInTx(deadButtons);
                    // Only a guest response fetched online is cached, so the offline fallback
                    // above never holds signed-in content.
                    if (token == null && StaticMethodPack.isNetworkConnecting(getApplicationContext())){
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("LastNoSignInContent", resultJSON);
                        editor.apply();
                    }
                    handler.obtainMessage(MAIN_MESSAGE_UPDATE_CHECKED).sendToTarget();
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.obtainMessage(MAIN_MESSAGE_UPDATE_CHECKED_FAILED).sendToTarget();
                } catch (Throwable e) {
                    handler.obtainMessage(MAIN_MESSAGE_UPDATE_CHECKED_FAILED).sendToTarget();
                    throw e;
                }
            }
        }
    };

    /**
     * Download step started by askForUpdate. Each flagged unit file is fetched under the name
     * unit<id>_<kind>, and its path is stored and its flag cleared only when getFile returns a
     * path, so failures stay flagged for the next check. Each queued button image is fetched as
     * unit<unit>_button<id>_resource, for example unit3_button12_resource. isFirstInApp is then
     * set to false and step 7 draws the result.
     */
    private Runnable updateViewItems = new Runnable() {
        @SuppressLint("ApplySharedPref")
        @Override
        public void run() {
            Table_UnitDao unitDao = DBManager.getInstance(getApplicationContext()).getUnitDao();
            Table_ButtonDao buttonDao = DBManager.getInstance(getApplicationContext()).getButtonDao();
            Connecter conn = Connecter.getInstance();
            // The unit record is saved after each successful file, so earlier successes persist
            // even when a later download of the same unit fails.
            for (Table_Unit data : updateUnitList) {
                Long unit_id = data.getId();
                if (data.getBackground_need_download()) {
                    String name = "unit" + unit_id + "_background";
                    String resourcePath = conn.getFile(getApplicationContext(), data.getBackground_url(), name, null);
                    if (resourcePath != null) {
                        data.setBackground_path(resourcePath);
                        data.setBackground_need_download(false);
                        unitDao.update(data);
                    }
                }
                if (data.getTool_update_file_need_download()) {
                    String name = "unit" + unit_id + "_update";
                    String resourcePath = conn.getFile(getApplicationContext(), data.getTool_update_file_url(), name, null);
                    if (resourcePath != null) {
                        data.setTool_update_file_path(resourcePath);
                        data.setTool_update_file_need_download(false);
                        unitDao.update(data);
                    }
                }
                if (data.getTool_update_active_need_download()) {
                    String name = "unit" + unit_id + "_update_active";
                    String resourcePath = conn.getFile(getApplicationContext(), data.getTool_update_active_file_url(), name, null);
                    if (resourcePath != null) {
                        data.setTool_update_active_file_path(resourcePath);
                        data.setTool_update_active_need_download(false);
                        unitDao.update(data);
                    }
                }
                if (data.getTool_member_file_need_download()) {
                    String name = "unit" + unit_id + "_member";
                    String resourcePath = conn.getFile(getApplicationContext(), data.getTool_member_file_url(), name, null);
                    if (resourcePath != null) {
                        data.setTool_member_file_path(resourcePath);
                        data.setTool_member_file_need_download(false);
                        unitDao.update(data);
                    }
                }
                if (data.getTool_member_logout_file_need_download()) {
                    String name = "unit" + unit_id + "_member_logout";
                    String resourcePath = conn.getFile(getApplicationContext(), data.getTool_member_logout_file_url(), name, null);
                    if (resourcePath != null) {
                        data.setTool_member_logout_file_path(resourcePath);
                        data.setTool_member_logout_file_need_download(false);
                        unitDao.update(data);
                    }
                }
                if (data.getTool_group_file_need_download()) {
                    String name = "unit" + unit_id + "_group";
                    String resourcePath = conn.getFile(getApplicationContext(), data.getTool_group_file_url(), name, null);
                    if (resourcePath != null) {
                        data.setTool_group_file_path(resourcePath);
                        data.setTool_group_file_need_download(false);
                        unitDao.update(data);
                    }
                }
            }
            // The image is fetched for every queued button, including those queued only for a
            // position change.
            for (Table_Button data : updateButtonList) {
                Long button_id = data.getButton_id();
                String name = "unit" + data.getUnit_id() + "_button" + button_id + "_resource";
                String resourcePath = conn.getFile(getApplicationContext(), data.getThumbnail_url(), name, null);
                if (resourcePath != null) {
                    data.setThumbnail_path(resourcePath);
                    data.setNeed_download(false);
                    // Copying the corners into old_* is what moves the button on screen, since
                    // showUnitView places buttons by the old_* values; after a failed download the
                    // button keeps its previous place and stays queued through checkPosition.
                    data.setOld_left_x(data.getLeft_x());
                    data.setOld_left_y(data.getLeft_y());
                    data.setOld_right_x(data.getRight_x());
                    data.setOld_right_y(data.getRight_y());
                    buttonDao.update(data);
                }
            }
            // commit() writes the flag before step 7 is sent; with it false, the next check asks
            // before downloading.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isFirstInApp", false);
            editor.commit();

            handler.obtainMessage(MAIN_MESSAGE_UPDATED).sendToTarget();
        }
    };

    /**
     * Sizes the welcome images, makes the window fullscreen, restores the saved login, wires the
     * three top icons, sets up analytics and starts the usage timer; the step chain itself starts
     * in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        welcomeLayout = findViewById(R.id.Welcome_content);
        ImageView customImg = findViewById(R.id.Main_img_custom);
        ImageView viImg = findViewById(R.id.Main_img_vi);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        viewHeight = dm.heightPixels;
        viewWidth = dm.widthPixels;
        // Tablets are locked to landscape: the bottom image is a fifth of the width with a twelfth
        // of the height below it, and the top image is a third of the width a tenth down. For
        // 1920x1080 that is 384 px wide with a 90 px margin, and 640 px wide 108 px down.
        if (StaticMethodPack.isPad(this)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewWidth/5,RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.bottomMargin = viewHeight/12;
            viImg.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(viewWidth/3,RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams2.topMargin = viewHeight/10;
            customImg.setLayoutParams(layoutParams2);
        } else{
            // Phones are locked to portrait: half the width with a tenth of the height below, and
            // two thirds of the width an eighth down; on 1080x1920 that is 540 px with 192 px, and
            // 720 px at 240 px down.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewWidth/2,RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.bottomMargin = viewHeight/10;
            viImg.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams((viewWidth*2)/3,RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams2.topMargin = viewHeight/8;
            customImg.setLayoutParams(layoutParams2);
        }
        final View decorView = getWindow().getDecorView();
        // Hides the status and navigation bars; with IMMERSIVE_STICKY a swipe shows them briefly
        // and they hide again.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // All persistent state of this screen lives in this preferences file: the login identity,
        // the cached public flag, the last guest response, isFirstInApp and the current unit id.
        sharedPreferences = getSharedPreferences("GTCLOUD_Content", Context.MODE_PRIVATE);
        mainLayout = findViewById(R.id.activity_layout_main);
        background = findViewById(R.id.Main_background);

        StaticMethodPack.initImageLoader(this);

        // Step 0 is what the first onResume runs.
        currentStep = 0;

        // A saved token makes step 1 verify it with the server instead of asking for a login.
        token = sharedPreferences.getString("Token", null);
        name = sharedPreferences.getString("Name", null);
        email = sharedPreferences.getString("EMail", null);

        accountBtn = findViewById(R.id.Main_text_account);
        accountBtn.setOnTouchListener(OnAccountClick);
        unitBtn = findViewById(R.id.Main_text_unit);
        unitBtn.setOnTouchListener(OnUnitClick);
        updateBtn = findViewById(R.id.Main_text_update);
        updateBtn.setOnTouchListener(OnUpdateClick);
        analytics = GoogleAnalytics.getInstance(this);
        // Locally stored hits are dispatched every 1800 seconds.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker("UA-00000000-0");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(false);

        //用計時器紀錄使用時間
        timer = new Timer();
        // Ticks every millisecond from the start until onDestroy cancels it. usetime counts ticks
        // while startflag is set and is sent as the timing value in onDestroy.
        timer.schedule( task , 0 , 1 );
        startflag = true;
        GATools.screenListener(this,"開啟APP");

    }

    /**
     * Runs the last recorded step again whenever the activity comes to the foreground: the first
     * resume starts the chain with step 0, and a resume after the offline start or a finished
     * update redraws through step 7.
     */
    @Override
    protected void onResume() {
        super.onResume();
        doStep(currentStep);

    }
    /**
     * Only one loading dialog exists at a time, so an open one is replaced. While the welcome
     * layout is visible a frameless centred style is used so the dialog sits over the splash;
     * every handler message closes it.
     */
    private  void showLoading(String text){
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (welcomeLayout.getVisibility() == View.VISIBLE){
            progressDialog = new ProgressDialog(MainActivity.this, R.style.NoFrameDialog);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(text);
            progressDialog.show();
            progressDialog.getWindow().setGravity(Gravity.CENTER);
        } else {
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(text);
            progressDialog.show();
        }
    }

    /**
     * Main-thread dispatcher for the step codes: each case starts the next background runnable,
     * opens a dialog, or draws the home screen. The handler stores the code as currentStep after
     * this returns.
     */
    @SuppressLint("ApplySharedPref")
    private void doStep(int step) {
        switch (step) {
            case 0:
                // Online, the allow check runs on a thread and reports step 1 or 2.
                if (StaticMethodPack.isNetworkConnecting(this)) {
                    new Thread(checkAllowAndUnitAndPublic).start();
                } else {
                    // Offline, the cached public flag decides: a private app without a token, or
                    // an empty unit table, has nothing to show, so a dialog offers the Wi-Fi
                    // settings and no step follows.
                    isAppPublic = sharedPreferences.getBoolean("isAppPublic", false);
                    Table_UnitDao unitDao = DBManager.getInstance(getApplicationContext()).getUnitDao();
                    if ((!isAppPublic && token == null) || unitDao.count() <= 0) {
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle(getText(R.string.Message_please_connect_to_internet))
                                .setPositiveButton(getText(android.R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                        startActivity(intent);
                                    }
                                })
                                .show();
                    } else {
                        // No handler message is sent on this path, so currentStep is set here,
                        // making the next onResume redraw through step 7.
                        currentStep = MAIN_MESSAGE_UPDATED;
                        // -1 means no saved unit, and a saved id whose unit was deleted is also
                        // treated as none, so showUnitView picks a default.
                        Long unit_id = sharedPreferences.getLong("current_unit_id", -1);
                        if (unit_id == -1) unit_id = null;
                        if (unit_id != null) {
                            Table_Unit unit = unitDao.load(unit_id);
                            if (unit == null){
                                unit_id = null;
                            }
                        }
                        List<Table_Unit> data = unitDao.loadAll();
                        // The menu is created once and refilled afterwards, with items keyed by
                        // the unit id cast to int for OnUnitItemClick.
                        if (unitsMenu == null) {
                            unitsMenu = new PopupMenu(MainActivity.this, unitBtn);
                            unitsMenu.setOnMenuItemClickListener(OnUnitItemClick);
                        } else {
                            if(unitsMenu.getMenu() != null)
                                unitsMenu.getMenu().clear();
                        }
                        for (Table_Unit unit : data) {
                            if(unitsMenu.getMenu() != null)
                                unitsMenu.getMenu().add(0, unit.getId().intValue(), 0, unit.getName());
                        }
                        showUnitView(unit_id);
                    }
                }
                return;
            // The app may not run: the only button closes the activity.
            case MAIN_MESSAGE_APP_ALLOW_FAIL:
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(getText(R.string.Title_App_unused))
                        .setPositiveButton(getText(android.R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                MainActivity.this.finish();
                            }
                        })
                        .show();
                break;
            case MAIN_MESSAGE_APP_ALLOW_OK:
                // Without a token, a public app loads the guest units and a private app asks for a
                // login; with a token, the token is checked first.
                if (token == null) {
                    if (isAppPublic) {
                        showLoading(getString(R.string.Message_Updated_Checking));
                        new Thread(checkUnitUpdate).start();
                    } else {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            ft.remove(prev);
                        }
                        LoginPage dialogFragment = new LoginPage();
                        dialogFragment.setCancelable(false);
                        dialogFragment.setOnLoginSentListener(this);
                        dialogFragment.setOnLoginCancelListener(this);
                        dialogFragment.show(ft, "dialog");
                    }
                } else {
                    checkAccount();
                }
                return;
            // A failed login and a rejected stored token both reopen the login dialog; cancelling
            // it goes to OnLoginCancel, which reads currentStep to tell the two apart.
            case MAIN_MESSAGE_ACCOUNT_LOGIN_FAILED:
            case MAIN_MESSAGE_ACCOUNT_ALLOW_FAILED:
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                LoginPage dialogFragment = new LoginPage();
                dialogFragment.setCancelable(false);
                dialogFragment.setOnLoginSentListener(this);
                dialogFragment.setOnLoginCancelListener(this);
                dialogFragment.show(ft, "dialog");
                return;
            // Token accepted or login succeeded: fetch the unit list for this account.
            case MAIN_MESSAGE_ACCOUNT_ALLOW_OK:
                showLoading(getString(R.string.Message_Updated_Checking));
                new Thread(checkUnitUpdate).start();
                return;
            case MAIN_MESSAGE_UPDATE_CHECKED:
                // Offline, the result came from the cached guest response; no download is
                // attempted and, after the toast, the case falls through to redraw from the
                // database.
                if (!StaticMethodPack.isNetworkConnecting(this)) {
                    Toast.makeText(getApplicationContext(), getText(R.string.Message_please_connect_to_internet), Toast.LENGTH_SHORT).show();
                } else if ((updateUnitList != null && updateUnitList.size() > 0) || (updateButtonList != null && updateButtonList.size() > 0)) {
                    askForUpdate();
                    return;
                } else {
                    // Nothing to download, so the next check will ask before downloading.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("isFirstInApp", false);
                    editor.commit();
                }
                // Without an update to download, the unit view is refreshed right away
            case MAIN_MESSAGE_UPDATE_CHECKED_FAILED:
            case MAIN_MESSAGE_UPDATED:
                // Steps 5 without downloads, 6 and 7 all end here: the queues are dropped, the
                // unit menu is rebuilt from the database, and the saved or default unit is drawn.
                if (step == MAIN_MESSAGE_UPDATE_CHECKED_FAILED) {
                    Toast.makeText(getApplicationContext(), getText(R.string.Message_check_update_failed), Toast.LENGTH_SHORT).show();
                }
                // The unselected state and the nulled queues make showUnitView show the plain
                // update icon.
                updateBtn.setSelected(false);
                if (updateUnitList != null){
                    updateUnitList.clear();
                    updateUnitList = null;
                }
                if (updateButtonList != null) {
                    updateButtonList.clear();
                    updateButtonList = null;
                }
                Table_UnitDao unitDao = DBManager.getInstance(getApplicationContext()).getUnitDao();
                List<Table_Unit> data = unitDao.loadAll();
                if (unitsMenu == null) {
                    unitsMenu = new PopupMenu(MainActivity.this, unitBtn);
                    unitsMenu.setOnMenuItemClickListener(OnUnitItemClick);
                } else {
                    unitsMenu.getMenu().clear();
                }
                for (Table_Unit unit : data) {
                    unitsMenu.getMenu().add(0, unit.getId().intValue(), 0, unit.getName());
                }
                Long unit_id = sharedPreferences.getLong("current_unit_id", -1);
                if (unit_id == -1) unit_id = null;
                if (unit_id != null) {
                    Table_Unit unit = unitDao.load(unit_id);
                    if (unit == null){
                        unit_id = null;
                    }
                }
                showUnitView(unit_id);
                return;
                // Step 10 only shows a toast when offline.
                case MAIN_MESSAGE_FORCE_UPDATE:
                    if (!StaticMethodPack.isNetworkConnecting(this)) {
                        Toast.makeText(getApplicationContext(), getText(R.string.Message_please_connect_to_internet), Toast.LENGTH_SHORT).show();
                        break;
                    }
        }
    }

    /**
     * The loading dialog is closed so it is not left attached to the destroyed window. The timer
     * then stops and the tick count goes out as a timing hit; since ticks are scheduled 1 ms apart
     * it approximates milliseconds of use, though ticks can run late.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        startflag = false;
        timer.cancel();
        tracker.send(new HitBuilders.TimingBuilder()
                .setCategory("用戶於APP首頁使用時間")
                .setValue(usetime)
                .setVariable("使用時間")
                .setLabel("Homepage Time")
                .build());
    }

    /**
     * Back asks for confirmation; the base behaviour, which finishes the activity, runs only on
     * yes.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(R.string.Title_ask_for_quit);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // MainActivity.super is needed here because a plain super inside the listener
                // would refer to the anonymous class's parent.
                MainActivity.super.onBackPressed();
            }
        });
        builder.setNegativeButton(android.R.string.no, null);
        builder.show();
    }

    /**
     * Starts the token check; its result arrives as step 3 or 4.
     */
    private void checkAccount() {
        new Thread(checkAccountAllowable).start();
    }

    /**
     * Draws the home screen for a unit id, or for a default unit when the id is null. Every caller
     * fills unitsMenu with all stored units first, which the title updates below rely on because
     * findItem is called for each unit id.
     */
    private void showUnitView(final Long unitID){
        // On the first call the welcome layout fades out over one second; the end of the fade
        // hides it and calls this method again, which then takes the drawing branch.
        if (welcomeLayout.getVisibility() == View.VISIBLE) {
            Animator animator = ObjectAnimator.ofFloat(welcomeLayout, "alpha", 1f, 0f);
            animator.setDuration(1000);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    welcomeLayout.setVisibility(View.GONE);
                    showUnitView(unitID);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
        } else {
            // The previous unit's buttons are removed before any new ones are added, so switching
            // units leaves none of them behind.
            mainLayout.removeAllViews();
            Table_UnitDao unitDao = DBManager.getInstance(getApplicationContext()).getUnitDao();
            if (unitDao.count() == 0) {
                Toast.makeText(getApplicationContext(), R.string.Message_No_Unit, Toast.LENGTH_SHORT).show();
                return;
            }
            Table_ButtonDao buttonDao = DBManager.getInstance(getApplicationContext()).getButtonDao();
            ImageLoader imageLoader = ImageLoader.getInstance();

            // With no id, the first unit in defaultLang is used, then the first in tw; if neither
            // matches, currentUnit keeps the value it had from an earlier call.
            if (unitID == null) {
                if (unitDao.queryBuilder().where(Table_UnitDao.Properties.Language.eq(defaultLang)).list().size() > 0)
                    currentUnit = unitDao.queryBuilder().where(Table_UnitDao.Properties.Language.eq(defaultLang)).list().get(0);
                else {
                    if (unitDao.queryBuilder().where(Table_UnitDao.Properties.Language.eq("tw")).list().size() > 0)
                        currentUnit = unitDao.queryBuilder().where(Table_UnitDao.Properties.Language.eq("tw")).list().get(0);
                }
            } else {
                // An id with no stored unit gives null here, which the fallbacks below handle.
                currentUnit = unitDao.load(unitID);
            }
            // This extra English lookup applies only when defaultLang is set to something other
            // than "en".
            if (currentUnit == null && !defaultLang.equals("en")){
                if (unitDao.queryBuilder().where(Table_UnitDao.Properties.Language.eq("en")).list().size() > 0)
                    currentUnit = unitDao.queryBuilder().where(Table_UnitDao.Properties.Language.eq("en")).list().get(0);
            }
            // loadAll() has an element here because unitDao.count() was checked non-zero above.
            if (currentUnit == null)
                currentUnit = unitDao.loadAll().get(0);
            if (currentUnit == null) {
                Toast.makeText(getApplicationContext(), R.string.Message_No_Unit, Toast.LENGTH_SHORT).show();
                return;
            }
            List<Table_Unit> data = unitDao.loadAll();
            // Each title starts with "& ", and its first character is replaced by a circle icon.
            // Units get the empty circle and the current unit the filled one. The name shown
            // follows the current unit's language, not each unit's own; any language other than
            // tw or jp shows the English name, as the locale below does.
            ImageSpan iconSpanUnSelect = new ImageSpan(this, R.drawable.circle_unselected, DynamicDrawableSpan.ALIGN_BASELINE);
            SpannableString display = null;
            for (Table_Unit unit : data) {
                if (currentUnit.getLanguage().equals("tw")) {
                    display = new SpannableString("& " + unit.getTw_name());
                } else if (currentUnit.getLanguage().equals("jp")) {
                    display = new SpannableString("& " + unit.getJp_name());
                } else {
                    display = new SpannableString("& " + unit.getEn_name());
                }
                display.setSpan(iconSpanUnSelect, 0, 1, 0);
                if(unitsMenu.getMenu() != null)
                    unitsMenu.getMenu().findItem(unit.getId().intValue()).setTitle(display);
            }
            if (currentUnit.getLanguage().equals("tw")) {
                display = new SpannableString("& " + currentUnit.getTw_name());
            } else if (currentUnit.getLanguage().equals("jp")) {
                display = new SpannableString("& " + currentUnit.getJp_name());
            } else {
                display = new SpannableString("& " + currentUnit.getEn_name());
            }
            ImageSpan iconSpan = new ImageSpan(this, R.drawable.circle_selected, DynamicDrawableSpan.ALIGN_BASELINE);
            display.setSpan(iconSpan, 0, 1, 0);
            if(unitsMenu.getMenu() != null)
                unitsMenu.getMenu().findItem(currentUnit.getId().intValue()).setTitle(display);

            // Only visible buttons of the chosen unit are drawn.
            final List<Table_Button> dataList = buttonDao.queryBuilder().where(Table_ButtonDao.Properties.Unit_id.eq(currentUnit.getId()), Table_ButtonDao.Properties.IsVisible.eq(true)).list();
            // The old background is cleared first, so a unit without a downloaded background does
            // not show the previous unit's picture.
            background.setImageDrawable(null);
            if (currentUnit.getBackground_path() != null) {
                // Stored files are turned into content URIs through the app's FileProvider and
                // decoded synchronously on the main thread by ImageLoader.
                Uri background_uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", new File(currentUnit.getBackground_path()));
                background.setImageBitmap(imageLoader.loadImageSync(background_uri.toString()));
            }

            // Set top buttons
            int status_height = getResources().getDimensionPixelSize(R.dimen.status_height);
            //Update button
            if ((updateUnitList == null || updateUnitList.size() <= 0) && (updateButtonList == null || updateButtonList.size() <= 0)) {
                if (currentUnit.getTool_update_file_path() != null) {
                    Uri pic = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", new File(currentUnit.getTool_update_file_path()));
                    updateBtn.setImageBitmap(imageLoader.loadImageSync(pic.toString()));
                } else {
                    updateBtn.setImageResource(R.drawable.button_click_update);
                    updateBtn.setSelected(false);
                }
            } else {
                if (currentUnit.getTool_update_active_file_path() != null) {
                    Uri pic = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", new File(currentUnit.getTool_update_active_file_path()));
                    updateBtn.setImageBitmap(imageLoader.loadImageSync(pic.toString()));
                } else {
                    updateBtn.setImageResource(R.drawable.button_click_update);
                    updateBtn.setSelected(true);
                }
            }
            // Top icons are squares of a fourteenth of the screen height, about 137 px on a 1920
            // px tall screen, chained from the end: unit icon at the end, account icon before it,
            // update icon before that, all below the status bar height.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewHeight / 14, viewHeight / 14);
            layoutParams.addRule(RelativeLayout.START_OF, R.id.Main_text_account);
            layoutParams.topMargin = status_height;
            updateBtn.setLayoutParams(layoutParams);

            //Account button
            if (token != null) {
                // Signed in, the account icon uses the logout image; signed out, the member image;
                // each falls back to the built-in icon when not downloaded.
                if (currentUnit.getTool_member_logout_file_path() != null) {
                    Uri pic = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", new File(currentUnit.getTool_member_logout_file_path()));
                    accountBtn.setImageBitmap(imageLoader.loadImageSync(pic.toString()));
                } else {
                    accountBtn.setImageResource(R.drawable.ic_account_circle_black_24dp);
                }
            } else {
                if (currentUnit.getTool_member_file_path() != null) {
                    Uri pic = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", new File(currentUnit.getTool_member_file_path()));
                    accountBtn.setImageBitmap(imageLoader.loadImageSync(pic.toString()));
                } else {
                    accountBtn.setImageResource(R.drawable.ic_account_circle_black_24dp);
                }
            }

            layoutParams = new RelativeLayout.LayoutParams(viewHeight / 14, viewHeight / 14);
            layoutParams.addRule(RelativeLayout.START_OF, R.id.Main_text_unit);
            layoutParams.topMargin = status_height;
            accountBtn.setLayoutParams(layoutParams);
            //Unit button
            if (currentUnit.getTool_group_file_path() != null) {
                Uri pic = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", new File(currentUnit.getTool_group_file_path()));
                unitBtn.setImageBitmap(imageLoader.loadImageSync(pic.toString()));
            } else {
                unitBtn.setImageResource(R.drawable.ic_public_black_24dp);
            }
            layoutParams = new RelativeLayout.LayoutParams(viewHeight / 14, viewHeight / 14);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.topMargin = status_height;
            unitBtn.setLayoutParams(layoutParams);
            // Set items

            for (Table_Button button : dataList) {
                // Buttons whose image never downloaded are skipped. Placement uses the old_*
                // corners: for old_left_x 0.1 and old_right_x 0.4 on a 1080 px wide screen, the
                // view starts at 108 px and is 432 - 108 = 324 px wide.
                if (button.getThumbnail_path() != null) {
                    int current_left_x= (int)(button.getOld_left_x() * viewWidth);
                    int current_left_y= (int)(button.getOld_left_y() * viewHeight);
                    int current_width = (int)(button.getOld_right_x() * viewWidth) - current_left_x;
                    int current_height = (int)(button.getOld_right_y()*viewHeight) - current_left_y;
                    ImageView imageView = new ImageView(this);
                    layoutParams = new RelativeLayout.LayoutParams(current_width,current_height);
                    layoutParams.leftMargin = current_left_x;
                    layoutParams.topMargin = current_left_y;
                    imageView.setLayoutParams(layoutParams);
                    // The view id is the button id cast to int, and the tag carries the record
                    // that onButtonClick reads.
                    imageView.setId(button.getButton_id().intValue());
                    imageView.setTag(button);
                    imageView.setOnTouchListener(onButtonClick);
                    mainLayout.addView(imageView);
                    Uri thumbnail_uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", new File(button.getThumbnail_path()));
                    imageView.setImageBitmap(imageLoader.loadImageSync(thumbnail_uri.toString()));
                }
            }

            Resources res = getResources();
            Configuration config = res.getConfiguration();
            // The app locale follows the unit language, so strings loaded afterwards, such as
            // dialog texts, come in Chinese, Japanese or English.
            if (currentUnit != null && currentUnit.getLanguage() != null) {
                switch (currentUnit.getLanguage()) {
                    case "tw":
                        config.locale = Locale.CHINESE;
                        res.updateConfiguration(config, res.getDisplayMetrics());
                        break;
                    case "jp":
                        config.locale = Locale.JAPANESE;
                        res.updateConfiguration(config, res.getDisplayMetrics());
                        break;
                    default:
                        config.locale = Locale.ENGLISH;
                        res.updateConfiguration(config, res.getDisplayMetrics());
                        break;
                }
            }
            // The chosen unit is saved so later starts and refreshes return to it.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong("current_unit_id", currentUnit.getId());
            editor.apply();
            final View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Called from step 5 when files are queued, after closing the check's loading dialog. When
     * isFirstInApp is true, as on first use and after a login, a logout or a manual update, the
     * download starts at once; otherwise the user is asked, and no draws the current unit while
     * keeping the queues, so the update icon stays pending.
     */
    private void askForUpdate() {
        boolean isFirstInApp = sharedPreferences.getBoolean("isFirstInApp", true);
        if (progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (isFirstInApp) {
            showLoading(getString(R.string.Message_Loading));
            new Thread(updateViewItems).start();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(R.string.Title_ask_for_update);
            builder.setMessage(R.string.Message_ask_for_update);
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showLoading(getString(R.string.Message_Loading));
                    new Thread(updateViewItems).start();
                }
            });
            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Table_UnitDao unitDao = DBManager.getInstance(getApplicationContext()).getUnitDao();
                    List<Table_Unit> data = unitDao.loadAll();
                    // The menu is created when it did not exist yet, and filled anew with the stored
                    // units, so a unit this check added is listed too.
                    if (unitsMenu == null) {
                        unitsMenu = new PopupMenu(MainActivity.this, unitBtn);
                        unitsMenu.setOnMenuItemClickListener(OnUnitItemClick);
                    }
                    if(unitsMenu.getMenu() != null) {
                        unitsMenu.getMenu().clear();
                        for (Table_Unit unit : data) {
                            unitsMenu.getMenu().add(0, unit.getId().intValue(), 0, unit.getName());
                        }
                    }
                    Long unit_id = sharedPreferences.getLong("current_unit_id", -1);
                    if (unit_id == -1) unit_id = null;
                    if (unit_id != null) {
                        Table_Unit unit = unitDao.load(unit_id);
                        if (unit == null){
                            unit_id = null;
                        }
                    }
                    showUnitView(unit_id);
                }
            });
            builder.show();
        }
    }

    /**
     * Called by the login dialog with the entered values. The dialog is removed at once; the login
     * request runs on a thread, and a missing response, an "error" key or bad JSON sends step 9,
     * which reopens the dialog.
     */
    @Override
    public void OnLoginSent(final String account, final String password) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.commit();
        Runnable doLogin = new Runnable() {
            @SuppressLint("ApplySharedPref")
            @Override
            public void run() {
                Connecter conn = Connecter.getInstance();
                String result = conn.Login(account, password);
                if (result == null) {
                    handler.obtainMessage(MAIN_MESSAGE_ACCOUNT_LOGIN_FAILED).sendToTarget();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("error")) {
                            handler.obtainMessage(MAIN_MESSAGE_ACCOUNT_LOGIN_FAILED).sendToTarget();
                        } else {
                            // On success the token and identity are saved, and isFirstInApp is set
                            // so this account's downloads start without asking; step 3 then skips
                            // the token check and loads the account's units.
                            token = jsonObject.getString("token");
                            JSONObject objectUser = jsonObject.getJSONObject("user");
                            name = objectUser.getString("name");
                            email = objectUser.getString("email");

                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("Token", token);
                            editor.putString("Name", name);
                            editor.putString("EMail", email);
                            editor.putBoolean("isFirstInApp", true);
                            editor.commit();
                            handler.obtainMessage(MAIN_MESSAGE_ACCOUNT_ALLOW_OK).sendToTarget();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.obtainMessage(MAIN_MESSAGE_ACCOUNT_LOGIN_FAILED).sendToTarget();
                    }
                }
            }
        };
        new Thread(doLogin).start();
    }

    /**
     * Closing the login dialog ends a private app after a notice. In a public app, only a cancel
     * following a rejected stored token (step 4) reloads the guest units; in other steps nothing
     * further happens here.
     */
    @Override
    public void OnLoginCancel() {
        if(!isAppPublic) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.Title_App_unused))
                    .setMessage(getString(R.string.Message_private_app_need_login))
                    .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        } else if(currentStep == MAIN_MESSAGE_ACCOUNT_ALLOW_FAILED){
            showLoading(getString(R.string.Message_Updated_Checking));
            new Thread(checkUnitUpdate).start();
        }
    }


    /**
     * Called from the allow check on a background thread, so the dialog is posted to the main
     * thread. It cannot be cancelled and its only button opens the store page; no step message
     * follows, and coming back to the activity runs step 0 again through onResume, which repeats
     * the check.
     */
    private void AppUpdate() {
        runOnUiThread(  new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(R.string.Title_ask_for_update);
                builder.setMessage(R.string.Message_ask_for_version_update);
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try
                        {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sollerio.sonic")));
                        }
                        catch (ActivityNotFoundException anfe)
                        {
                            // Open app detail in browser if exception raise
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.sollerio.sonic")));
                        }
                    }
                });
                builder.show();
            }
        });


    }


    /**
     * True when any of the four corners differs from the corners last drawn; the doubles are
     * compared exactly, so 0.25 against 0.2500001 counts as a change.
     */
    private boolean checkPosition(Table_Button data) {
        return data.getLeft_x() != data.getOld_left_x() || data.getLeft_y() != data.getOld_left_y() || data.getRight_x() != data.getOld_right_x() || data.getRight_y() != data.getOld_right_y();
    }

    /**
     * Static and holding the activity through a WeakReference, so a message still queued after the
     * activity is gone neither keeps it in memory nor touches it.
     */
    private static class MainActivityHandler extends Handler {

        private final WeakReference<MainActivity> mActivity;

        private MainActivityHandler(MainActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = mActivity.get();
            if (activity != null) {
                // Each step closes the loading dialog first, since each background result ends the
                // wait that dialog covered.
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                    activity.progressDialog = null;
                }
                activity.doStep(msg.what);
                // currentStep is written after doStep returns, so during doStep it still holds the
                // previous step.
                activity.currentStep = msg.what;
            }
        }
    }
}
