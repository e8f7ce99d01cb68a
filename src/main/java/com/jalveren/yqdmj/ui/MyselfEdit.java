/*
 * An activity for editing the player's profile: head image, name, gender, signature and birthday,
 * first filled from ApplicationContext.userInfo. Other screens share state with it through
 * ApplicationContext: the name and signature screens read and write editedName and
 * editedSignature, and a newly picked head arrives in pickedHeadBitmap, which onResume shows and
 * records as a change. startSubmit starts the upload thread and the loading dialog, and
 * sendEditInfo packs the visible fields into a request on sendQueue. onSubmitResult then either
 * commits the new head into userInfo and saves after a delay, or shows a failure toast.
 */
package com.jalveren.yqdmj.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.yqdmj.image.ImagePathResolver;
import com.jalveren.yqdmj.image.PathResolver;
import com.jalveren.mahjong.util.CrashLogger;
import com.jalveren.mahjong.util.DialogHelper;
import com.jalveren.mahjong.util.DismissLoadingTask;
import com.jalveren.mahjong.util.GameDataUtil;
import com.jalveren.mahjong.util.ToastHelper;
import com.jalveren.yqdmj.widget.ChangeHead;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyselfEdit extends BaseActivity {
	private Button backButton = null;
	private Button saveButton = null;

	private ImageView headImage = null;
	TextView nameText = null;
	TextView sexText = null;
	TextView signatureText = null;

	private Dialog datePickerDialog = null;// 生日弹出对话框
	String gender = "";// 性别
	/**
	 * Read only by the gender popup, which checks the male radio button when this is true and the
	 * female one otherwise.
	 */
	boolean isMale = true;// 选定男，为真，选定女为假
	/**
	 * The head bitmap shown on entry, kept so that leaving without changes can put it back into
	 * userInfo.
	 */
	Bitmap headBitmap = null;// 原始头像
	private Calendar calendar = null;// 用于完成生日选择
	TextView birthdayText = null;// 生日

	private Handler handler = new Handler();
	private AlertDialog loadingDialog = null; // 加载时显示dialog
	private DismissLoadingTask submitRunnable = null;

	private ImageLoader store = null;

	private Button transferButton = null;
	PopupWindow genderPopup = null;
	private PathResolver fileManager = null;

	private MyselfEditReceiver editReceiver = null;

	/**
	 * Given to the save-and-exit dialog in confirmExit, so the user's choice comes back through
	 * this handler.
	 */
	Handler resultHandler = new MyselfEditHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myinfo_edit);
		
		store = ImageLoader.getInstance(getApplicationContext());
		
		// Clears the shared picked and scaled bitmaps and the head image name, so onResume does
		// not show a head picked during an earlier visit.
		ApplicationContext.pickedHeadBitmap = null;
		ApplicationContext.scaledHeadBitmap = null;

		fileManager = new ImagePathResolver();
		ApplicationContext.headImageName = "";

		transferButton = (Button) findViewById(R.id.btn_transfer);
		backButton = (Button) findViewById(R.id.btn_back);
		saveButton = (Button) findViewById(R.id.btn_save);

		headImage = (ImageView) findViewById(R.id.myself_message_head);
		nameText = (TextView) findViewById(R.id.myself_message_name);
		sexText = (TextView) findViewById(R.id.myself_message_sex);
		signatureText = (TextView) findViewById(R.id.myself_message_signature);
		birthdayText = (TextView) findViewById(R.id.myself_message_birthday);

		headBitmap = ApplicationContext.userInfo.getHeadBitmap();
		headImage.setImageBitmap(headBitmap);

		nameText.setText(ApplicationContext.userInfo.getName());
		// Sex code 0 shows 男, 1 shows 女 and 2 shows blank; any other code leaves sexText as the
		// layout set it while gender stays "".
		if (ApplicationContext.userInfo.getSex() == 0) {
			sexText.setText("男");
			gender = "男";
		} else if (ApplicationContext.userInfo.getSex() == 1) {
			sexText.setText("女");
			gender = "女";
		} else if (ApplicationContext.userInfo.getSex() == 2) {
			sexText.setText("");
			gender = "";
		}
		signatureText.setText(ApplicationContext.userInfo.getSignature());

		// 将当前昵称和签名保存起来，供更改名字和更改签名页面初始化显示
		ApplicationContext.editedName = nameText.getText().toString();
		ApplicationContext.editedSignature = signatureText.getText().toString();

		backButton.setOnClickListener(new MyselfEditClickListener(this));
		saveButton.setOnClickListener(new MyselfEditClickListener(this));

		// An empty birthday and the placeholder "0000-00-00" both show as blank text.
		if (TextUtils.isEmpty(ApplicationContext.userInfo.getBirthday())) {
			birthdayText.setText("");
		} else {
			if (ApplicationContext.userInfo.getBirthday().equals("0000-00-00")) {
				birthdayText.setText("");
			} else {
				birthdayText.setText(ApplicationContext.userInfo.getBirthday());
			}
		}

		// Listens for "com.jalveren.editMycard" broadcasts; the registration is undone in
		// onDestroy.
		editReceiver = new MyselfEditReceiver(this, (byte) 0);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalveren.editMycard");
		registerReceiver(editReceiver, filter);
	}

	// 启动头像上传线程并显示提交中的对话框
	static void startSubmit(MyselfEdit edit) {
		// The upload thread is started first and then the loading dialog is shown with its
		// timeout.
		new ProfileUploadThread(edit).start();
		edit.submitInfo();
	}

	/**
	 * Compresses the bitmap to JPEG, using quality 65 when the display is taller than 1000 px (for
	 * example 1280) and 80 otherwise (for example 800). The bytes are encoded by
	 * CrashLogger.toEncodedString, and an empty result returns false before any file is written.
	 * The bitmap is then compressed a second time, at the same quality, into a file. An
	 * IOException is only printed, and the method still returns true.
	 */
	final boolean saveHeadBitmap(Bitmap bitmap, boolean large) {
		try {
			Display display = getWindowManager().getDefaultDisplay();
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			if (display.getHeight() > 1000) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 65,
						byteArrayOutputStream);
			} else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80,
						byteArrayOutputStream);
			}
			byteArrayOutputStream.flush();
			String pictureString = CrashLogger.toEncodedString(
					byteArrayOutputStream, large);
			byteArrayOutputStream.close();
			if (TextUtils.isEmpty(pictureString)) {
				return false;
			}

			// The large variant goes to a file named with a "large" suffix: headImageName "abc"
			// gives "abclarge", and the normal variant gives "abc".
			File saveFile = large ? fileManager.resolveFile(ApplicationContext.headImageName + "large") : fileManager.resolveFile(ApplicationContext.headImageName);
			FileOutputStream fileOutputStream = new FileOutputStream(saveFile);
			if (display.getHeight() > 1000) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 65,
						fileOutputStream);
			} else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80,
						fileOutputStream);
			}

			fileOutputStream.flush();
			fileOutputStream.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return true;
	}

	// 点击头像修改按钮
	public void btn_myself_message_head(View view) {
		this.startActivity(new Intent(this, ChangeHead.class));
	}

	// 点击姓名修改按钮
	public void btn_myself_message_name(View view) {
		Intent intent = new Intent();
		intent.setClass(this, ChangeName.class);
		ApplicationContext.editedName = nameText.getText().toString();
		startActivity(intent);
	}

	// 点击性别修改按钮
	public void btn_myself_message_sex(View view) {
		View vPopWind = this.getLayoutInflater().inflate(
				R.layout.choose_gender_frame, null);// 性别弹出框

		if (genderPopup == null) {
			genderPopup = new PopupWindow(vPopWind, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}
		if (genderPopup.isShowing()) {
			genderPopup.dismiss();
		}
		// A background drawable together with outside-touchable lets a touch outside the popup
		// dismiss it.
		genderPopup.setBackgroundDrawable(new BitmapDrawable());
		genderPopup.setOutsideTouchable(true);
		genderPopup.showAsDropDown(transferButton);

		RadioButton maleButton = (RadioButton) vPopWind
				.findViewById(R.id.radio_male);
		RadioButton femaleButton = (RadioButton) vPopWind
				.findViewById(R.id.radio_female);
		Button maleConfirmButton = (Button) vPopWind
				.findViewById(R.id.btn_male);
		Button femaleConfirmButton = (Button) vPopWind
				.findViewById(R.id.btn_female);

		if (isMale) {
			maleButton.setChecked(true);
			femaleButton.setChecked(false);
		} else {
			maleButton.setChecked(false);
			femaleButton.setChecked(true);
		}

		maleConfirmButton.setOnClickListener(new GenderMaleClickListener(this,
				maleButton, femaleButton));

		femaleConfirmButton.setOnClickListener(new GenderFemaleClickListener(this,
				maleButton, femaleButton));
	}

	// 点击签名修改按钮
	public void btn_myself_message_signature(View view) {
		Intent intent = new Intent();
		intent.setClass(this, ChangeSignature.class);
		ApplicationContext.editedSignature = signatureText.getText().toString();
		startActivity(intent);
	}

	public void btn_myself_message_birthday(View view) {
		// Does nothing when GameDataUtil.isRapidClick() reports a rapid click.
		if (!GameDataUtil.isRapidClick()) {
			calendar = Calendar.getInstance();

			String string = birthdayText.getText().toString();
			// Blank birthday text is not "0000-00-00", so it is still parsed; parsing "" throws
			// ParseException, which is caught, so the picker opens on today's date.
			if (!string.equals("0000-00-00")) {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				Date date;
				try {
					date = formatter.parse(string);
					calendar.setTime(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			// Calendar.MONTH is zero-based, which is the month form DatePickerDialog takes.
			datePickerDialog = new DatePickerDialog(this,
					new BirthdayDateSetListener(this), calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

			datePickerDialog.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A head picked in ChangeHead is scaled to a quarter on each side with filtering, so a
		// 400x400 pick becomes 100x100. It is shown and profileChanged is set, so the back key
		// will ask before leaving.
		if (ApplicationContext.pickedHeadBitmap != null) {
			Matrix matrix = new Matrix();
			matrix.reset();
			matrix.postScale(0.25f, 0.25f);
			ApplicationContext.scaledHeadBitmap = Bitmap.createBitmap(ApplicationContext.pickedHeadBitmap, 0, 0,
					ApplicationContext.pickedHeadBitmap.getWidth(),
					ApplicationContext.pickedHeadBitmap.getHeight(), matrix, true);

			headImage.setImageBitmap(ApplicationContext.scaledHeadBitmap);
			ApplicationContext.profileChanged = true;
		}
		// Picks up text edited in ChangeName or ChangeSignature; on the first resume these are the
		// values copied in onCreate.
		nameText.setText(ApplicationContext.editedName);
		signatureText.setText(ApplicationContext.editedSignature);
	}

	// 按性别打包个人资料并加入发送队列
	static void sendEditInfo(MyselfEdit edit) {
		// Gender comes from the shown text: "男" sends code 0, "女" sends 1, and anything else,
		// including blank, sends 2, the same codes onCreate reads. The request also carries the
		// name, headImageName, the birthday text as shown (blank if unset) and the signature.
		edit.gender = edit.sexText.getText().toString();
		if (edit.gender.equals("男")) {
			ByteBuffer buffer = PacketCodec.buildRegisterRequest((byte) 0, edit.nameText.getText().toString(),
					ApplicationContext.headImageName, edit.birthdayText.getText().toString(),
					edit.signatureText.getText().toString());
			ApplicationContext.sendQueue.add(buffer);
		} else if (edit.gender.equals("女")) {
			ByteBuffer buffer = PacketCodec.buildRegisterRequest((byte) 1, edit.nameText.getText().toString(),
					ApplicationContext.headImageName, edit.birthdayText.getText().toString(),
					edit.signatureText.getText().toString());
			ApplicationContext.sendQueue.add(buffer);
		} else {
			ByteBuffer buffer = PacketCodec.buildRegisterRequest((byte) 2, edit.nameText.getText().toString(),
					ApplicationContext.headImageName, edit.birthdayText.getText().toString(),
					edit.signatureText.getText().toString());
			ApplicationContext.sendQueue.add(buffer);
		}
	}

	final void confirmExit() {
		DialogHelper.showSaveExitDialog(resultHandler, this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = false;
		
		// With profileChanged set, the back key opens the save-exit dialog instead of closing.
		// Otherwise it restores the entry head bitmap and finishes. Returning true in both cases
		// stops the default back handling; other keys go to the superclass.
		if ( keyCode == KeyEvent.KEYCODE_BACK) {
			if (ApplicationContext.profileChanged) {
				confirmExit();
			}
			else {
				ApplicationContext.userInfo.setHeadBitmap( headBitmap );
				MyselfEdit.this.finish();
			}
			handle = true;
		}
		else {
			handle = super.onKeyDown(keyCode, event);
		}
		
		return handle;
	}

	final void dismissSubmitDialog() {
		// Removes the pending timeout task so it does not fire after the dialog has already been
		// closed here.
		handler.removeCallbacks(submitRunnable);
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	final void submitInfo() {
		// Shows the loading dialog and schedules a DismissLoadingTask on the handler as a timeout
		// for it; dismissSubmitDialog cancels that task.
		loadingDialog = DialogHelper.showLoadingDialog(getResources().getString(R.string.loading_submit_info), this);
		submitRunnable = new DismissLoadingTask(getApplicationContext(), handler,
				loadingDialog);
		DialogHelper.scheduleTimeout(submitRunnable, handler);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(editReceiver);
	}

	// 处理提交结果：成功则更新名片并延时关闭，失败则提示
	static void onSubmitResult(MyselfEdit edit) {
		// canEditNickname decides success. On success the card is marked updated, the head name
		// and scaled bitmap go into userInfo only when a new head was picked, and saving runs 1000
		// ms later on the UI thread through birthdayText. profileChanged is cleared so the back
		// key no longer asks. On failure a toast is shown and the loading dialog and its timeout
		// are removed.
		if (ApplicationContext.canEditNickname) {
			ApplicationContext.myCardUpdated = true;
			if (ApplicationContext.pickedHeadBitmap != null) {
				ApplicationContext.userInfo.setHeadImageName(ApplicationContext.headImageName);
				ApplicationContext.userInfo.setHeadBitmap(ApplicationContext.scaledHeadBitmap);
			}
			edit.birthdayText.postDelayed(new SaveProfileRunnable(edit), 1000L);
			ApplicationContext.profileChanged = false;
		} else {
			ToastHelper.showToastResId(edit.getApplicationContext(), R.string.toast_up_fail, 1000);
			edit.dismissSubmitDialog();
		}
	}
}
