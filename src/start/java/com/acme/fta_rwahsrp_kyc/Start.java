package com.acme.fta_rwahsrp_kyc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.acme.fta_rwahsrp_kyc.utils.PreferenceConnector;
import com.sun.net.httpserver.HttpServer;

import hsrp.HsrpServer;

import java.nio.file.Paths;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The README's start: plays the host and the user. It starts the HSRP stand-in on a free loopback
 * port, stores the settings, opens ActivityVehicleNumber, types the regular number given as
 * -Dcity, -Dseries and -Dnumber, taps Go and prints what the user gets.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** Starts the stand-in and points base_url, dealer_id and rto_code at it. */
	static HttpServer serve() throws Exception {
		HttpServer server = HsrpServer.start(0, Paths.get("stubs/hsrp/vehicles.csv"));
		Context app = RuntimeEnvironment.getApplication();
		PreferenceConnector.writeString(app, "base_url", HsrpServer.baseUrl(server));
		PreferenceConnector.writeString(app, "dealer_id", "7");
		PreferenceConnector.writeString(app, "rto_code", "GJ01");
		return server;
	}

	/** Runs the main looper until the check's progress dialog is gone. */
	static void waitForCheck(ActivityVehicleNumber activity) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (activity.pDialog == null || !activity.pDialog.isShowing()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("the registration check did not end");
	}

	static String alertMessage() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	static void type(ActivityVehicleNumber activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void start() throws Exception {
		HttpServer server = serve();
		try {
			ActivityVehicleNumber activity = Robolectric.setupActivity(ActivityVehicleNumber.class);
			type(activity, R.id.edt_vehicle_city, System.getProperty("city", ""));
			type(activity, R.id.edt_vehicle_series, System.getProperty("series", ""));
			type(activity, R.id.edt_vehicle_vehicle_number, System.getProperty("number", ""));
			activity.findViewById(R.id.activity_vehiclenumber_btn_go).performClick();
			waitForCheck(activity);
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				System.out.println("Alert: " + alertMessage());
				return;
			}
			System.out.println("Opened " + next.getComponent().getShortClassName());
			Bundle extras = next.getExtras();
			for (String key : new TreeSet<>(extras.keySet())) {
				System.out.println("  " + key + " = " + extras.get(key));
			}
		} finally {
			server.stop(0);
		}
	}
}
