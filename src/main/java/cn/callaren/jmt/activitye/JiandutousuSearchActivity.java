/*
 * Collects a name, an ID number and a complaint date range, then opens the complaint list with
 * them as the query. Both date fields take no focus and are filled from a DatePickerDialog,
 * formatted as yyyy-MM-dd. The search button checks the fields one at a time and marks the first
 * bad one. When all pass, it puts the four values into a HashMap under TRANSFER_DATA_COLUM_NAME.
 * That map goes to JiandutousuListActivity as "parammap", with the list title as "title".
 */
package cn.callaren.jmt.activitye;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.callaren.jmt.R;
import cn.callaren.jmt.util.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * 监督投诉查询页面
 */
public class JiandutousuSearchActivity extends Activity {
	
	/**
	 * Keys of the query map, filled by index in the search handler, so their order must stay xm,
	 * sfzh, tssjq, tssjz. The list screen sends them on as request parameters.
	 */
	public static final String[] TRANSFER_DATA_COLUM_NAME = {"xm", "sfzh", "tssjq", "tssjz"};
	
	private TextView textView = null;
	private ImageButton imageButton = null;
	
	/**
	 * 姓名
	 */
	private EditText mXmEditText = null;
	
	/**
	 * 证件号码
	 */
	private EditText mSfzhEditText = null;
	
	/**
	 * 投诉日期起始
	 */
	private EditText mTssjqEditText = null;
	
	/**
	 * 投诉日期截止
	 */
	private EditText mTssjzEditText = null;
	
	/**
	 * 查询按钮
	 */
	private Button mSearchButton = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiandutousu_search);
		
		textView = (TextView)findViewById(R.id.titlebase_textview);
		imageButton = (ImageButton)findViewById(R.id.titlebase_imagebutton);
		textView.setText(R.string.title_jdts_search);
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JiandutousuSearchActivity.this.finish();
			}
		});
		
		mXmEditText = (EditText)findViewById(R.id.jdts_search_xm_edittext);
		
		mSfzhEditText = (EditText)findViewById(R.id.jdts_search_sfzh_edittext);
		
		mTssjqEditText = (EditText)findViewById(R.id.jdts_search_tsrqq_edittext);
		// A non-focusable field opens no keyboard, so a click on it only brings up the date
		// picker.
		mTssjqEditText.setFocusable(false);
		
		mTssjzEditText = (EditText)findViewById(R.id.jdts_search_tsrqz_edittext);
		mTssjzEditText.setFocusable(false);
		
		mSearchButton = (Button)findViewById(R.id.jdts_search_btn_search);
		
		bindViewClickEvent();
	}
	
	/**
	 * 绑定控件单击事件
	 */
	private void bindViewClickEvent() {
		// A single Calendar is shared by both pickers. Both open on today's date, captured once
		// when the listeners are bound, not on the date picked last.
		final Calendar calendar = Calendar.getInstance(Locale.CHINA);
		final int year = calendar.get(Calendar.YEAR);
		final int month = calendar.get(Calendar.MONTH);
		final int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Month and day are zero-padded. monthOfYear is zero-based, so index 2 with day 5 prints
		// as "-03-05".
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		
		mTssjqEditText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DatePickerDialog datePickerDialog = new DatePickerDialog(JiandutousuSearchActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                  int dayOfMonth) {
                                // This changes the shared calendar only for formatting. The year,
                                // month and day the pickers open on were copied earlier and do not
                                // change.
                                calendar.set(year, monthOfYear, dayOfMonth);
                                mTssjqEditText.setText(format.format(calendar.getTime()));
                            }}, year, month, day);
                datePickerDialog.show();
			}
		});
		
		mTssjzEditText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DatePickerDialog datePickerDialog = new DatePickerDialog(JiandutousuSearchActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                  int dayOfMonth) {
                                calendar.set(year, monthOfYear, dayOfMonth);
                                mTssjzEditText.setText(format.format(calendar.getTime()));
                            }}, year, month, day);
                datePickerDialog.show();
			}
		});
		
		mSearchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String xm = mXmEditText.getText().toString();
				String sfzh = mSfzhEditText.getText().toString();
				String tssjq = mTssjqEditText.getText().toString();
				String tssjz = mTssjzEditText.getText().toString();
				
				// Checks run in order: name empty, ID empty, ID format from CommonUtil.isIDCard,
				// start date empty, end date empty. Only the first failure is focused and gets a
				// red error message.
				if (TextUtils.isEmpty(xm)) {
					mXmEditText.requestFocus();
					mXmEditText.setError(Html.fromHtml("<font color=#ff0000>" + getString(R.string.hint_jdts_search_xm) + "</font>"));
				} else if (TextUtils.isEmpty(sfzh)) {
					mSfzhEditText.requestFocus();
					mSfzhEditText.setError(Html.fromHtml("<font color=#ff0000>" + getString(R.string.hint_jdts_search_sfzh) + "</font>"));
				} else if (!CommonUtil.isIDCard(sfzh)) {
					mSfzhEditText.requestFocus();
					mSfzhEditText.setError(Html.fromHtml("<font color=#ff0000>" + getString(R.string.hint_jdts_search_sfzh_not_valid) + "</font>"));
				} else if (TextUtils.isEmpty(tssjq)) {
					mTssjqEditText.requestFocus();
					mTssjqEditText.setError(Html.fromHtml("<font color=#ff0000>" + getString(R.string.hint_jdts_search_tsrqq) + "</font>"));
				} else if (TextUtils.isEmpty(tssjz)) {
					mTssjzEditText.requestFocus();
					mTssjzEditText.setError(Html.fromHtml("<font color=#ff0000>" + getString(R.string.hint_jdts_search_tsrqz) + "</font>"));
				} else {
					// index walks TRANSFER_DATA_COLUM_NAME in order, so each value lands under the
					// key at the same position.
					int index = 0;
					HashMap<String, String> paramMap = new HashMap<String, String>(4);
					paramMap.put(TRANSFER_DATA_COLUM_NAME[index], xm);
					index += 1;
					paramMap.put(TRANSFER_DATA_COLUM_NAME[index], sfzh);
					index += 1;
					paramMap.put(TRANSFER_DATA_COLUM_NAME[index], tssjq);
					index += 1;
					paramMap.put(TRANSFER_DATA_COLUM_NAME[index], tssjz);
					
					Intent intent = new Intent(JiandutousuSearchActivity.this, JiandutousuListActivity.class);
					Bundle bundle = new Bundle();
					// The title is stored with putSerializable, and the list screen reads it back
					// with getString, which returns the stored String.
					bundle.putSerializable(JiandutousuListActivity.TRANS_COLUM_NAME[0], getString(R.string.title_jdts_list));
					// A HashMap is Serializable, and the list screen casts it back to HashMap
					// before copying it into its query.
					bundle.putSerializable(JiandutousuListActivity.TRANS_COLUM_NAME[1], paramMap);
					intent.putExtras(bundle);
					
					JiandutousuSearchActivity.this.startActivity(intent);  
					// Fade transition, the same one the list uses when it opens the detail screen.
					JiandutousuSearchActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);  
			
				}
			}
		});
	}
	
}
