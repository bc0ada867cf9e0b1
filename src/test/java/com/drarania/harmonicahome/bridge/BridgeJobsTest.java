/*
 * Each test starts from a fresh MainActivity, with the static state of the bus, the screen
 * holders, the session, the debug settings and the recording reset, because those fields outlive a
 * single test. Messages go in through post, which idles the main looper so queued replies run.
 * Jobs that hand work to the ImageSaver, AppSettings or PracticeRecording executors also need
 * flush before their reply is read. Replies are read back by answer, and broadcasts are seen as
 * EMIT-prefixed scripts on another tab. The first group drives each job once; the second covers
 * refusals and edge cases.
 */
package com.drarania.harmonicahome.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import app.bridge.HomeEventBus;
import app.bridge.KeepScreenOn;
import app.bridge.WebBridge;
import app.config.AppSettings;
import app.imagesaver.ImageSaver;
import app.media.FileStore;
import app.recording.PracticeRecording;
import app.recording.RecordingMix;
import app.recording.RecordingWork;
import app.session.SessionStore;
import com.drarania.harmonicahome.R;
import com.drarania.harmonicahome.recording.RecordingEditorActivity;
import com.drarania.harmonicahome.recording.RecordingService;
import com.drarania.harmonicahome.root.MainActivity;
import com.drarania.harmonicahome.web.WebPageActivity;
import com.drarania.harmonicahome.web.WebPane;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

/**
 * The jobs of the bridge as a page reaches them: MainActivity's tabs (0 /score, 1 /tools,
 * 2 /mine/practice, 3 /mine) or a WebPageActivity; JSON is posted to the KQHomeNative object the
 * WebPane registered, the main looper is idled and what the WebView evaluated is read.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeJobsTest {
  /**
   * Ids in standard UUID form; renameAndDeleteRefusals shows that an id such as "abc" is refused.
   */
  static final String ID1 = "11111111-1111-4111-8111-111111111111";
  static final String ID2 = "22222222-2222-4222-8222-222222222222";
  /**
   * Replies and events are guarded calls, so a page without these functions skips them without a
   * script error. The tests match scripts on these exact prefixes.
   */
  static final String RESOLVE = "window.__KQHomeResolve && window.__KQHomeResolve.apply(null, ";
  static final String EMIT = "window.__KQHomeEmit && window.__KQHomeEmit.apply(null, ";
  MainActivity main;

  @Before
  public void setUp() {
    // All of these are static and shared by every bridge. Clearing them keeps one test's session,
    // debug home or recording out of the next.
    HomeEventBus.handlers.clear();
    KeepScreenOn.holdersByActivity.clear();
    // Plain preferences in place of the encrypted store, which the host lacks.
    SessionStore.prefs = RuntimeEnvironment.getApplication().getSharedPreferences("session", 0);
    SessionStore.session = null;
    AppSettings.owner = null;
    AppSettings.url = null;
    PracticeRecording.session = null;
    PracticeRecording.state = "idle";
    PracticeRecording.store = null;
    PracticeRecording.userId = null;
    PracticeRecording.recordingService = null;
    PracticeRecording.finalizing = false;
    PracticeRecording.pendingReplies.clear();
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  WebView tab(int i) {
    return ((WebPane) main.getSupportFragmentManager().findFragmentByTag("tab_" + i).requireView()).webView;
  }

  static WebBridge bridge(WebView wv) {
    return (WebBridge) shadowOf(wv).getJavascriptInterface("KQHomeNative");
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Posts the message (single quotes stand for double quotes) as the page does. */
  static void post(WebView wv, String json) {
    // The swap covers the whole text, so a test message can never carry a literal single quote.
    bridge(wv).postMessage(json.replace('\'', '"'));
    idle();
  }

  static String last(WebView wv) {
    // Only the most recent script is kept, so each check must follow the post it checks, before
    // another evaluation replaces it.
    return shadowOf(wv).getLastEvaluatedJavascript();
  }

  /** The message of the last __KQHomeResolve(id, ok, message) the WebView ran. */
  static Object answer(WebView wv, int id, boolean ok) throws Exception {
    String js = last(wv);
    assertTrue(js, js != null && js.startsWith(RESOLVE));
    // Every reply ends in ");", so cutting RESOLVE from the front and two characters from the end
    // leaves the array [id, ok, message]. For RESOLVE + "[7,true,null]);" that gives
    // [7,true,null], and the method returns null.
    JSONArray args = new JSONArray(js.substring(RESOLVE.length(), js.length() - 2));
    assertEquals(js, id, args.getInt(0));
    assertEquals(js, ok, args.getBoolean(1));
    return args.isNull(2) ? null : args.get(2);
  }

  static void flush(Executor executor) throws Exception {
    // The marker task queues behind the job's own work. The test counts on the executor running it
    // only after that work, waits up to 20 s, then idles so the reply posted back to the main
    // thread reaches the WebView.
    CountDownLatch done = new CountDownLatch(1);
    executor.execute(done::countDown);
    assertTrue(done.await(20, TimeUnit.SECONDS));
    idle();
  }

  /** Every page of the site reports its session; the user is then that of each bridge. */
  void signIn(String userId) {
    // All four tabs are signed in because each bridge keeps its own user, as its title.
    for (int i = 0; i < 4; i++) {
      post(tab(i), "{'action':'setSession','payload':{'userId':'" + userId + "'}}");
    }
  }

  FileStore store() {
    return new FileStore(main, 24);
  }

  RecordingWork work(String id, String owner, long createdAt, String state) {
    RecordingWork work = new RecordingWork(id, owner, "t", "s", createdAt, 3.0, false, false, false, false,
        state, 0, 0, 0, 0, new RecordingMix(), "audio");
    // Written through a FileStore on the same activity, so the bridge's jobs read this work from
    // the same place.
    store().writeWork(work);
    return work;
  }

  ActivityController<WebPageActivity> page(String url) {
    // The page's address travels in the "url" extra, the same extra pushPage is checked to set.
    return Robolectric.buildActivity(WebPageActivity.class,
        new Intent(main, WebPageActivity.class).putExtra("url", url)).setup();
  }

  /** The stream the gallery hands out for the next inserted image. */
  static ByteArrayOutputStream galleryEntry() {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Resetting the id counter gives the first inserted image id 1, the Uri whose output stream is
    // registered here. Its written bytes then land in the returned stream.
    shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setNextDatabaseIdForInserts(0);
    shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(
        ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), bytes);
    return bytes;
  }

  static WebView paneView(WebPageActivity activity) {
    return ((WebPane) activity.findViewById(R.id.pane)).webView;
  }

  // ---------- one test a job ----------

  @Test
  public void unknownAndPurchaseActionsAreAnswered() throws Exception {
    WebView wv = tab(0);
    // Both replies carry ok=false. A purchase gets its own refusal text, distinct from the one for
    // an unrecognised action.
    post(wv, "{'id':3,'action':'purchase'}");
    assertEquals("安卓版不支持该功能", answer(wv, 3, false));
    post(wv, "{'id':4,'action':'nope'}");
    assertEquals("当前 App 版本不支持该功能，请升级", answer(wv, 4, false));
  }

  @Test
  public void sessionSyncKeepsTheUserAndLogoutClearsIt() throws Exception {
    WebView wv = tab(1);
    post(wv, "{'action':'setSession','payload':{'userId':'u1','token':'x'}}");
    assertEquals("u1", bridge(wv).title);
    assertEquals("u1", FileStore.getUserId());
    assertEquals("x", new JSONObject(SessionStore.session).getString("token"));
    assertEquals(SessionStore.session, SessionStore.prefs.getString("supabase", null));
    // setSession sends no reply, because the message has no id.
    assertNull(last(wv));
    // A null payload clears the bridge's user, the saved session in memory and in prefs, and
    // FileStore's user, which becomes an empty string rather than null.
    post(wv, "{'action':'setSession','payload':null}");
    assertNull(bridge(wv).title);
    assertNull(SessionStore.session);
    assertFalse(SessionStore.prefs.contains("supabase"));
    assertEquals("", FileStore.getUserId());
  }

  @Test
  public void keepAwakeWhileAnyPageAsksAndReleasedWithThePage() {
    int flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    post(tab(0), "{'action':'keepScreenOn','payload':true}");
    post(tab(1), "{'action':'keepScreenOn','payload':true}");
    // The window flag stays while any holder on the activity still asks. Tab 0 releasing leaves it
    // on for tab 1, and it drops only when tab 1 releases too.
    post(tab(0), "{'action':'keepScreenOn','payload':false}");
    assertTrue((main.getWindow().getAttributes().flags & flag) != 0);
    post(tab(1), "{'action':'keepScreenOn','payload':false}");
    assertEquals(0, main.getWindow().getAttributes().flags & flag);
    ActivityController<WebPageActivity> controller = page("https://app.example/score/1");
    WebPageActivity activity = controller.get();
    post(paneView(activity), "{'action':'keepScreenOn','payload':true}");
    assertTrue((activity.getWindow().getAttributes().flags & flag) != 0);
    // A WebPageActivity holds its own window. Destroying the page removes its holder and clears
    // the flag with no false message.
    controller.pause().stop().destroy();
    idle();
    assertEquals(0, activity.getWindow().getAttributes().flags & flag);
  }

  @Test
  public void openLinkOutsideTheApp() {
    // openExternal sends no reply. It starts ACTION_VIEW with the address unchanged, query string
    // included.
    post(tab(0), "{'action':'openExternal','payload':'https://x.test/a?b=1'}");
    Intent intent = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("https://x.test/a?b=1", intent.getDataString());
  }

  @Test
  public void saveImageFromDataUrl() throws Exception {
    WebView wv = tab(0);
    ByteArrayOutputStream gallery = galleryEntry();
    post(wv, "{'id':7,'action':'saveImage','payload':'data:image/png;base64,iVBORw0KGgo='}");
    flush(ImageSaver.executor);
    assertNull(answer(wv, 7, true));
    // The data URL's base64 is decoded and written to the gallery, and re-encoding gives the same
    // text. Flag 2 is NO_WRAP, so no newline is appended.
    assertEquals("iVBORw0KGgo=", Base64.encodeToString(gallery.toByteArray(), 2));
    ContentValues inserted = shadowOf(main.getContentResolver()).getInsertStatements().get(0).getContentValues();
    assertEquals("image/png", inserted.getAsString(MediaStore.Images.Media.MIME_TYPE));
    // The image is inserted with IS_PENDING 1 and later updated to 0, so the gallery does not list
    // it before the update.
    assertEquals(1, (int) inserted.getAsInteger(MediaStore.Images.Media.IS_PENDING));
    ContentValues updated = shadowOf(main.getContentResolver()).getUpdateStatements().get(0).getContentValues();
    assertEquals(0, (int) updated.getAsInteger(MediaStore.Images.Media.IS_PENDING));
  }

  @Test
  public void pushCloseSwitchAndFullScreenInATab() {
    WebView wv = tab(0);
    // An id of null counts as no id. The relative path is resolved against the site's home and
    // keeps its query.
    post(wv, "{'id':null,'action':'pushPage','payload':'/score/1?x=1'}");
    Intent pushed = shadowOf(main).getNextStartedActivity();
    assertEquals(WebPageActivity.class.getName(), pushed.getComponent().getClassName());
    assertEquals("https://app.example/score/1?x=1", pushed.getStringExtra("url"));
    BottomNavigationView nav = main.findViewById(R.id.bottom_navigation);
    // In a tab, switchTab selects the nav item and shows that tab's fragment. Full screen hides
    // the bottom bar, and popPage does not finish MainActivity.
    post(wv, "{'action':'switchTab','payload':2}");
    assertEquals(MainActivity.TAB_ITEM_IDS[2], nav.getSelectedItemId());
    assertFalse(main.getSupportFragmentManager().findFragmentByTag("tab_2").isHidden());
    post(wv, "{'action':'setWebFullScreen','payload':true}");
    assertEquals(View.GONE, nav.getVisibility());
    post(wv, "{'action':'setWebFullScreen','payload':false}");
    assertEquals(View.VISIBLE, nav.getVisibility());
    post(wv, "{'action':'popPage'}");
    assertFalse(main.isFinishing());
  }

  @Test
  public void pushCloseSwitchAndFullScreenInAWebPage() {
    WebPageActivity activity = page("https://app.example/score/1").get();
    WebView wv = paneView(activity);
    post(wv, "{'action':'pushPage','payload':'/score/2'}");
    assertEquals("https://app.example/score/2", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    // A WebPageActivity cannot switch tabs in place, so it starts MainActivity with tab_index.
    post(wv, "{'action':'switchTab','payload':1}");
    Intent tabIntent = shadowOf(activity).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), tabIntent.getComponent().getClassName());
    assertEquals(1, tabIntent.getIntExtra("tab_index", -1));
    // Here full screen hides the toolbar, and popPage finishes the page.
    post(wv, "{'action':'setWebFullScreen','payload':true}");
    assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
    post(wv, "{'action':'popPage'}");
    assertTrue(activity.isFinishing());
  }

  @Test
  public void worksListShowsTheUsersDraftsNewestFirst() throws Exception {
    signIn("u1");
    work(ID1, "u1", 1000L, "draft");
    work(ID2, "u1", 2000L, "draft");
    WebView wv = tab(2);
    // list runs on ioExecutor and orders works by newest createdAt, so ID2 (2000) comes before ID1
    // (1000).
    post(wv, "{'id':12,'action':'practiceRecording','payload':{'operation':'list'}}");
    flush(PracticeRecording.ioExecutor);
    JSONArray works = ((JSONObject) answer(wv, 12, true)).getJSONArray("works");
    assertEquals(2, works.length());
    assertEquals(ID2, works.getJSONObject(0).getString("id"));
    assertEquals(ID1, works.getJSONObject(1).getString("id"));
  }

  @Test
  public void renameAndDeleteTellEveryPage() throws Exception {
    signIn("u1");
    work(ID1, "u1", 1000L, "draft");
    WebView wv = tab(2);
    // The title is trimmed before it is answered and saved.
    post(wv, "{'id':21,'action':'practiceRecording','payload':{'operation':'rename','id':'" + ID1 + "','title':'  My take  '}}");
    assertEquals("My take", ((JSONObject) answer(wv, 21, true)).getString("title"));
    assertEquals("My take", store().readWork(ID1).title);
    // Other pages are told through a recordingWorksChanged event.
    assertEquals(EMIT + "[\"recordingWorksChanged\",null]);", last(tab(0)));
    // This post replaces tab 0's last script, so the next event check proves that delete emits
    // again instead of seeing the rename's event.
    post(tab(0), "{'id':1,'action':'nope'}");
    post(wv, "{'id':22,'action':'practiceRecording','payload':{'operation':'delete','id':'" + ID1 + "'}}");
    assertTrue(((JSONObject) answer(wv, 22, true)).getBoolean("deleted"));
    assertFalse(store().getWorkDir(ID1).exists());
    assertEquals(EMIT + "[\"recordingWorksChanged\",null]);", last(tab(0)));
  }

  @Test
  public void editorOpensOnAWork() throws Exception {
    signIn("u1");
    work(ID1, "u1", 1000L, "draft");
    WebView wv = tab(2);
    // The page asks for newRecording true, but the work is not the current recording session, so
    // the editor is started with false.
    post(wv, "{'id':31,'action':'practiceRecording','payload':{'operation':'editor','id':'" + ID1 + "','newRecording':true}}");
    assertTrue(((JSONObject) answer(wv, 31, true)).getBoolean("opened"));
    Intent intent = shadowOf(main).getNextStartedActivity();
    assertEquals(RecordingEditorActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals(ID1, intent.getStringExtra("id"));
    assertFalse(intent.getBooleanExtra("newRecording", true));
  }

  @Test
  public void statusAndCancelReplyWithTheStatus() throws Exception {
    signIn("u1");
    WebView wv = tab(2);
    // With no session, the phase is idle.
    post(wv, "{'id':41,'action':'practiceRecording','payload':{'operation':'status'}}");
    assertEquals("idle", ((JSONObject) answer(wv, 41, true)).getString("phase"));
    PracticeRecording.store = store();
    PracticeRecording.session = work(ID1, "u1", 1000L, "countdown");
    PracticeRecording.state = "ready";
    // Cancelling the session's work while ready deletes the work directory, clears the session,
    // returns to idle and sends every page a recordingState event.
    post(wv, "{'id':42,'action':'practiceRecording','payload':{'operation':'cancel','id':'" + ID1 + "'}}");
    assertEquals("idle", ((JSONObject) answer(wv, 42, true)).getString("phase"));
    assertEquals("idle", PracticeRecording.state);
    assertNull(PracticeRecording.session);
    assertFalse(store().getWorkDir(ID1).exists());
    String event = last(tab(0));
    assertTrue(event, event.startsWith(EMIT + "[\"recordingState\",{"));
  }

  @Test
  public void debugAccountSetGetAndReset() throws Exception {
    signIn("u1");
    WebView mine = tab(3);
    // set keeps only the scheme, the lowercased host and the port, dropping the path. It binds the
    // debug home to the signed-in user and stores both.
    post(mine, "{'id':51,'action':'debugAccount','payload':{'operation':'set','accessToken':'t','url':'https://Dbg.example:8443/x'}}");
    flush(AppSettings.executor);
    JSONObject set = (JSONObject) answer(mine, 51, true);
    assertEquals("u1", set.getString("owner"));
    assertEquals("https://dbg.example:8443", set.getString("url"));
    assertEquals("u1", AppSettings.prefs.getString("owner", null));
    assertEquals("https://dbg.example:8443", AppSettings.prefs.getString("url", null));
    // Tab 0 reloads under the new home, and the first tab is selected.
    assertEquals("https://dbg.example:8443/score", shadowOf(tab(0)).getLastLoadedUrl());
    BottomNavigationView nav = main.findViewById(R.id.bottom_navigation);
    assertEquals(MainActivity.TAB_ITEM_IDS[0], nav.getSelectedItemId());
    nav.setSelectedItemId(MainActivity.TAB_ITEM_IDS[3]);
    // Unlike set and reset, get leaves the selected tab where it was.
    post(mine, "{'id':52,'action':'debugAccount','payload':{'operation':'get','accessToken':'t'}}");
    flush(AppSettings.executor);
    assertEquals(set.toString(), answer(mine, 52, true).toString());
    assertEquals(MainActivity.TAB_ITEM_IDS[3], nav.getSelectedItemId());
    nav.setSelectedItemId(MainActivity.TAB_ITEM_IDS[2]);
    // reset clears the owner in memory and in prefs, reloads the built-in home and selects tab 0
    // again.
    post(mine, "{'id':53,'action':'debugAccount','payload':{'operation':'reset','accessToken':'t'}}");
    flush(AppSettings.executor);
    assertTrue(((JSONObject) answer(mine, 53, true)).isNull("owner"));
    assertNull(AppSettings.url);
    assertFalse(AppSettings.prefs.contains("owner"));
    assertEquals("https://app.example/score", shadowOf(tab(0)).getLastLoadedUrl());
    assertEquals(MainActivity.TAB_ITEM_IDS[0], nav.getSelectedItemId());
  }

  // ---------- the rules and error paths the jobs rest on ----------

  @Test
  public void invalidReleasedAndHostlessMessagesGetNoAnswer() throws Exception {
    WebView wv = tab(2);
    // None of these is answered: unparsable or non-object JSON, a missing or empty action, and
    // every message without an id or with an id of null, whatever its job.
    for (String message : new String[] {"not json", "[1]", "{}", "{'action':''}", "{'id':null,'action':'nope'}",
        "{'action':'saveImage','payload':'data:'}", "{'action':'practiceRecording','payload':{'operation':'status'}}",
        "{'action':'debugAccount','payload':{'operation':'get','accessToken':'t'}}"}) {
      post(wv, message);
    }
    assertNull(last(wv));
    // A payload that is not an object, and an unknown operation, are each refused with their own
    // message.
    post(wv, "{'id':61,'action':'practiceRecording','payload':'status'}");
    assertEquals("录制参数不正确", answer(wv, 61, false));
    post(wv, "{'id':62,'action':'practiceRecording','payload':{'operation':'x'}}");
    assertEquals("不支持的录制操作", answer(wv, 62, false));
    // A paused bridge and a bridge whose host reference is cleared both drop messages. The final
    // check expects the last script to still be the reply to 62, so neither 63 nor 64 was
    // answered.
    WebBridge bridge = bridge(wv);
    bridge.paused = true; // as WebPane.release leaves it
    post(wv, "{'id':63,'action':'nope'}");
    bridge.paused = false;
    bridge.hostRef.clear(); // the page's host is gone
    post(wv, "{'id':64,'action':'saveImage','payload':''}");
    answer(wv, 62, false);
  }

  @Test
  public void accountChangeClearsTheOldDebugHomeAndEndsItsRecording() throws Exception {
    WebView wv = tab(1);
    post(wv, "{'action':'setSession','payload':{'userId':'u1'}}");
    AppSettings.owner = "u1";
    AppSettings.url = Uri.parse("https://dbg.example");
    PracticeRecording.store = store();
    PracticeRecording.session = work(ID1, "u1", 1000L, "countdown");
    PracticeRecording.state = "ready";
    // The same user with a new token is not an account change, so the debug owner and the ready
    // session stay.
    post(wv, "{'action':'setSession','payload':{'userId':'u1','token':'new'}}");
    assertEquals("u1", AppSettings.owner);
    assertEquals("ready", PracticeRecording.state);
    // After a page outside the site is loaded, a different user still ends the ready session and
    // deletes its work, while the debug owner is left as it was.
    wv.loadUrl("https://x.test/");
    post(wv, "{'action':'setSession','payload':{'userId':'u2'}}");
    assertEquals("u1", AppSettings.owner);
    assertEquals("idle", PracticeRecording.state);
    assertNull(PracticeRecording.session);
    assertFalse(store().getWorkDir(ID1).exists());
    // Back on a site page, a user other than the owner clears the owner and the stored url.
    wv.loadUrl("https://app.example/tools");
    post(wv, "{'action':'setSession','payload':{'userId':'u3'}}");
    assertNull(AppSettings.owner);
    assertNull(AppSettings.prefs.getString("url", null));
    // A running recording is stopped as interrupted and passes through finalizing. Flushing
    // ioExecutor lets that work finish before the next test.
    PracticeRecording.session = work(ID2, "u3", 2000L, "recording");
    PracticeRecording.state = "recording";
    PracticeRecording.recordingService = Robolectric.buildService(RecordingService.class).get();
    post(wv, "{'action':'setSession','payload':{'userId':'u1'}}");
    assertEquals("finalizing", PracticeRecording.state);
    assertTrue(PracticeRecording.session.interrupted);
    flush(PracticeRecording.ioExecutor);
  }

  @Test
  @ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS for both ends
  public void saveImageRefusalsAndAnHttpsImage() throws Exception {
    WebView wv = tab(0);
    // A blank payload is refused.
    post(wv, "{'id':111,'action':'saveImage','payload':' '}");
    assertEquals("参数不对", answer(wv, 111, false));
    // This message has no id, so it gets no reply, and after its work ends the last answer is
    // still the one for 111.
    post(wv, "{'action':'saveImage','payload':'data:image/png;base64,AAAA'}");
    flush(ImageSaver.executor);
    answer(wv, 111, false);
    // A self-signed certificate for 127.0.0.1, made here and trusted for this test only.
    File keys = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tls.p12");
    Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
        "-alias", "t", "-keyalg", "EC", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
        "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "secret").inheritIO().start();
    assertEquals(0, keytool.waitFor());
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    try (FileInputStream in = new FileInputStream(keys)) {
      keyStore.load(in, "secret".toCharArray());
    }
    // One store serves as the key store for the server and the trust store for the client, so the
    // self-signed certificate is trusted only through this context.
    KeyManagerFactory km = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
    km.init(keyStore, "secret".toCharArray());
    TrustManagerFactory tm = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
    tm.init(keyStore);
    SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
    tls.init(km.getKeyManagers(), tm.getTrustManagers(), null);
    // Port 0 picks a free port, which is read back for the address.
    HttpsServer server = HttpsServer.create(
        new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(tls));
    // Arbitrary bytes served as image/png; the gallery must receive exactly these.
    byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
    server.createContext("/a.png", exchange -> {
      exchange.getResponseHeaders().set("Content-Type", "image/png");
      exchange.sendResponseHeaders(200, image.length);
      exchange.getResponseBody().write(image);
      exchange.close();
    });
    server.start();
    String address = "//127.0.0.1:" + server.getAddress().getPort() + "/a.png";
    // The default socket factory is process-wide, so it is swapped only inside try and restored in
    // finally, with the server stopped.
    SSLSocketFactory defaults = HttpsURLConnection.getDefaultSSLSocketFactory();
    HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    try {
      ByteArrayOutputStream gallery = galleryEntry();
      post(wv, "{'id':112,'action':'saveImage','payload':'https:" + address + "'}");
      flush(ImageSaver.executor);
      assertNull(answer(wv, 112, true));
      assertArrayEquals(image, gallery.toByteArray());
      // The same address over plain http is refused with its own message.
      post(wv, "{'id':113,'action':'saveImage','payload':'http:" + address + "'}");
      flush(ImageSaver.executor);
      assertEquals("只允许 https 图片", answer(wv, 113, false));
    } finally {
      HttpsURLConnection.setDefaultSSLSocketFactory(defaults);
      server.stop(0);
    }
  }

  @Test
  public void worksListFiltersRecoversAndSkipsBrokenEntries() throws Exception {
    WebView wv = tab(2);
    // With no user signed in, the list is still answered, with no works.
    post(wv, "{'id':71,'action':'practiceRecording','payload':{'operation':'list'}}");
    flush(PracticeRecording.ioExecutor);
    assertEquals(0, ((JSONObject) answer(wv, 71, true)).getJSONArray("works").length());
    signIn("u1");
    work(ID1, "u1", 1000L, "draft");
    work(ID2, "u2", 3000L, "draft");
    work("33333333-3333-4333-8333-333333333333", "u1", 3000L, "failed");
    RecordingWork left = work("44444444-4444-4444-8444-444444444444", "u1", 5000L, "recording");
    left.origin = 0.5;
    store().writeWork(left);
    FilesKt.writeBytes(store().resolveWorkFile(left, "microphone.wav"), new byte[96000 * 2 + 44]);
    PracticeRecording.session = work("55555555-5555-4555-8555-555555555555", "u1", 6000L, "countdown");
    PracticeRecording.state = "recording";
    File broken = store().getWorkDir("66666666-6666-4666-8666-666666666666");
    broken.mkdirs();
    FilesKt.writeText(new File(broken, "work.json"), "{", Charsets.UTF_8);
    new File(broken.getParentFile(), "junk").mkdirs();
    // Only u1's works are listed. ID2 belongs to u2, the failed work is left out, the session's
    // work is hidden while recording, and the unreadable work.json and the non-work directory are
    // skipped.
    post(wv, "{'id':72,'action':'practiceRecording','payload':{'operation':'list'}}");
    flush(PracticeRecording.ioExecutor);
    JSONArray works = ((JSONObject) answer(wv, 72, true)).getJSONArray("works");
    assertEquals(works.toString(), 2, works.length());
    JSONObject recovered = works.getJSONObject(0);
    assertEquals(left.id, recovered.getString("id"));
    // The work left in state recording is recovered as interrupted. The expected 1.5 follows from
    // the written microphone.wav length together with the origin of 0.5.
    assertTrue(recovered.getBoolean("interrupted"));
    assertEquals(1.5, recovered.getDouble("duration"), 1e-9);
    // Recovery is written back as a draft. Newest first puts it at createdAt 5000 before ID1 at
    // 1000.
    assertEquals("draft", store().readWork(left.id).state);
    assertEquals(ID1, works.getJSONObject(1).getString("id"));
  }

  @Test
  public void renameAndDeleteRefusals() throws Exception {
    signIn("u1");
    RecordingWork mine = work(ID1, "u1", 1000L, "draft");
    work(ID2, "u2", 1000L, "draft");
    WebView wv = tab(2);
    // Reusing id 81 works because each answer is read before the next post.
    String op = "{'id':81,'action':'practiceRecording','payload':{'operation':";
    // Rename refuses a title that is blank after trimming, and an id not in UUID form. Delete
    // refuses another user's work and the work being recorded.
    post(wv, op + "'rename','id':'" + ID1 + "','title':'   '}}");
    assertEquals("作品名称不能为空", answer(wv, 81, false));
    post(wv, op + "'rename','id':'abc','title':'x'}}");
    assertEquals("作品编号不正确", answer(wv, 81, false));
    post(wv, op + "'delete','id':'" + ID2 + "'}}");
    assertEquals("找不到当前账号的作品", answer(wv, 81, false));
    PracticeRecording.session = mine;
    PracticeRecording.state = "recording";
    post(wv, op + "'delete','id':'" + ID1 + "'}}");
    assertEquals("请先结束录制", answer(wv, 81, false));
    // No refusal touches the files or sends an event to other pages.
    assertTrue(store().getWorkDir(ID1).exists() && store().getWorkDir(ID2).exists());
    assertNull(last(tab(0)));
    // An over-long title is cut to 100 characters rather than refused.
    String longTitle = new String(new char[150]).replace('\0', 'x');
    post(wv, op + "'rename','id':'" + ID1 + "','title':'" + longTitle + "'}}");
    assertEquals(100, store().readWork(ID1).title.length());
  }

  @Test
  public void editorMarksOnlyTheJustRecordedDraftAsNewAndIsRefusedWhileRecording() throws Exception {
    signIn("u1");
    RecordingWork work = work(ID1, "u1", 1000L, "draft");
    PracticeRecording.session = work;
    PracticeRecording.state = "draft";
    WebView wv = tab(2);
    String open = "{'id':91,'action':'practiceRecording','payload':{'operation':'editor','id':'" + ID1 + "','newRecording':true}}";
    // newRecording stays true only while the work is the session in state draft and not
    // interrupted.
    post(wv, open);
    assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("newRecording", false));
    // Marking the stored work interrupted turns newRecording false.
    work.interrupted = true;
    store().writeWork(work);
    post(wv, open);
    assertFalse(shadowOf(main).getNextStartedActivity().getBooleanExtra("newRecording", true));
    // While recording, the editor is refused and no activity starts.
    PracticeRecording.state = "recording";
    post(wv, open);
    assertEquals("请先结束录制", answer(wv, 91, false));
    assertNull(shadowOf(main).getNextStartedActivity());
  }

  @Test
  public void debugAccountOnlyOnTheMinePageWithAToken() throws Exception {
    signIn("u1");
    String refused = "请在「我的」页使用已登录的 Debug 账号操作";
    // One refusal text covers every debugAccount rule: a tab other than the mine page, a blank
    // token, an unknown operation and a signed-out user.
    post(tab(0), "{'id':101,'action':'debugAccount','payload':{'operation':'get','accessToken':'t'}}");
    assertEquals(refused, answer(tab(0), 101, false));
    WebView mine = tab(3);
    post(mine, "{'id':102,'action':'debugAccount','payload':{'operation':'get','accessToken':' '}}");
    assertEquals(refused, answer(mine, 102, false));
    post(mine, "{'id':103,'action':'debugAccount','payload':{'operation':'drop','accessToken':'t'}}");
    assertEquals(refused, answer(mine, 103, false));
    // An ftp url passes those checks but is refused with a different message.
    post(mine, "{'id':104,'action':'debugAccount','payload':{'operation':'set','accessToken':'t','url':'ftp://x'}}");
    assertFalse(refused.equals(answer(mine, 104, false)));
    // The page must match exactly, so a trailing slash is refused.
    mine.loadUrl("https://app.example/mine/");
    post(mine, "{'id':105,'action':'debugAccount','payload':{'operation':'get','accessToken':'t'}}");
    assertEquals(refused, answer(mine, 105, false));
    mine.loadUrl("https://app.example/mine");
    // After sign-out, set is refused and no owner is recorded.
    post(mine, "{'action':'setSession','payload':null}");
    post(mine, "{'id':106,'action':'debugAccount','payload':{'operation':'set','accessToken':'t','url':'https://dbg.example'}}");
    flush(AppSettings.executor);
    assertEquals(refused, answer(mine, 106, false));
    assertNull(AppSettings.owner);
  }
}
