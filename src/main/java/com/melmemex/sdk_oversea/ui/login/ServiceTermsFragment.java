/*
 * Shows two service-term texts and lets the user continue to registration only after both boxes
 * are ticked. The texts come from terms1.txt and terms2.txt in assets, read on a background thread
 * and set on the UI thread. One shared listener enables or disables the confirm button and swaps
 * its background after any tick change. The tick states are kept across configuration changes.
 */
package com.melmemex.sdk_oversea.ui.login;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.melmemex.sdk_oversea.annotation.Descriptor;
import com.melmemex.sdk_oversea.resource.ResourceUtil;
import com.melmemex.sdk_oversea.ui.BaseFragment;
import com.melmemex.sdk_oversea.util.ViewInjector;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class ServiceTermsFragment extends BaseFragment {

	// checkbox
	@Descriptor(name = "lib_checkbox1", value = "id")
	private CheckBox checkBox1;
	@Descriptor(name = "lib_checkbox2", value = "id")
	private CheckBox checkBox2;
	@Descriptor(name = "lib_confrim_button", value = "id")
	private TextView confirmButton;
	// 协议展示内容
	@Descriptor(name = "lib_terms1_et", value = "id")
	private EditText termsEdit1;
	@Descriptor(name = "lib_terms2_et", value = "id")
	private EditText termsEdit2;

	// 保存临时变量
	private boolean checkedState1;
	private boolean checkedState2;
	// 选择框监听器
	private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			// Both boxes must be ticked; unticking either one disables the button again.
			if (checkBox1.isChecked() && checkBox2.isChecked()) {
				confirmButton.setEnabled(true);
				confirmButton.setBackgroundResource(ResourceUtil
						.getResourceId(mContext, "lib_btn_green_selector",
								"drawable"));
			} else {
				confirmButton.setEnabled(false);
				confirmButton.setBackgroundResource(ResourceUtil
						.getResourceId(mContext, "lib_base_authcode_time_bg",
								"drawable"));
			}
		}
	};

	/**
	 * 读取assets中的文件内容并返回字符串，失败时返回空串
	 */
	private String readAssetFile(String fileName) {
		String content = "";
		InputStream in = null;
		try {
			in = mContext.getAssets().open(fileName);
			// Allocates a buffer of the size the stream reports as available and fills it with one
			// read; on IOException the empty string is returned.
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			content = EncodingUtils.getString(buffer, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					// Closed in finally so the asset stream is released on both success and error.
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return content;
	}

	@Override
	protected void onInitData() {
		setIsSameLayoutBetweenLandAndPort(false);
	}

	@Override
	protected void onInitTitle(boolean isShowTitleText) {
		// 调用父类方法，参数固定为true
		super.onInitTitle(true);
		mTitleReturnTextView.setText(ResourceUtil.getResourceString(mContext,
				"ServiceTermsFragment_terms"));
	}

	@Override
	protected View onInitView(View view) {

		View contentView = mActivity.getLayoutInflater().inflate(
				ResourceUtil.getResourceId(mContext,
						"lib_fragment_service_terms", "layout"), null);
		ViewInjector.inject(this, contentView);
		// 读取协议文本，先耗时操作放线程中，再回到主线程设置值
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Both files are read before posting, so the two fields are filled together; a
				// file that fails to open shows as empty text.
				final String terms1 = readAssetFile("terms1.txt");
				final String terms2 = readAssetFile("terms2.txt");

				// mActivity stays set after the screen is left; getActivity() would then be null.
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						termsEdit1.setText(terms1);
						termsEdit2.setText(terms2);
					}
				});

			}
		}).start();

		// 注册checkbox监听器
		checkBox1.setOnCheckedChangeListener(checkChangeListener);
		checkBox2.setOnCheckedChangeListener(checkChangeListener);

		// 两项协议都勾选前禁用确认按钮
		confirmButton.setEnabled(false);
		confirmButton.setBackgroundResource(ResourceUtil.getResourceId(
				mContext, "lib_base_authcode_time_bg", "drawable"));
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reachable only while both boxes are ticked, because the button is disabled
				// otherwise.
				switchFragment("RegisterFragment", null);
			}
		});

		return contentView;
	}

	@Override
	protected void restoreDataFromLastConfiguration() {
		super.restoreDataFromLastConfiguration();
		// setChecked fires the shared listener when the state changes, so the button follows the
		// restored ticks.
		checkBox1.setChecked(checkedState1);
		checkBox2.setChecked(checkedState2);
	}

	@Override
	protected void saveDataBeforeConfigurationChanged() {
		super.saveDataBeforeConfigurationChanged();
		checkedState1 = checkBox1.isChecked();
		checkedState2 = checkBox2.isChecked();

	}

}
