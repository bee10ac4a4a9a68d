/*
 * Collects a vehicle registration number in one of three ways and checks it against a server
 * before opening ActivityPhotoCapture: split fields with a "GJ" prefix, a transfer dialog, or
 * another-format number from a dialog or an on-screen field. Each click handler sets the mode
 * flags IS_OLD_NUM and IS_TRF_NUM, plus Flag for two of them. It then starts Check_Registration,
 * which reads those flags and vNumber to build the query URL. The result goes to onPostExecute on
 * the UI thread, which parses it and calls TypeSelection. TypeSelection forwards the typed owner
 * details and the server data, then finishes this activity. The back button is ignored, so the
 * user leaves through btn_exit or a successful check.
 */
package com.acme.fta_rwahsrp_kyc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.acme.fta_rwahsrp_kyc.utils.PreferenceConnector;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ActivityVehicleNumber extends Activity {

	Button btn_next,btn_go,btn_transfer,btn_otherFormat,btn_go_old,btn_exit;
	EditText edt_city, edt_series, edt_VehicleNumber;
	EditText edt_chassis_no, edt_engine_no, edt_name, edt_mobile,
	edt_address;
	String[] items;
	AlertDialog.Builder builder;
	/**
	 * strRegNo is built by the Go handler, but doInBackground replaces it with vNumber in transfer
	 * and old-format modes. It is sent onward as the registration number. chassis_number, app_type
	 * and str_result_date are copied from the server's "data" object.
	 */
	String str_result_code,str_result_date = "",
			str_result_msg = "",strRegNo,json ,reg_no, app_type, chassis_number;
	JSONObject objData, objResponse, finalResult;
	HttpClient httpClient;
	HttpResponse response;
	HttpGet httpGet;
	public ProgressDialog pDialog;
	String str_cmp_code;
	/**
	 * Mode flags are set before each Check_Registration run. doInBackground reads them to choose
	 * the URL, and TypeSelection reads them to choose the "transfer" extra.
	 */
	boolean IS_OLD_NUM = false,IS_TRF_NUM=false,IS_Other_NUM=false;
	/**
	 * Being static, it holds one value shared by every instance of this activity. It is forwarded
	 * under the "password" extra key.
	 */
	public static String strUserName;
	EditText edit;
	/**
	 * vNumber holds the trimmed number typed in a dialog or in edt_number. Flag becomes
	 * "NewDealer" on Go or "OldDealer" on transfer. The other-format paths leave it at its
	 * previous value, which starts as empty.
	 */
	String vNumber = "",oldRtoCode="",Flag="";
	private TextView txtDevVehicle,txtWebVehicle;

	ArrayList<String> arr_app_type = new ArrayList<String>();

	/**
	 * Must run after setContentView, because findViewById searches the layout set there. It also
	 * asks for the soft keyboard on the series field.
	 */
	private void initWidget() {

		btn_go = findViewById(R.id.activity_vehiclenumber_btn_go);
		btn_transfer = findViewById(R.id.activity_vehiclenumber_btn_transfer);
		btn_otherFormat= findViewById(R.id.activity_vehiclenumber_btn_other_format);
		btn_exit=findViewById(R.id.btn_capture_exit);
		edt_city = findViewById(R.id.edt_vehicle_city);
		edt_series = findViewById(R.id.edt_vehicle_series);
		edt_VehicleNumber = findViewById(R.id.edt_vehicle_vehicle_number);
		edt_chassis_no = findViewById(R.id.edt_chassis_no);
		edt_engine_no = findViewById(R.id.edt_engine_no);
		edt_name = findViewById(R.id.edt_name);
		edt_mobile = findViewById(R.id.edt_mobile);
		edt_address = findViewById(R.id.edt_address);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edt_series, InputMethodManager.SHOW_IMPLICIT);
		txtDevVehicle=findViewById(R.id.txtDevVehicle);
		txtWebVehicle=findViewById(R.id.txtWebVehicle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehiclenumber);
		str_cmp_code = "rto_code";
		// The setText calls below depend on initWidget having assigned these fields first.
		initWidget();
		edt_city.setText("");
		edt_series.setText("");
		edt_VehicleNumber.setText("");

		btn_go.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Regular mode clears both flags. doInBackground then sends strRegNo without
				// rto_id, and TypeSelection sets "transfer" to "regular".
				Flag="NewDealer";
				IS_OLD_NUM = false;
				IS_TRF_NUM = false;
				if (!isNetworkConnected()) {
					noNetwork();
				} else {
					if (edt_city.getText().toString().trim().equals("")
							|| edt_series.getText().toString().trim().equals("")
							|| edt_VehicleNumber.getText().toString().trim().equals("")) {
						emptyDetails();
					} else {
						// Builds the number from the trimmed parts. For example, city "01", series
						// "AB" and number "1234" give "GJ01AB1234".
						strRegNo = "GJ" + edt_city.getText().toString().trim()
								+ edt_series.getText().toString().trim() + edt_VehicleNumber.getText().toString().trim();
						new Check_Registration().execute();
					}
				}
			}
		});

		btn_transfer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				transfer_Number_dialog();
			}
		});

		btn_otherFormat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				oldNumber_dialog();
			}
		});
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				finish();
            }
        });
		txtWebVehicle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String url = "http://www.company.example";
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("error",e.toString());
				}
			}
		});
		// This is the edt_number in the activity layout. The two dialogs each inflate their own
		// edt_number and keep it in a local variable.
		edit = findViewById(R.id.edt_number);
		btn_next = findViewById(R.id.activity_vehiclenumber_btn_next);

		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This path requires chassis, engine, mobile and name; address may be empty. It
				// then runs the check in old-format mode.
				vNumber = edit.getText().toString().trim();
				if (!isNetworkConnected()) {
					noNetwork();
				} else {
					if (vNumber.equals("")) {
						enterNumber();
					} else {

						if (edt_chassis_no.getText().toString().trim()
								.equals("")
								|| edt_engine_no.getText().toString().trim()
										.equals("")
								|| edt_mobile.getText().toString().trim()
										.equals("")
								|| edt_name.getText().toString().trim()
										.equals("")) {

							emptyDetails();
						} else {
							IS_OLD_NUM = true;
							IS_TRF_NUM = false;
							new Check_Registration().execute();
						}
					}
				}
			}
		});
	}
	/**
	 * Returns true whenever an active network exists. It does not test whether the server can be
	 * reached.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null;
	}

	/**
	 * Turns arr_app_type into items. With more than one label it shows a chooser and launches from
	 * the tap; otherwise it launches at once. If putting the code extra or starting the activity
	 * throws, the catch sends the same intent again with strcmpcode "00".
	 */
	public void TypeSelection(final JSONObject objData) {
		items = new String[arr_app_type.size()];
		items = arr_app_type.toArray(items);

		if (arr_app_type.size() > 1) {
			builder = new AlertDialog.Builder(ActivityVehicleNumber.this,R.style.AppCompatAlertDialogStyle);
			builder.setTitle("Select Type");
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// The chooser rebuilds the number from the untrimmed fields, with a hyphenated
					// variant such as "GJ-01-AB-1234". In transfer mode both are replaced by
					// strRegNo, which is vNumber, and by the server's chasis_no.
					String strRegNo = "GJ" + edt_city.getText().toString()
							+ edt_series.getText().toString()
							+ edt_VehicleNumber.getText().toString();
					String chassisNumber = "GJ-" + edt_city.getText().toString()
							+ "-" + edt_series.getText().toString() + "-"
							+ edt_VehicleNumber.getText().toString();

					if (IS_TRF_NUM) {
						strRegNo = ActivityVehicleNumber.this.strRegNo;
						chassisNumber = ActivityVehicleNumber.this.chassis_number;
					}

					Intent intent = new Intent();

					intent.setClass(ActivityVehicleNumber.this,
							ActivityPhotoCapture.class);
					intent.putExtra("chassis_no", edt_chassis_no.getText()
							.toString());
					intent.putExtra("engine_no", edt_engine_no.getText()
							.toString());
					intent.putExtra("mobile", edt_mobile.getText().toString());
					intent.putExtra("address", edt_address.getText().toString());
					intent.putExtra("owner_name", edt_name.getText().toString());
					intent.putExtra("name", strRegNo);
					intent.putExtra("chassis_number", chassisNumber);
					intent.putExtra("strdatetime", str_result_date);
					intent.putExtra("appType", app_type);
					intent.putExtra("password", strUserName);
					intent.putExtra("json_data", objData.toString());
					try {
						// str_cmp_code is the literal "rto_code" assigned in onCreate.
						intent.putExtra("strcmpcode", str_cmp_code);
						startActivity(intent);
						ActivityVehicleNumber.this.finish();
						// finish() only schedules the activity's end, so these resets still run
						// afterwards.
						items = null;
						arr_app_type.clear();
						edt_city.setText("");
						edt_series.setText("");
						edt_VehicleNumber.setText("");

					} catch (Exception e) {

						intent.putExtra("strcmpcode", "00");
						startActivity(intent);
						ActivityVehicleNumber.this.finish();
						items = null;
						arr_app_type.clear();
						edt_city.setText("");
						edt_series.setText("");
						edt_VehicleNumber.setText("");
					}
				}
			});

			AlertDialog alert = builder.create();
			alert.show();

		} else {
			// Single-type path, which also carries "transfer" and "Flag" extras that the chooser
			// path does not send.
			Intent intent = new Intent();

			// The "transfer" extra is "true" for transfer or old-format and "regular" otherwise.
			// Transfer wins when both flags are set.
			if (IS_TRF_NUM) {
				intent.putExtra("transfer", String.valueOf(IS_TRF_NUM));
			}
			else if (IS_OLD_NUM) {
				intent.putExtra("transfer", String.valueOf(IS_OLD_NUM));
			}
			else {
				intent.putExtra("transfer", "regular");
			}

			intent.setClass(ActivityVehicleNumber.this,
					ActivityPhotoCapture.class);
			intent.putExtra("chassis_no", edt_chassis_no.getText().toString());
			intent.putExtra("engine_no", edt_engine_no.getText().toString());
			intent.putExtra("mobile", edt_mobile.getText().toString());
			intent.putExtra("address", edt_address.getText().toString());
			intent.putExtra("owner_name", edt_name.getText().toString());
			intent.putExtra("Flag",Flag);

			intent.putExtra("reg_no", strRegNo);
			// This is the server's chasis_no, not a hyphenated number as in the chooser. The key names
			// here (reg_no, chassis_num, Flag) differ from the chooser branch (name,
			// chassis_number), so the receiver has to read both.
			intent.putExtra("chassis_num", chassis_number);
			intent.putExtra("strdatetime", str_result_date);
			intent.putExtra("appType", app_type);
			intent.putExtra("json_data", objData.toString());
			intent.putExtra("password", strUserName);
			try {
				intent.putExtra("strcmpcode", str_cmp_code);
				startActivity(intent);
				ActivityVehicleNumber.this.finish();
				items = null;
				edt_city.setText("");
				edt_series.setText("");
				edt_VehicleNumber.setText("");

			} catch (Exception e) {
				intent.putExtra("strcmpcode", "00");
				startActivity(intent);
				ActivityVehicleNumber.this.finish();
				items = null;
				edt_city.setText("");
				edt_series.setText("");
				edt_VehicleNumber.setText("");
			}
		}

	}

	/**
	 * Unlike btn_next, this other-format dialog checks only that the number is non-empty before
	 * running in old-format mode. It leaves Flag unchanged.
	 */
	protected void oldNumber_dialog() {

		final View view = LayoutInflater.from(this).inflate(
				R.layout.custom_number_dialog, null);
		// This local variable shadows the edit field, so the number comes from the dialog's own
		// view.
		final EditText edit = view.findViewById(R.id.edt_number);

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
		builder.setTitle("Vehicle Number").setView(view);
		builder.setPositiveButton("Next",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						vNumber = edit.getText().toString().trim();
						if (!isNetworkConnected()) {
							noNetwork();
						} else {
							if (vNumber.equals("")) {
								enterNumber();
							} else {
								IS_OLD_NUM = true;
								IS_TRF_NUM = false;
								new Check_Registration().execute();
							}
						}
					}
				});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.show();
	}

	/**
	 * Transfer mode: the typed number becomes reg_no, and Flag becomes "OldDealer".
	 */
	protected void transfer_Number_dialog() {

		final View view = LayoutInflater.from(this).inflate(
				R.layout.transfer_number_dialog, null);
		final EditText edit = view.findViewById(R.id.edt_number);

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
		builder.setTitle("Vehicle Number").setView(view);
		builder.setPositiveButton("Next",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						vNumber = edit.getText().toString().trim();
						if (!isNetworkConnected()) {
							noNetwork();
						} else {
							if (vNumber.equals("")) {
								enterNumber();
							} else {
								IS_TRF_NUM = true;
								IS_OLD_NUM = false;
								Flag="OldDealer";
								new Check_Registration().execute();
							}
						}
					}
				});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.show();
	}

	/**
	 * Shows a titled message; the Ok button only dismisses it.
	 */
	public void alert_error(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
		builder.setTitle("Alert");
		builder.setMessage(msg);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
	public void emptyDetails() {
		alert_error("Fill All Details First");
	}

	public void noNetwork() {
		alert_error("Network Not Found");
	}

	public void enterNumber() {
		alert_error("Enter Number First");
	}

	/**
	 * onPreExecute shows a non-cancelable progress dialog. doInBackground runs the request off the
	 * UI thread and stores results in activity fields. onPostExecute reads those fields back on
	 * the UI thread and dismisses the dialog.
	 */
	class Check_Registration extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(
					ActivityVehicleNumber.this, R.style.AppCompatAlertDialogStyle);
			pDialog.setMessage("Checking Registration...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Reset so that any failure below leaves objResponse null, which onPostExecute
				// reports as "Server not responding...".
				objResponse = null;
				httpClient = new DefaultHttpClient();
				// In transfer and old-format modes the typed vNumber becomes reg_no. In regular
				// mode the "GJ"-prefixed strRegNo from the Go handler is kept.
				if(IS_TRF_NUM)
				{
					strRegNo=vNumber;
				}
				// Old-format numbers are checked together with the stored RTO code
				if(IS_OLD_NUM) {
					strRegNo=vNumber;
					// base_url is joined directly to "action=...", so it must already end in a
					// query separator. URLEncoder makes the number URL-safe, for example a space
					// becomes "+". A missing dealer_id or rto_code is sent as "0".
					String old_no_new_url=PreferenceConnector.readString(ActivityVehicleNumber.this,"base_url","")+"action=chk_reg_num&reg_no="+URLEncoder.encode(strRegNo, "UTF-8")+"&user_id="+PreferenceConnector.readString(ActivityVehicleNumber.this,"dealer_id","0")+"&rto_id="+PreferenceConnector.readString(getApplicationContext(),"rto_code","0");
					Log.e("Vno URL new", old_no_new_url);
					httpGet = new HttpGet(old_no_new_url);
				}
				else
				{
					String regular_num_new_url=PreferenceConnector.readString(ActivityVehicleNumber.this,"base_url","")+"action=chk_reg_num&reg_no="+URLEncoder.encode(strRegNo, "UTF-8")+"&user_id="+PreferenceConnector.readString(ActivityVehicleNumber.this,"dealer_id","0");
					Log.e("Vno URL new",regular_num_new_url);
					httpGet = new HttpGet(regular_num_new_url);
				}
				// Any network, parse or missing-"response" exception is caught below and only
				// printed.
				response = httpClient.execute(httpGet);
				json = EntityUtils.toString(response.getEntity());
				finalResult = new JSONObject(json);
				objResponse = finalResult.getJSONObject("response");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (objResponse != null) {
				// optString gives "" for absent keys. A missing code therefore fails the "200"
				// test and shows the server message, which may be empty.
				str_result_code = objResponse.optString("ResponseCode");
				str_result_msg = objResponse.optString("ResponseMessage");
				if (str_result_code.equalsIgnoreCase("200")) {
					arr_app_type.clear();

					try {
						// getString("date") throws if "date" is absent, which skips the label
						// mapping below. The optString reads before it never throw.
						objData = finalResult.getJSONObject("data");
						Log.e("objData", objData.toString());

						reg_no = objData.optString("reg_no");
						app_type = objData.optString("app_type");
						chassis_number = objData.optString("chasis_no");

						// After the clear above, the list holds just this response's app_type.
						arr_app_type.add(app_type);
						str_result_date = objData.getString("date");

						// Replace application type codes with display labels
						if (arr_app_type.size() > 0) {
							for (int i = 0; i < arr_app_type.size(); i++) {
								// Known codes become labels, for example "OB" becomes "OB - (Old
								// HSRP)", and unknown codes stay as they are. Only the list
								// changes; app_type keeps the raw code that is sent as "appType".
								if("NB".equals(arr_app_type.get(i)))
								{
									arr_app_type.set(i,"NB - (New HSRP)");
								}
								if("OB".equals(arr_app_type.get(i)))
								{
									arr_app_type.set(i,"OB - (Old HSRP)");
								}
								if("DF".equals(arr_app_type.get(i)))
								{
									arr_app_type.set(i,"DF - (Damage HSRP)");
								}
								if("DR".equals(arr_app_type.get(i)))
								{
									arr_app_type.set(i,"DR - (Damage HSRP)");
								}
								if("DB".equals(arr_app_type.get(i)))
								{
									arr_app_type.set(i,"DB - (Damage HSRP)");
								}
							}
						}

					} catch (Exception e) {

					}
					// This runs even when reading "date" above failed, but not without "data".
					if (objData == null) {
						alert_error("Server not responding...");
					} else {
						TypeSelection(objData);
					}
				} else {
					alert_error(str_result_msg);

				}
			} else {
				alert_error("Server not responding...");
			}
			// Runs on every path, after the alert or the launch, to close the dialog opened in
			// onPreExecute.
			pDialog.dismiss();
		}
	}
	/**
	 * Left empty so the back button does nothing here.
	 */
	@Override
	public void onBackPressed() {
	}

}
