/*
 * Runs the third registration step. The user types a password twice, and the screen checks that
 * both entries are non-empty and equal. It then forwards the earlier extras plus the password to
 * the fourth screen. When that screen returns code 404, this one returns 303 and closes, which
 * lets the second screen close as well.
 */
package cn.vallatro.yuzhi;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class Act_registerThird
	extends Act_base
{

	/*------------------------------------------定义变量------------------------------------------*/
	private String password, confirmPassword;
	/*------------------------------------------定义控件------------------------------------------*/
	private EditText et_password, et_confirmPassword;

	/*------------------------------------------内部处理------------------------------------------*/
	@Override
	protected void initView() {
		setContentView(R.layout.act_register_third);
		((TextView) findViewById(R.id.tv_title_login)).setText(getResourcesString(R.string.register));
		((TextView) findViewById(R.id.tv_done_login)).setText(getResourcesString(R.string.next));
		// 返回
		findViewById(R.id.ib_back_login).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_password = (EditText) findViewById(R.id.et_password_registerThird);
		et_confirmPassword = (EditText) findViewById(R.id.et_confirmPassword_registerThird);
		findViewById(R.id.tv_done_login).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				password = et_password.getText().toString();
				confirmPassword = et_confirmPassword.getText().toString();
				// Empty input only shows a toast. A mismatch also clears both fields so the user
				// types both again.
				if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
					showToast(getResourcesString(R.string.noPassword));
				} else if (!password.equals(confirmPassword)) {
					showToast(getResourcesString(R.string.unequalPassword));
					et_password.setText("");
					et_confirmPassword.setText("");
				} else {
					intent = new Intent(mContext,Act_registerForth.class);
					// The registration type, user name, token and code are copied unchanged from
					// the incoming intent, with registerType defaulting to 0 if it is absent.
					intent.putExtra("registerType", getIntent().getIntExtra("registerType", 0));
					intent.putExtra("userName", getIntent().getStringExtra("userName"));
					intent.putExtra("token", getIntent().getStringExtra("token"));
					intent.putExtra("captcha", getIntent().getStringExtra("captcha"));
					intent.putExtra("password", password);
					startActivityForResult(intent, 404);
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 404 from the fourth screen is acted on. Its data is passed up with 303,
		// the code the second screen waits for.
		if (resultCode==404){
			setResult(303, data);
			finish();
		}
	}
}
