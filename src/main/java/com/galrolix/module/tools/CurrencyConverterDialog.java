/*
 * Builds a dialog that converts an amount between two currencies by querying a remote calculator
 * service and showing its reply. The constructor inflates the converter layout into the shared
 * dialog container, then binds the button and caches the input and result views. onViewClick
 * routes the convert button to onConvert, which reads the fields, fetches and parses JSON in a
 * background task, and writes the formatted text into the result view on the UI thread.
 */
package com.galrolix.module.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrolix.bases.BaseDialog;
import com.galrolix.financemanager.R;
import com.galrolix.utility.AlertUtil;
import com.galrolix.utility.HttpUtils;
import com.galrolix.utility.CommonUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CurrencyConverterDialog extends BaseDialog {

	public CurrencyConverterDialog(Context context) {
		super(context);
		setContentView(R.layout.base_dialog);
		setTitle(R.string.currency_converter);
		LinearLayout container = (LinearLayout)findViewById(R.id.container);

		LayoutInflater inflater = getLayoutInflater();
		View converter = inflater.inflate(R.layout.currency_converter, null);
		container.addView(converter);
		
		// bindEvents has to run after the converter view is added, because its findViewById calls
		// look up views that exist only once the inflated layout is in the container.
		bindEvents();
	}

	private void bindEvents() {
		OnViewClickListener listener = new OnViewClickListener();
		findViewById(R.id.buttonConvert).setOnClickListener(listener);
		fromEditText = (EditText)findViewById(R.id.editTextFrom);
		toEditText = (EditText)findViewById(R.id.editTextTo);
		valueEditText = (EditText)findViewById(R.id.editTextValue);
		resultTextView = (TextView)findViewById(R.id.textViewResult);
	}
	
	@Override
	public void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.buttonConvert:
			onConvert();
			break;
		}
	}

	EditText fromEditText;
	EditText toEditText;
	EditText valueEditText;
	TextView resultTextView;
	private void onConvert() {
		if (!CommonUtil.hasInternetConnection(getContext())) {
			AlertUtil.showAlert(null, R.string.no_connection);
			return;
		}

		String from = fromEditText.getText().toString().trim();
		String value = valueEditText.getText().toString().trim();
		String to = toEditText.getText().toString().trim();
		// The amount and source code are joined, and the target follows "=?". For value "10", from
		// "USD" and to "EUR", the query part is q=10USD=?EUR. The fields go in as trimmed text.
		final String queryString = String.format("http://www.google.com/ig/calculator?hl=en&q=%s%s=?%s", value, from, to);
		// The request runs off the UI thread, and its answer is shown back on it.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// "Error!" is the text shown when any listed exception is caught or the reply's
				// error field is not empty.
				String result = "Error!";
				try {
					String resultJson = HttpUtils.getContents(queryString);
					JSONObject rootObject = (JSONObject) new JSONTokener(resultJson).nextValue(); 
					String lhs = rootObject.getString("lhs");
					String rhs = rootObject.getString("rhs");
					String error = rootObject.getString("error");
					if (error == null || error.length() <= 0) {
						result = String.format("%s = %s", lhs, rhs);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (ProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				resultTextView.setText(result);
			}
		}.execute();

	}



	public static void show(Context context) {
		new CurrencyConverterDialog(context).show();
	}
}
