/*
 * Drives the sign-up flow end to end under Robolectric, against the server that ServerRule runs.
 * The login screen opens registration, and the chosen sex and age go to the server. The resulting
 * bean travels in an intent to the greeting grid, which either greets the shown users or skips
 * them and then opens home. register() is the shared entry point that returns the FateActivity
 * intent; its bean supplies picture URLs that seedUser and notice map back to seed users, so the
 * server's message state can be checked before and after greeting. waitFor idles the main looper
 * in real time so background network work can finish.
 */
package net.zalvavik.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.zalvavik.AppApi;
import net.zalvavik.AppTestRunner;
import net.zalvavik.R;
import net.zalvavik.ServerRule;
import net.zalvavik.ZalvavikApplication;
import net.zalvavik.account.GetUserInfoListUtil;
import net.zalvavik.account.MemberBaseInfo;
import net.zalvavik.activity.fate.FateActivity;
import net.zalvavik.activity.fate.FateAdapter;
import net.zalvavik.appcommons.adapter.CashOneImage;
import net.zalvavik.android.lib.util.commons.UtilLibConstant;
import net.zalvavik.appcommons.loader.ImageLoaderUtils;
import net.zalvavik.fragment.FragmentHomeActivity;
import net.zalvavik.model.RegResBean;
import net.zalvavik.utils.PersistentUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class RegisterJobsTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Before
	public void noUpdateOffered() {
		// Runs before every test, ahead of any screen being built, so every screen sees the same
		// version reply from the server.
		server.server.setApkVersion("1.0", "0");
	}

	/** Idles the main looper until the value is there (bounded, 10 s). */
	public static <T> T waitFor(Supplier<T> value) throws InterruptedException {
		// The deadline is fixed on entry, and the sleep in the loop's update step runs only after
		// a failed check, so a value that is already present returns after one idle without any
		// wait.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			// Idling runs main-thread callbacks posted by background work, such as a toast or an
			// activity start, before the value is read.
			shadowOf(Looper.getMainLooper()).idle();
			T v = value.get();
			// Null and Boolean.FALSE both count as not ready, so the same helper can wait for an
			// object such as an Intent or for a boolean condition.
			if (v != null && !Boolean.FALSE.equals(v)) {
				return v;
			}
		}
		// After 10 s without a ready value the test fails here.
		throw new AssertionError("timed out");
	}

	static Intent started(Activity a, Class<?> cls) throws InterruptedException {
		// Takes the next started activity off the shadow's queue, so each call checks a fresh
		// start.
		Intent i = waitFor(() -> shadowOf(a).getNextStartedActivity());
		// Class names are compared so that a failure message names the screen that opened instead.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** LoginActivity's RegisBtn, then the sex button with the spinner's age; the intent to FateActivity. */
	private Intent register(int sexBtn, int agePos) throws InterruptedException {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.RegisBtn).performClick();
		// The registration screen is built from the intent the login button actually started, so
		// any extras it carries reach the screen.
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class,
				started(login, RegisterActivity.class)).setup().get();
		((Spinner) reg.findViewById(R.id.Age)).setSelection(agePos);
		// The age is selected before the sex button is clicked, because the click registers with
		// whatever the spinner holds at that moment.
		reg.findViewById(sexBtn).performClick();
		Intent fate = started(reg, FateActivity.class);
		// A successful registration also closes the registration screen.
		assertTrue(reg.isFinishing());
		return fate;
	}

	/** The seed.txt record of the user whose first picture is url (user ids count from 1001). */
	private static String[] seedUser(String url) throws Exception {
		List<String[]> users = new ArrayList<String[]>();
		// The server's seed file is read relative to the working directory, and only lines tagged
		// user are kept, in file order.
		for (String line : Files.readAllLines(Paths.get("stubs/apiserver/seed.txt"), StandardCharsets.UTF_8)) {
			if (line.startsWith("user|")) {
				// Field 0 is the tag, so the seeded values start at index 1.
				users.add(line.split("\\|"));
			}
		}
		// The id comes from a picture name such as .../files/u1004-1.png, giving 1004, and 1004 -
		// 1001 = 3 selects the fourth user line. This relies on user lines being in id order from
		// 1001. A URL of any other shape passes through replaceAll unchanged, so parseInt throws.
		return users.get(Integer.parseInt(url.replaceAll(".*/files/u(\\d+)-1\\.png$", "$1")) - 1001);
	}

	/** The server's new-message text (messagecount_new.jsp) for the user whose picture is url. */
	private static String notice(String url) throws Exception {
		String[] u = seedUser(url);
		String id = url.replaceAll(".*/files/u(\\d+)-1\\.png$", "$1");
		AppApi api = ZalvavikApplication.getInstance().getAppApi();
		// Fields 1 and 2 of the seed record are passed together with the id. The returned text is
		// empty while the user has no new messages, which is what the greeting tests compare
		// against.
		return api.httpsClientNotification(u[1], u[2], id).getResult().getContent();
	}

	@Test
	public void registerSavesAccountAndOpensFate() throws Exception {
		// Registers with the woman button and age position 10; the intent carries the server's
		// answer as a serialized RegResBean.
		RegResBean bean = (RegResBean) register(R.id.WomanBtn, 10).getSerializableExtra(FateActivity.PIC_LIST_TO_HELLO);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// The new account becomes the current user in persistent storage.
		assertEquals(bean.getUsername(), PersistentUtils.getUsername(ZalvavikApplication.getInstance()));
		assertEquals(bean.getUserId(), PersistentUtils.getUserId(ZalvavikApplication.getInstance()));
		List<MemberBaseInfo> members = GetUserInfoListUtil.getSPMembers(ZalvavikApplication.getInstance());
		// The account is appended to the stored member list, so the newest entry is the last one.
		MemberBaseInfo last = members.get(members.size() - 1);
		assertEquals(bean.getUsername(), last.getMemberName());
		assertEquals(bean.getPassword(), last.getPassword());
		String cookies = CookieManager.getInstance().getCookie("app-site.example");
		// The site's cookies carry the user id but never the password; the cookie string is passed
		// as the assertion message so a failure shows it.
		assertTrue(cookies, cookies.contains("userId=\"" + bean.getUserId()));
		assertFalse(cookies, cookies.contains("password"));
		// the saved account is the server's: it logs in
		assertEquals(0, ZalvavikApplication.getInstance().getAppApi()
				.httpsLogin(bean.getUsername(), bean.getPassword()).getInfocode());
		// the server keeps the spinner's age (position 10: 26) for the new account (no fix: city 1)
		String users = new String(new URL(server.server.baseUrl() + "userlist/?city=1").openStream().readAllBytes(),
				StandardCharsets.UTF_8);
		// The user list is fetched straight over HTTP, bypassing the app, so the age checked is
		// the one the server holds.
		JSONArray list = new JSONObject(users).getJSONObject("result").getJSONArray("list");
		// The newest user is expected at the end of the list.
		JSONObject me = list.getJSONObject(list.length() - 1);
		// Id and age are joined into one string so a single failure message shows both.
		assertEquals(bean.getUserId() + "/26", me.getString("userid") + "/" + me.getString("age"));
		// a woman is shown men's pictures
		assertTrue(bean.getListpic().length > 0);
		for (String url : bean.getListpic()) {
			// Field 4 of every picture owner's seed record must be 1, the value the comment above
			// reads as male.
			assertEquals("1", seedUser(url)[4]);
		}
	}

	@Test
	public void registerScreenLinksAndUnreachableServer() throws Exception {
		// Opened without extras, directly from the builder.
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		Spinner age = (Spinner) reg.findViewById(R.id.Age);
		// The spinner offers 65 age entries, with the 21 entry preselected.
		assertEquals(65, age.getCount());
		assertEquals("21岁", age.getSelectedItem());
		reg.findViewById(R.id.EnterLoginBtn).performClick();
		started(reg, LoginActivity.class);
		reg.findViewById(R.id.Protocol).performClick();
		Activity protocol = Robolectric.buildActivity(ProtocalActivity.class, started(reg, ProtocalActivity.class))
				.setup().get();
		WebView wv = (WebView) protocol.findViewById(R.id.wv);
		// The agreement page loads from the bundled asset. Opening the asset below proves the file
		// exists and has content, not just that its URL was requested.
		assertEquals("file:///android_asset/protocal.html", shadowOf(wv).getLastLoadedUrl());
		try (InputStream in = protocol.getAssets().open("protocal.html")) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).length() > 100);
		}
		// no server: the failure is toasted and the screen stays
		UtilLibConstant.HTTP_API_DOMAIN = "http://127.0.0.1:1/";
		// Port 1 on loopback, set just above, has no listener, so registration fails to connect.
		// The reset stops an older toast from satisfying waitFor.
		ShadowToast.reset();
		reg.findViewById(R.id.ManBtn).performClick();
		// After the reset, the first toast text that appears is the failure toast.
		assertEquals("网络连接失败，请重试。", waitFor(() -> ShadowToast.getTextOfLatestToast()));
		// Nothing is started and the screen is not finishing, so the user can try again.
		assertNull(shadowOf(reg).getNextStartedActivity());
		assertFalse(reg.isFinishing());
	}

	@Test
	public void greetShowsPicturesSendsHelloAndGoesHome() throws Exception {
		// Registers with the man button and age position 5.
		Intent intent = register(R.id.ManBtn, 5);
		RegResBean bean = (RegResBean) intent.getSerializableExtra(FateActivity.PIC_LIST_TO_HELLO);
		FateActivity fate = Robolectric.buildActivity(FateActivity.class, intent).setup().get();
		GridView grid = (GridView) fate.findViewById(R.id.AlbumGridView);
		// The grid has one cell per picture URL in the bean.
		assertEquals(bean.getListpic().length, grid.getAdapter().getCount());
		// Waits until every cell's image view has been given a downloaded bitmap.
		waitFor(() -> {
			for (int i = 0; i < grid.getChildCount(); i++) {
				ImageView iv = (ImageView) grid.getChildAt(i).findViewById(R.id.fate_info_detail_big_img);
				if (!(iv.getDrawable() instanceof BitmapDrawable)) {
					return false;
				}
			}
			// The child count is checked last, so the grid must show all of the pictures at once,
			// not only the cells laid out so far.
			return grid.getChildCount() == bean.getListpic().length;
		});
		for (String url : bean.getListpic()) {
			// Before the greeting, no shown user has a new message.
			assertEquals("", notice(url));
		}
		// Greeting opens home, shows the success toast and closes the grid screen.
		fate.findViewById(R.id.say_hello).performClick();
		started(fate, FragmentHomeActivity.class);
		assertEquals("打招呼成功", ShadowToast.getTextOfLatestToast());
		assertTrue(fate.isFinishing());
		for (String url : bean.getListpic()) {
			// Every shown user now has new-message text, so the greeting reached each of them.
			assertTrue(notice(url).length() > 0);
		}
	}

	@Test
	public void gridPictureLoaderReleasesFailedDownloads() throws Exception {
		// the grid's loader has 32 connections per server: a missing picture and a cancelled download
		// must each give theirs back
		ImageLoaderUtils loader = ImageLoaderUtils.getInstance();
		String files = server.server.baseUrl() + "files/";
		for (int i = 0; i < 32; i++) {
			// A file that does not exist, so this download ends without a picture.
			loader.requestResources(Uri.parse(files + "none" + i + ".png"));
			// With the interrupt flag set, the next request runs as a cancelled download.
			Thread.currentThread().interrupt();
			loader.requestResources(Uri.parse(files + "u1001-1.png"));
			// Clears the flag so the next iteration and the rest of the test are not interrupted.
			Thread.interrupted();
		}
		// After 64 failed or cancelled requests, twice the 32 connections allowed per server, a
		// fresh picture still loads only if every one of those requests gave its connection back.
		Uri pic = Uri.parse(files + "u1001-2.png");
		loader.requestResources(pic);
		// exists reports whether the picture is now in the loader's cache.
		assertTrue(loader.exists(pic));
	}

	@Test
	public void skipOrFailedGreetingStillGoesHome() throws Exception {
		Intent intent = register(R.id.ManBtn, 5);
		// The first picture's URL is kept so its owner's messages can be checked.
		String url = ((RegResBean) intent.getSerializableExtra(FateActivity.PIC_LIST_TO_HELLO)).getListpic()[0];
		FateActivity fate = Robolectric.buildActivity(FateActivity.class, intent).setup().get();
		fate.findViewById(R.id.no_say_hello).performClick();
		started(fate, FragmentHomeActivity.class);
		assertTrue(fate.isFinishing());
		// Skipping sends no greeting, so this user still has no new message.
		assertEquals("", notice(url));
		// greeting with the server gone: the failure is toasted and home opens
		FateActivity again = Robolectric.buildActivity(FateActivity.class, intent).setup().get();
		// A second grid screen is built from the same intent because the first is finishing; port
		// 1 on loopback has no listener, so the greeting fails to connect.
		UtilLibConstant.HTTP_API_DOMAIN = "http://127.0.0.1:1/";
		ShadowToast.reset();
		again.findViewById(R.id.say_hello).performClick();
		// Home opens even though the greeting failed.
		started(again, FragmentHomeActivity.class);
		assertEquals("网络连接失败，请重试。", ShadowToast.getTextOfLatestToast());
	}

	/** Each shown cell holds the picture the grid's cache has for its position. */
	private static boolean cellsShowTheirPictures(GridView grid) {
		// The adapter owns the grid's picture cache, and getBitmapAtPos puts its picture for a
		// position into the given ImageView.
		FateAdapter adapter = (FateAdapter) grid.getAdapter();
		for (int i = 0; i < grid.getChildCount(); i++) {
			// A throwaway view receives the cached picture so it can be compared.
			ImageView cached = new ImageView(grid.getContext());
			Drawable d = ((ImageView) grid.getChildAt(i).findViewById(R.id.fate_info_detail_big_img)).getDrawable();
			// Child i is adapter position firstVisible + i; for example, after scrolling to 21,
			// child 0 is position 21. The cell must show the very bitmap object the cache holds
			// for that position, so a recycled cell still showing another position's picture fails
			// the check.
			if (adapter.getBitmapAtPos(grid.getFirstVisiblePosition() + i, cached) != CashOneImage.IMAGE_SUCCESS
					|| !(d instanceof BitmapDrawable)
					|| ((BitmapDrawable) d).getBitmap() != ((BitmapDrawable) cached.getDrawable()).getBitmap()) {
				// Returning false keeps waitFor idling.
				return false;
			}
		}
		return true;
	}

	@Test
	public void greetGridWithMorePicturesThanItsCacheShowsEachCellsPictureAlsoAfterScrolling() throws Exception {
		Intent intent = register(R.id.WomanBtn, 5);
		RegResBean bean = (RegResBean) intent.getSerializableExtra(FateActivity.PIC_LIST_TO_HELLO);
		// Repeats the server's list to 40 entries by index modulo its length; for example, with 6
		// pictures, entry 7 is picture 1.
		String[] pics = new String[40];
		for (int i = 0; i < pics.length; i++) {
			pics[i] = bean.getListpic()[i % bean.getListpic().length];
		}
		bean.setListpic(pics);
		// The changed bean replaces the extra, so the grid is built from all 40 URLs.
		FateActivity fate = Robolectric.buildActivity(FateActivity.class,
				intent.putExtra(FateActivity.PIC_LIST_TO_HELLO, bean)).setup().get();
		GridView grid = (GridView) fate.findViewById(R.id.AlbumGridView);
		// the grid shows more cells than its cache's 10 blocks
		assertTrue(grid.getChildCount() > 10);
		waitFor(() -> cellsShowTheirPictures(grid));
		// Scrolling makes cells show positions whose pictures the small cache has to load again.
		grid.setSelection(21);
		// Waits first for the scroll to take effect, then for every visible cell to match the
		// cache again.
		waitFor(() -> grid.getFirstVisiblePosition() == 21 && cellsShowTheirPictures(grid));
	}
}
