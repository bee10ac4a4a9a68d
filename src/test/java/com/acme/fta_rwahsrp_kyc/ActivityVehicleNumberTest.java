package com.acme.fta_rwahsrp_kyc;

import static com.acme.fta_rwahsrp_kyc.Start.alertMessage;
import static com.acme.fta_rwahsrp_kyc.Start.type;
import static com.acme.fta_rwahsrp_kyc.Start.waitForCheck;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ActivityVehicleNumberTest {

	private HttpServer server;
	/**
	 * Kept so that opensFromLauncherWithEveryView can check which activity the launcher intent
	 * names.
	 */
	private Intent launch;
	private ActivityVehicleNumber activity;

	@Before
	public void open() throws Exception {
		server = Start.serve();
		Context app = RuntimeEnvironment.getApplication();
		launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() takes the activity through create, start and resume, so its views exist and its
		// listeners are set before any click.
		activity = Robolectric.buildActivity(ActivityVehicleNumber.class, launch).setup().get();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * The checks below show that the stored rto_code is put in front of these parts: city 01,
	 * series AB and number 1234 give reg_no GJ01AB1234.
	 */
	private void go(String city, String series, String number) throws Exception {
		type(activity, R.id.edt_vehicle_city, city);
		type(activity, R.id.edt_vehicle_series, series);
		type(activity, R.id.edt_vehicle_vehicle_number, number);
		click(R.id.activity_vehiclenumber_btn_go);
		waitForCheck(activity);
	}

	/** Opens the button's number dialog, types the number and taps Next. */
	private void dialog(int button, String number) throws Exception {
		click(button);
		// Relies on the click showing the number dialog at once, so the latest alert is that
		// dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edt_number)).setText(number);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// waitForCheck returns after one idle pass if no progress dialog is showing, so this also
		// works when the input is refused before any request.
		waitForCheck(activity);
	}

	/** Types an old number and the owner's details on the screen's own form. */
	private void oldNumberForm(String mobile) {
		type(activity, R.id.edt_number, "GJ05CD5678");
		type(activity, R.id.edt_chassis_no, "CH1");
		type(activity, R.id.edt_engine_no, "EN1");
		type(activity, R.id.edt_name, "Asha");
		type(activity, R.id.edt_mobile, mobile);
	}

	/**
	 * getNextStartedActivity removes the Intent from the queue, so call this once per expected
	 * start; it also requires that the screen finished itself.
	 */
	private Intent photoCapture() {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityPhotoCapture.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		return next;
	}

	private String lastRequest() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Vno URL new");
		// Null means the screen logged no URL, which the tests take as proof that no request was
		// made.
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	@Test
	public void opensFromLauncherWithEveryView() {
		assertEquals(ActivityVehicleNumber.class.getName(), launch.getComponent().getClassName());
		for (int id : new int[] {R.id.activity_vehiclenumber_btn_go, R.id.activity_vehiclenumber_btn_transfer,
				R.id.activity_vehiclenumber_btn_other_format, R.id.activity_vehiclenumber_btn_next,
				R.id.btn_capture_exit, R.id.edt_vehicle_city, R.id.edt_vehicle_series,
				R.id.edt_vehicle_vehicle_number, R.id.edt_number, R.id.edt_chassis_no, R.id.edt_engine_no,
				R.id.edt_name, R.id.edt_mobile, R.id.edt_address, R.id.txtDevVehicle, R.id.txtWebVehicle}) {
			assertNotNull(activity.findViewById(id));
		}
	}

	@Test
	public void regularNumberOpensPhotoCapture() throws Exception {
		// Dialog checks with other numbers come first, to show they do not change what the regular
		// check sends or opens.
		dialog(R.id.activity_vehiclenumber_btn_other_format, "XX1");
		dialog(R.id.activity_vehiclenumber_btn_transfer, "XX2");
		go("01", "AB", "1234");
		// user_id is the dealer_id stored by Start.serve; unlike the other-format and old-number
		// checks, the regular check sends no rto_id.
		assertTrue(lastRequest().endsWith("action=chk_reg_num&reg_no=GJ01AB1234&user_id=7"));
		Intent next = photoCapture();
		assertEquals("GJ01AB1234", next.getStringExtra("reg_no"));
		assertEquals("regular", next.getStringExtra("transfer"));
		assertEquals("NewDealer", next.getStringExtra("Flag"));
		assertEquals("MA3EWDE1S00123456", next.getStringExtra("chassis_num"));
		assertEquals("NB", next.getStringExtra("appType"));
		assertEquals("2026-12-01 10:15:00", next.getStringExtra("strdatetime"));
		assertEquals("rto_code", next.getStringExtra("strcmpcode"));
		// json_data carries the server's data object as JSON text.
		assertTrue(next.getStringExtra("json_data").contains("\"reg_no\":\"GJ01AB1234\""));
	}

	@Test
	public void transferNumberOpensPhotoCapture() throws Exception {
		dialog(R.id.activity_vehiclenumber_btn_other_format, "XX1");
		dialog(R.id.activity_vehiclenumber_btn_transfer, "MH12EF4321");
		assertTrue(lastRequest().endsWith("reg_no=MH12EF4321&user_id=7"));
		Intent next = photoCapture();
		assertEquals("MH12EF4321", next.getStringExtra("reg_no"));
		// The transfer path marks the Intent "true" and "OldDealer", where a typed regular number
		// gives "regular" and "NewDealer".
		assertEquals("true", next.getStringExtra("transfer"));
		assertEquals("OldDealer", next.getStringExtra("Flag"));
	}

	@Test
	public void otherFormatNumberIsCheckedWithRto() throws Exception {
		dialog(R.id.activity_vehiclenumber_btn_other_format, "GRT4521");
		// Here the number goes to the server as typed, with no rto_code prefix, and rto_id=GJ01 is
		// appended.
		assertTrue(lastRequest().endsWith("reg_no=GRT4521&user_id=7&rto_id=GJ01"));
		Intent next = photoCapture();
		assertEquals("GRT4521", next.getStringExtra("reg_no"));
		assertEquals("true", next.getStringExtra("transfer"));
		assertEquals("OB", next.getStringExtra("appType"));
	}

	@Test
	public void oldNumberWithOwnerDetailsOpensPhotoCapture() throws Exception {
		oldNumberForm("9800000000");
		// Next reads the number from edt_number rather than from the three regular-number fields.
		click(R.id.activity_vehiclenumber_btn_next);
		waitForCheck(activity);
		assertTrue(lastRequest().endsWith("reg_no=GJ05CD5678&user_id=7&rto_id=GJ01"));
		Intent next = photoCapture();
		assertEquals("GJ05CD5678", next.getStringExtra("reg_no"));
		assertEquals("true", next.getStringExtra("transfer"));
		// The owner details typed on the form reach the photo screen unchanged.
		assertEquals("CH1", next.getStringExtra("chassis_no"));
		assertEquals("EN1", next.getStringExtra("engine_no"));
		assertEquals("Asha", next.getStringExtra("owner_name"));
		assertEquals("9800000000", next.getStringExtra("mobile"));
	}

	@Test
	public void refusedNumberShowsServerMessage() throws Exception {
		go("02", "ZZ", "1");
		assertEquals("Vehicle GJ02ZZ1 is not registered", alertMessage());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
		// With the server stopped the request cannot connect, so the screen shows its generic
		// alert instead of a server message.
		server.stop(0);
		go("01", "AB", "1234");
		assertEquals("Server not responding...", alertMessage());
	}

	@Test
	public void unreachableServerOrMissingDataShowsAlert() throws Exception {
		// The new handler answers code 200 but with no data object, so a success code without data
		// must also give the generic alert.
		server.removeContext("/");
		server.createContext("/", exchange -> {
			byte[] body = "{\"response\":{\"ResponseCode\":\"200\"}}".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		go("01", "AB", "1234");
		assertEquals("Server not responding...", alertMessage());
		assertNull(shadowOf(activity).getNextStartedActivity());
		server.stop(0);
		go("01", "AB", "1234");
		assertEquals("Server not responding...", alertMessage());
	}

	@Test
	public void noNetworkShowsAlertWithoutRequest() throws Exception {
		// With no active network the screen refuses before building a URL, so nothing is logged.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		go("01", "AB", "1234");
		assertEquals("Network Not Found", alertMessage());
		assertNull(lastRequest());
	}

	@Test
	public void websiteLinkOpensBrowser() {
		click(R.id.txtWebVehicle);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.company.example", view.getDataString());
	}

	@Test
	public void backDoesNothingAndExitLeaves() {
		// Back is swallowed without finishing; only the exit button closes the screen.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		click(R.id.btn_capture_exit);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void harmlessMistakesShowAlerts() throws Exception {
		// An empty series counts as a missing field, so no check is sent.
		go("01", "", "1234");
		assertEquals("Fill All Details First", alertMessage());
		// A number of one space is refused just like an empty one.
		dialog(R.id.activity_vehiclenumber_btn_transfer, " ");
		assertEquals("Enter Number First", alertMessage());
		dialog(R.id.activity_vehiclenumber_btn_other_format, "");
		assertEquals("Enter Number First", alertMessage());
		// With edt_number empty, Next asks for the number first; with a number but no mobile, it
		// asks for all details.
		click(R.id.activity_vehiclenumber_btn_next);
		assertEquals("Enter Number First", alertMessage());
		oldNumberForm("");
		click(R.id.activity_vehiclenumber_btn_next);
		assertEquals("Fill All Details First", alertMessage());
		// None of these mistakes may send a request or open another screen.
		assertNull(lastRequest());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
