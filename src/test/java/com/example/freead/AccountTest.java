/*
 * Drives the account screens under Robolectric: registration, login, the forgotten-password code
 * flow, password change from two entry points, logout, and the exit that follows a forced
 * re-login. Small helpers type into fields and click views by id, and refused checks that a click
 * ends in a toast and opens no screen. Flows are followed screen by screen with follow, in the
 * order the app opens them. Results are checked in the UI, in the "freeAd" and "User"
 * SharedPreferences, and by calling the server's Public/login endpoint directly, where status 1
 * means the credentials work and 0 means they do not.
 */
package com.example.freead;

import static com.example.freead.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.example.freead.ui.ChangePwdActivity;
import com.example.freead.ui.ForgetPwdActivity;
import com.example.freead.ui.LoginActivity;
import com.example.freead.ui.MainActivity;
import com.example.freead.ui.ProtocolActivity;
import com.example.freead.ui.RegisterActivity;
import com.example.freead.ui.StartActivity;

/** Register, log in, forgotten password, change password, log out; ExitApplication's exit. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Called once for the class, before any test, because every test below talks to the server
	 * either through the app or through api.
	 */
	@BeforeClass
	public static void server() {
		startServer();
	}

	/**
	 * Replaces the whole text of the field; a view with that id that is not an EditText fails the
	 * cast.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Clicks, and checks that the app refuses with this toast and starts no screen. */
	private static void refused(Activity a, int id, String toast) {
		click(a, id);
		awaitToast(toast);
		// getNextStartedActivity removes the intent it returns, so null means the refused click
		// queued no new screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/**
	 * Mode 0 is Context.MODE_PRIVATE; this file holds the Login_success, exit and password values
	 * the tests check.
	 */
	private static SharedPreferences freeAd() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("freeAd", 0);
	}

	/**
	 * The two follow calls expect StartActivity to open first and MainActivity after it, so a
	 * login that skips StartActivity fails here.
	 */
	private static void logIn(LoginActivity login, String phone, String password) {
		type(login, R.id.activity_login_edt_phone, phone);
		type(login, R.id.activity_login_edt_pwd, password);
		click(login, R.id.activity_login_btn_login);
		follow(StartActivity.class);
		follow(MainActivity.class);
	}

	/**
	 * The personal fragment's views may not exist right after the radio click, so the loop waits
	 * until its change-password row is found.
	 */
	private static MainActivity personalTab(String phone) {
		loggedIn(phone);
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.radio_own);
		idleUntil(() -> main.findViewById(R.id.fragment_personal_ll_change_pwd) != null);
		return main;
	}

	/**
	 * Reaches registration the way a user does, through the login screen's register button, and
	 * fills the fields without submitting so each test chooses what to click.
	 */
	private static RegisterActivity register(String phone, String pwd, String pwd2) {
		click(launch(LoginActivity.class), R.id.activity_login_btn_res);
		RegisterActivity reg = follow(RegisterActivity.class);
		type(reg, R.id.activity_register_edt_phone, phone);
		type(reg, R.id.activity_register_edt_pwd, pwd);
		type(reg, R.id.activity_register_edt_confirm_pwd, pwd2);
		return reg;
	}

	@Test
	public void registerOpensLoginAndTheNewUserCanLogIn() {
		String phone = newPhone();
		RegisterActivity reg = register(phone, "abc123", "abc123");
		click(reg, R.id.activity_register_btn_register);
		awaitToast("注册成功");
		follow(LoginActivity.class);
		assertTrue(reg.isFinishing());
		// The server check proves the password was stored as typed, not only that the screen
		// reported success.
		assertEquals(1, api("Public/login", "username", phone, "password", "abc123").optInt("status"));
	}

	@Test
	public void registerRefusesEmptyFieldsDifferentPasswordsNoAgreementAndATakenName() {
		// The refusals follow the order the register button checks them: empty phone, empty
		// password, empty confirmation, mismatch, agreement not ticked, then the server's
		// already-registered answer; each step fills one more field so the next rule is reached.
		String taken = registeredUser();
		RegisterActivity reg = register("", "", "");
		refused(reg, R.id.activity_register_btn_register, "申请账号不能为空!");
		type(reg, R.id.activity_register_edt_phone, taken);
		refused(reg, R.id.activity_register_btn_register, "申请密码不能为空!");
		type(reg, R.id.activity_register_edt_pwd, "123456");
		refused(reg, R.id.activity_register_btn_register, "确认密码不能为空!");
		type(reg, R.id.activity_register_edt_confirm_pwd, "654321");
		refused(reg, R.id.activity_register_btn_register, "两次密码输入不一致!");
		type(reg, R.id.activity_register_edt_confirm_pwd, "123456");
		((CheckBox) reg.findViewById(R.id.checkbax_arragment)).performClick();
		// The agreement box clicked above starts ticked, so that click unticks it; the click after
		// this line ticks it again before the taken-number check.
		refused(reg, R.id.activity_register_btn_register, "请阅读并同意乐享协议条款!");
		((CheckBox) reg.findViewById(R.id.checkbax_arragment)).performClick();
		refused(reg, R.id.activity_register_btn_register, "该手机号已注册");
		assertFalse(reg.isFinishing());
	}

	@Test
	public void agreementPageOpensFromRegister() {
		click(register("", "", ""), R.id.tv_agreement);
		ProtocolActivity page = follow(ProtocolActivity.class);
		assertEquals("青禾协议", ((TextView) page.findViewById(R.id.common_titlebar_tv_title)).getText().toString());
		WebView web = page.findViewById(R.id.activity_my_news_webview);
		// The protocol page's address is read from the WebView shadow's last loaded URL, not from
		// the screen.
		assertEquals("http://app3.service.example/index.php?s=/Info/Index/protocol", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void logInOpensStartThenMain() {
		// registeredUser's password is 123456, as the login below uses.
		String phone = registeredUser();
		LoginActivity login = launch(LoginActivity.class);
		logIn(login, phone, "123456");
		assertTrue(login.isFinishing());
		assertTrue(freeAd().getBoolean("Login_success", false));
		// The uid the app saves in "User" must equal the uid the server returns for the same
		// credentials.
		assertEquals(api("Public/login", "username", phone, "password", "123456").optString("uid"),
				RuntimeEnvironment.getApplication().getSharedPreferences("User", 0).getString("uid", null));
	}

	@Test
	public void logInRefusesEmptyFieldsAndAWrongPassword() {
		String phone = registeredUser();
		LoginActivity login = launch(LoginActivity.class);
		refused(login, R.id.activity_login_btn_login, "登陆账号不能为空!");
		type(login, R.id.activity_login_edt_phone, phone);
		refused(login, R.id.activity_login_btn_login, "登陆密码不能为空!");
		type(login, R.id.activity_login_edt_pwd, "654321");
		refused(login, R.id.activity_login_btn_login, "密码错误");
		// A refused login must leave Login_success false and the login screen open.
		assertFalse(freeAd().getBoolean("Login_success", false));
		assertFalse(login.isFinishing());
	}

	@Test
	public void forgottenPasswordCodeThenNewPasswordThenLogIn() throws Exception {
		String phone = registeredUser();
		click(launch(LoginActivity.class), R.id.activity_login_btn_forget_pwd);
		ForgetPwdActivity forget = follow(ForgetPwdActivity.class);
		type(forget, R.id.edt_phone, phone);
		refused(forget, R.id.activity_forget_pwd_btn_commit, "验证码不能为空!");
		// The test reads the verification code from standard output, so output is copied into a
		// buffer while the code is requested; with autoflush on, each write still reaches the real
		// console too.
		PrintStream out = System.out;
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		System.setOut(new PrintStream(new FilterOutputStream(out) {
			@Override
			public void write(int b) throws IOException {
				super.write(b);
				seen.write(b);
			}
		}, true));
		try {
			click(forget, R.id.getcode_btn);
			awaitToast("验证码已发送");
		} finally {
			// Restored in finally so a failed toast wait does not leave System.out redirected for
			// the tests that follow.
			System.setOut(out);
		}
		Matcher code = Pattern.compile("code for " + phone + ": (\\d+)").matcher(seen.toString("UTF-8"));
		assertTrue(seen.toString("UTF-8"), code.find());
		// A wrong code is made by using 000000 unless that is the real one: a real code 000000
		// gives 000001, any other gives 000000.
		type(forget, R.id.edt_code, code.group(1).equals("000000") ? "000001" : "000000");
		refused(forget, R.id.activity_forget_pwd_btn_commit, "验证码错误");
		type(forget, R.id.edt_code, code.group(1));
		click(forget, R.id.activity_forget_pwd_btn_commit);
		ChangePwdActivity change = follow(ChangePwdActivity.class);
		type(change, R.id.activity_change_pwd_edt_new_pwd, "new777");
		type(change, R.id.activity_change_pwd_edt_new_pwd2, "new777");
		click(change, R.id.activity_change_pwd_btn_commit);
		awaitToast("修改成功");
		logIn(follow(LoginActivity.class), phone, "new777");
		// Status 0 for the old password shows the reset replaced it rather than adding a second
		// one.
		assertEquals(0, api("Public/login", "username", phone, "password", "123456").optInt("status"));
	}

	@Test
	public void changePasswordFromThePersonalTabThenLogInWithIt() {
		String phone = registeredUser();
		click(personalTab(phone), R.id.fragment_personal_ll_change_pwd);
		ChangePwdActivity change = follow(ChangePwdActivity.class);
		type(change, R.id.activity_change_pwd_edt_new_pwd, "new888");
		type(change, R.id.activity_change_pwd_edt_new_pwd2, "new888");
		click(change, R.id.activity_change_pwd_btn_commit);
		awaitToast("修改成功");
		LoginActivity login = follow(LoginActivity.class);
		// After a change from the personal tab the app opens the login screen and closes the
		// change screen.
		assertTrue(change.isFinishing());
		assertEquals(0, api("Public/login", "username", phone, "password", "123456").optInt("status"));
		logIn(login, phone, "new888");
	}

	@Test
	public void changePasswordRefusesEmptyAndDifferentPasswords() {
		click(personalTab(registeredUser()), R.id.fragment_personal_ll_change_pwd);
		ChangePwdActivity change = follow(ChangePwdActivity.class);
		// The refusals come in order: empty new password, empty confirmation, then a mismatch such
		// as new999 against new990.
		refused(change, R.id.activity_change_pwd_btn_commit, "新密码输入不能为空！");
		type(change, R.id.activity_change_pwd_edt_new_pwd, "new999");
		refused(change, R.id.activity_change_pwd_btn_commit, "确认密码输入不能为空！");
		type(change, R.id.activity_change_pwd_edt_new_pwd2, "new990");
		refused(change, R.id.activity_change_pwd_btn_commit, "两次密码输入不一致！");
	}

	@Test
	public void logOutFromThePersonalTabOpensLoginAndCancelStays() {
		MainActivity main = personalTab(registeredUser());
		click(main, R.id.fragment_personal_btn_exit);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出当前账号吗？", ((TextView) ask.findViewById(R.id.message)).getText().toString());
		// The negative button must close the dialog without finishing MainActivity or starting any
		// screen.
		ask.findViewById(R.id.negativeButton).performClick();
		assertFalse(ask.isShowing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(main.isFinishing());
		// The second attempt uses the exit row rather than the exit button, and confirms with the
		// positive button.
		click(main, R.id.fragment_personal_ll_exit);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		follow(LoginActivity.class);
		assertTrue(main.isFinishing());
		assertTrue(freeAd().getBoolean("exit", false));
	}

	@Test
	public void reLoginExitForgetsThePasswordAndFinishesEveryScreen() {
		MainActivity main = personalTab(registeredUser());
		click(main, R.id.fragment_personal_ll_change_pwd);
		ChangePwdActivity change = follow(ChangePwdActivity.class);
		// LoginActivity is launched with the reLogin extra on top of MainActivity and
		// ChangePwdActivity; with that extra it shows a dialog that cannot be cancelled.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("reLogin", "reLogin");
		LoginActivity login = launch(LoginActivity.class, intent);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The short advance lets work posted by the exit run before the finishing checks.
		advance(10);
		// All three screens finishing shows the exit closes every open activity, not just the
		// login screen.
		assertTrue(main.isFinishing() && change.isFinishing() && login.isFinishing());
		assertEquals("", freeAd().getString("password", null));
		// The default true makes a missing key fail; only a stored false passes.
		assertFalse(freeAd().getBoolean("Login_success", true));
	}
}
